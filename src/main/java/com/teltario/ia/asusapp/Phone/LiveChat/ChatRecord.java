package com.teltario.ia.asusapp.Phone.LiveChat;

import org.json.JSONObject;

/**
 * One saved chat: its product line, date, the conversation (JSON text) and when it ended.
 */
public class ChatRecord {
    public String productLine;
    public String date;
    public String content;
    public long timestamp;
    public boolean selected;

    public ChatRecord(String productLine, String date, String content, long timestamp) {
        this.productLine = productLine;
        this.date = date;
        this.content = content;
        this.timestamp = timestamp;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public JSONObject getContent() {
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
