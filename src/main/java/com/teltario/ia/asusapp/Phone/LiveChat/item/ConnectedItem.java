/*
 * A chat row announcing that an agent joined the chat.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.item;

import com.teltario.ia.asusapp.R;

import core.base.app.AppFlags;

/** The agent has joined the chat. */
public class ConnectedItem extends ChatItem {
    public final String agentName;

    public ConnectedItem(String agentName) {
        this.agentName = agentName;
    }

    @Override
    public String getText() {
        // Formatted on each call from the app context, so the agent's name fills the string's
        // placeholder in the app's current language.
        return AppFlags.getContext().getString(R.string.lc_agent_joined, agentName);
    }
}
