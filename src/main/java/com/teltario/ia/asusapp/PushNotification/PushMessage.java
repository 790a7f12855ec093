package com.teltario.ia.asusapp.PushNotification;

import java.util.Map;

/**
 * One push from the message server, read from its data payload: type (1-4, 6 message-center
 * messages, 7 a link), the short text, its sender and id, the link, and how to show it
 * (displayType 1 = a dialog, else a notification).
 */
public class PushMessage {
    public int messageType;
    public int displayType;
    public String shortMessages;
    public String sender;
    public String messageId;
    public String url;

    public PushMessage(Map<String, String> data) {
        messageType = toInt(data.get("type"));
        displayType = toInt(data.get("displayType"));
        shortMessages = data.get("ShortMessages");
        sender = data.get("Sender");
        messageId = data.get("message_id");
        url = data.get("link");
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
