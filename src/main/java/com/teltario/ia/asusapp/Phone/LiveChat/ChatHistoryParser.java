/*
 * Turns one stored chat object into a ChatHistory. Its first row is a connected row naming the
 * agent, followed by one row per message in stored order. A missing agentName, messages, text or
 * from throws JSONException to the caller. The parser is shared through one instance made when the
 * class loads.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import com.teltario.ia.asusapp.Phone.LiveChat.item.AgentMessageItem;
import com.teltario.ia.asusapp.Phone.LiveChat.item.ConnectedItem;
import com.teltario.ia.asusapp.Phone.LiveChat.item.UserMessageItem;

import core.base.app.AppFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds a chat that LiveChatManager kept ({chatId, agentName, messages: [{from, agent, text, time}]})
 * into the rows the conversation showed.
 */
public class ChatHistoryParser {
    private static final ChatHistoryParser instance = new ChatHistoryParser();

    public static ChatHistoryParser getInstance() {
        return instance;
    }

    public ChatHistory parseHistory(JSONObject content) throws JSONException {
        ChatHistory history = new ChatHistory();
        history.messages.add(new ConnectedItem(content.getString("agentName")));
        JSONArray messages = content.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            // optBoolean gives false when "agent" is absent, so such a message becomes a user row.
            if (m.optBoolean("agent")) {
                history.messages.add(new AgentMessageItem(m.getString("text"), m.getString("from")));
            } else {
                // User rows take the app context from AppFlags and an empty string as their second
                // argument.
                history.messages.add(new UserMessageItem(AppFlags.getContext(), "", m.getString("text"), m.getString("from")));
            }
        }
        return history;
    }
}
