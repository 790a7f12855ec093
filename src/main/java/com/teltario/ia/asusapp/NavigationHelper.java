package com.teltario.ia.asusapp;

import android.app.Activity;
import android.content.Intent;

import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatLobbyActivity;

/** Opens a screen of the app by its page name ("LiveChat": the live-chat lobby). */
public class NavigationHelper {
    private final String page;

    private NavigationHelper(String page) {
        this.page = page;
    }

    public static NavigationHelper forPage(String page) {
        return new NavigationHelper(page);
    }

    public void open(Activity activity) {
        if ("LiveChat".equals(page)) {
            activity.startActivity(new Intent(activity, LiveChatLobbyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
    }
}
