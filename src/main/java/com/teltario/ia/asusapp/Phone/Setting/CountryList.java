/*
 * Reads the "Countries" array from AppSettings' config once, in the constructor, into a list of
 * name and locale pairs that the other methods then read by position. The list keeps the config's
 * order, so a position from indexOf, an index into getNames and an argument to getLocale all refer
 * to the same country. getList returns the held list itself, so a caller's changes to it show in
 * every later call.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import core.base.app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The countries (each with its locale) the app serves, as the server's config lists them.
 */
public class CountryList {

    public static class Country {
        public final String name;
        public final Locale locale;

        Country(String name, Locale locale) {
            this.name = name;
            this.locale = locale;
        }
    }

    private final List<Country> list = new ArrayList<>();

    public CountryList() {
        JsonArray countries = AppSettings.getConfig().getAsJsonArray("Countries");
        // With no "Countries" entry the list stays empty: getNames returns an empty array and
        // indexOf returns -1.
        if (countries != null) {
            for (JsonElement element : countries) {
                JsonObject country = element.getAsJsonObject();
                // "en_US" splits into language "en" and country "US"; a value with no underscore
                // gives a language-only Locale; any part after the second is ignored.
                String[] parts = country.get("locale").getAsString().split("_");
                list.add(new Country(country.get("name").getAsString(),
                        parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0])));
            }
        }
    }

    /** The position of the locale in the list, -1 when it is not served. */
    public int indexOf(Locale locale) {
        for (int i = 0; i < list.size(); i++) {
            // Locale.equals compares language, country and variant, so a Locale of en_US does not
            // match one of en alone.
            if (list.get(i).locale.equals(locale)) {
                return i;
            }
        }
        return -1;
    }

    public String[] getNames() {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).name;
        }
        return names;
    }

    public Locale getLocale(int position) {
        return list.get(position).locale;
    }

    public List<Country> getList() {
        return list;
    }
}
