package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat;

import android.content.Context;
import android.view.View;

import com.teltario.ia.asusapp.Phone.LiveChat.ChatAdapter;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service.LiveChatAgentService;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.ChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.DownloadChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.FileChatItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The rows of the chat room: the customer's on the right, the agent's on the left, and while the
 * agent types one more row that says so. A file row starts its upload (or the agent's file its
 * download) through the chat service the first time it is shown.
 */
public class ChatMessageAdapter extends ChatAdapter {
    private LiveChatAgentService agentService;
    private View.OnClickListener itemClickListener;

    public ChatMessageAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    public void setChatList(ChatList chatList) {
        setItems(chatList.items);
        chatList.setObserver(this);
        notifyDataSetChanged();
    }

    public void setAgentService(LiveChatAgentService agentService) {
        this.agentService = agentService;
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void showTypingIndicator() {
        showTyping();
    }

    public void hideTypingIndicator() {
        hideTyping();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (position < getItems().size()) {
            startTransfer((ChatItem) getItems().get(position));
            holder.itemView.setOnClickListener(itemClickListener);
        }
        super.onBindViewHolder(holder, position);
    }

    private void startTransfer(ChatItem item) {
        if (agentService == null) {
            return;
        }
        if (item instanceof FileChatItem && ((FileChatItem) item).uploadId == null) {
            ((FileChatItem) item).uploadId = agentService.sendFile(((FileChatItem) item).path);
        } else if (item instanceof DownloadChatItem && ((DownloadChatItem) item).path == null) {
            DownloadChatItem download = (DownloadChatItem) item;
            download.path = new File(context.getCacheDir(), download.fileName).getAbsolutePath();
            agentService.getFile(download.fileId, download.path);
        }
    }
}
