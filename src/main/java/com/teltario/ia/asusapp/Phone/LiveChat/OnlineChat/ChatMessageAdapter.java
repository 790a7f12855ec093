package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service.LiveChatAgentService;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.ChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.DownloadChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.FileChatItem;
import com.teltario.ia.asusapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the chat room: the customer's on the right, the agent's on the left, and while the
 * agent types one more row that says so. A file row starts its upload (or the agent's file its
 * download) through the chat service the first time it is shown.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.Holder> {
    private final Context context;
    private ChatList chatList = new ChatList();
    private LiveChatAgentService agentService;
    private View.OnClickListener itemClickListener;
    private boolean typing;

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
        }
    }

    public ChatMessageAdapter(Context context) {
        this.context = context;
    }

    public void setChatList(ChatList chatList) {
        this.chatList = chatList;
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

    public List<ChatItem> getItems() {
        return chatList == null ? new ArrayList<ChatItem>() : chatList.items;
    }

    public void showTypingIndicator() {
        typing = true;
        notifyDataSetChanged();
    }

    public void hideTypingIndicator() {
        typing = false;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.lc_chat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (position == getItems().size()) {
            holder.text.setText(R.string.lc_agent_typing);
            holder.text.setGravity(Gravity.START);
            return;
        }
        ChatItem item = getItems().get(position);
        startTransfer(item);
        holder.text.setText(item.getText());
        holder.text.setGravity(item.isMine() ? Gravity.END : Gravity.START);
        holder.itemView.setOnClickListener(itemClickListener);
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

    @Override
    public int getItemCount() {
        return getItems().size() + (typing ? 1 : 0);
    }
}
