package com.teltario.ia.asusapp.Phone.LiveChat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One saved chat: its product line, date, the conversation (JSON text; content is its last
 * message, as the history list shows it) and when it ended.
 */
public class ChatRecord {
    public String productLine;
    public String date;
    public String content;
    private final String chat;
    public long timestamp;
    public boolean selected;

    public ChatRecord(String productLine, String date, String content, long timestamp) {
        this.productLine = productLine;
        this.date = date;
        this.chat = content;
        JSONArray messages = getContent().optJSONArray("messages");
        this.content = messages == null || messages.length() == 0 ? ""
                : messages.optJSONObject(messages.length() - 1).optString("text");
        this.timestamp = timestamp;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public JSONObject getContent() {
        try {
            return new JSONObject(chat);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
