package com.teltario.ia.asusapp.Phone.Home.ServiceTab;

/** One button of Home's Service tab: its icon, its text and the screen it opens (the tag). */
public class ServiceTabItem {
    public final int iconRes;
    public final String text;
    public final Object tag;

    public ServiceTabItem(int iconRes, String text, Object tag) {
        this.iconRes = iconRes;
        this.text = text;
        this.tag = tag;
    }
}
