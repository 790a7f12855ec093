package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service;

/** Receives the agent's text messages while a screen shows the chat. */
public interface ChatSessionListener {
    void onAgentMessage(String messageId, String senderId, String senderName, String content);
}
