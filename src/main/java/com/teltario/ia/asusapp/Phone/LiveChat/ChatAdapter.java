/*
 * Binds chat items into one row layout holding a single text view, with mine rows at the end and
 * other rows at the start. A typing flag adds one extra row after the last item; getItemCount and
 * onBindViewHolder both rely on its position being items.size(). Every change method redraws the
 * whole list through notifyDataSetChanged.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Phone.LiveChat.item.ChatItem;
import com.teltario.ia.asusapp.R;

import java.util.List;

/**
 * The rows of a live chat: the customer's on the right, the agent's on the left, and while the agent
 * types one more row that says so.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {
    protected final Context context;
    /**
     * Shown as given, not copied: changes a caller makes to the list appear after a refresh call.
     */
    private List<? extends ChatItem> items;
    private boolean typing;

    protected static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
        }
    }

    public ChatAdapter(Context context, List<ChatItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.lc_chat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The row just past the last item is the typing row. With 3 items and typing on, the count
        // is 4, and position 3 shows the typing text.
        boolean typingRow = position == items.size();
        holder.text.setText(typingRow ? context.getString(R.string.lc_agent_typing) : items.get(position).getText());
        // The typing row is aligned to the start. The !typingRow test also keeps items.get from
        // reading one past the end of the list.
        holder.text.setGravity(!typingRow && items.get(position).isMine() ? Gravity.END : Gravity.START);
    }

    @Override
    public int getItemCount() {
        return items.size() + (typing ? 1 : 0);
    }

    public void showTyping() {
        typing = true;
        notifyDataSetChanged();
    }

    public void hideTyping() {
        typing = false;
        notifyDataSetChanged();
    }

    /**
     * Returns the typing row's position whether or not that row is currently shown.
     */
    public int getTypingPosition() {
        return items.size();
    }

    /**
     * The position is ignored; every row is redrawn.
     */
    public void refreshItem(int position) {
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public List<? extends ChatItem> getItems() {
        return items;
    }

    /** Shows another list's rows from now on. */
    protected void setItems(List<? extends ChatItem> items) {
        // Does not notify the list; call refresh afterwards to redraw it.
        this.items = items;
    }
}
