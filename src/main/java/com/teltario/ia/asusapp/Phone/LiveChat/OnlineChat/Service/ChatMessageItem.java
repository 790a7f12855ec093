package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service;

/** A message of the customer's that the chat service echoes back once it has it. */
public interface ChatMessageItem {
    void onAcknowledged(String messageId, String senderId, String senderName, String content);
}
