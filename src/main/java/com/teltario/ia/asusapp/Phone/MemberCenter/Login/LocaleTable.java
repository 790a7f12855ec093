package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.GetCountryParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in page's language and site of each app locale (keyed by Locale.toString()), from the
 * regions' parameters: lang is the region's langFour ("zh-tw"), site its langTWO ("tw").
 */
public class LocaleTable {
    public static final Map<String, LocaleInfo> localeMap = new HashMap<String, LocaleInfo>();

    static {
        for (int i = CountryUtility.TW; i <= CountryUtility.SK; i++) {
            HashMap<String, String> region = GetCountryParameter.getInstance().getParemeter(i);
            localeMap.put(CountryUtility.returnLocale(i).toString(), new LocaleInfo(region.get("langFour"), region.get("langTWO")));
        }
    }
}
