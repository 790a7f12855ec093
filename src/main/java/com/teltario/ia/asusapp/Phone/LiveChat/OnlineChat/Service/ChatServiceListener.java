package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service;

import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.ChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.StatusChatItem;

/**
 * What the chat service tells the screen that shows the chat. The service names some events its own
 * way; those names hand on to the screen's.
 */
public interface ChatServiceListener {
    void onLoginRequired();

    /** The connection could not be made or used: the service is done. */
    void onServiceEnded();

    void onChatEnded();

    void onQueuePositionUpdated(int queuePosition);

    void onChatConnected();

    void onStatusChanged(StatusChatItem item);

    /** The agent's typing text; empty when the agent stopped. */
    void onTypingChanged(String text);

    /** A row changed; null for all rows. */
    void onChatItemRemoved(ChatItem chatItem);

    void onWaitingPositionChanged(int position);

    void onDownloadReceived(String senderId, String senderName, String fileId, String fileName);

    void onAgentGreeting(String msg);

    void onTermsReceived(String url);

    void onIdleWarning();

    void onForcedDisconnect();

    default void onNotLoggedIn() {
        onLoginRequired();
    }

    default void onConnectFailed() {
        onServiceEnded();
    }

    default void onChatDestroyed() {
        onChatEnded();
    }

    default void onEnqueued(int position) {
        onQueuePositionUpdated(position);
    }

    default void onAgentConnected() {
        onChatConnected();
    }

    /** The agent's name is shown with each of the agent's messages. */
    default void updateAgentName(String agentName) {
    }

    /** The status row added on the agent's arrival says so. */
    default void showAgentJoined(String agentName) {
    }

    default void onAgentTyping(String content) {
        onTypingChanged(content);
    }

    default void refreshItem(ChatItem item) {
        onChatItemRemoved(item);
    }

    default void onPositionUpdated(int position) {
        onWaitingPositionChanged(position);
    }

    default void onFileReceived(String senderId, String senderName, String fileId, String fileName) {
        onDownloadReceived(senderId, senderName, fileId, fileName);
    }
}
