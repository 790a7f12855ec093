package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service.ChatMessageItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service.FileTransferItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.ChatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one chat, kept by the chat service while the room may come and go. The customer's
 * messages (waiting for their echo) and the files in transfer are also listed apart, and the adapter
 * that shows the list hears of each new row.
 */
public class ChatList {
    final List<ChatItem> items = new ArrayList<>();
    public final List<ChatMessageItem> messageItems = new ArrayList<>();
    public final List<FileTransferItem> fileItems = new ArrayList<>();
    private RecyclerView.Adapter<?> observer;

    void setObserver(RecyclerView.Adapter<?> observer) {
        this.observer = observer;
    }

    /** A null row (nothing was sent) is left out. */
    public void add(ChatItem item) {
        if (item == null) {
            return;
        }
        items.add(item);
        if (item instanceof ChatMessageItem) {
            messageItems.add((ChatMessageItem) item);
        }
        if (item instanceof FileTransferItem) {
            fileItems.add((FileTransferItem) item);
        }
        if (observer != null) {
            observer.notifyItemInserted(items.size() - 1);
        }
    }

    public ChatItem get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public ChatItem remove(int index) {
        ChatItem item = items.remove(index);
        messageItems.remove(item);
        fileItems.remove(item);
        if (observer != null) {
            observer.notifyItemRemoved(index);
        }
        return item;
    }

    public void clear() {
        items.clear();
        messageItems.clear();
        fileItems.clear();
        if (observer != null) {
            observer.notifyDataSetChanged();
        }
    }
}
