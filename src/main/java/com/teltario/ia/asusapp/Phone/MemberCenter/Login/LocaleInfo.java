package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

/** One locale's sign-in page language ("zh-tw") and site ("tw"). */
public class LocaleInfo {
    public final String lang;
    public final String site;

    public LocaleInfo(String lang, String site) {
        this.lang = lang;
        this.site = site;
    }
}
