package com.teltario.ia.asusapp.Phone.Home.tab;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.teltario.ia.asusapp.R;

import core.base.app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's tabs, in the order the server's config lists them (its "HomeTabs"); types the app does
 * not know are left out.
 */
public class TabList {

    public static class Item {
        public final String type;
        public final int titleRes;

        Item(String type, int titleRes) {
            this.type = type;
            this.titleRes = titleRes;
        }
    }

    private final List<Item> items = new ArrayList<>();

    public TabList(Context context) {
        JsonArray tabs = AppSettings.getConfig().getAsJsonArray("HomeTabs");
        if (tabs == null) {
            return;
        }
        for (JsonElement tab : tabs) {
            int title = titleOf(tab.getAsString());
            if (title != 0) {
                items.add(new Item(tab.getAsString(), title));
            }
        }
    }

    private static int titleOf(String type) {
        switch (type) {
            case "SERVICE": return R.string.tab_service;
            case "MARKET_EVENT": return R.string.tab_market_event;
            case "ACCOUNT": return R.string.tab_account;
            case "MSG_CENTER": return R.string.tab_msg_center;
            case "STORE": return R.string.tab_store;
            default: return 0;
        }
    }

    public List<Item> getItems() {
        return items;
    }

    /** The position of the tab of that type, -1 when the server did not list it. */
    public int indexOf(String type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type.equals(type)) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return items.size();
    }
}
