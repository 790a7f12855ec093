/*
 * Backs a RecyclerView of MessageItem rows, each showing the message's HTML as plain trimmed text
 * beside its date. The selection is stored as row positions, not items, so setMessages clears it
 * and getSelectedItems maps the positions back through the current list. Selection mode only shows
 * or hides the check boxes. toggleSelection works whether or not the mode is on, and leaving the
 * mode keeps the ticks until clearSelection or setMessages.
 */
package com.teltario.ia.asusapp.Phone.MessageCenter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.R;

import lib.base.core.data.message.model.MessageItem;

import java.util.ArrayList;

/**
 * A sender's messages; in selection mode each row has a check box.
 */
public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.Holder> {
    /**
     * setMessages replaces this reference rather than copying, so the adapter reads the caller's
     * list.
     */
    private ArrayList<MessageItem> messages = new ArrayList<>();
    /**
     * Holds positions in the order they were ticked, which is also the order getSelectedItems
     * returns them in.
     */
    private final ArrayList<Integer> selected = new ArrayList<>();
    private boolean selectionMode;

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView date;
        final CheckBox check;

        Holder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
            date = (TextView) view.findViewById(R.id.date);
            check = (CheckBox) view.findViewById(R.id.check);
        }
    }

    public void setMessages(ArrayList<MessageItem> messages) {
        this.messages = messages;
        selected.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void enterSelectionMode() {
        selectionMode = true;
        notifyDataSetChanged();
    }

    /** The selection is kept for the delete that follows; entering the mode again clears it. */
    public void exitSelectionMode() {
        selectionMode = false;
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // remove(Object) removes the value, not the element at that index. It returns false when
        // the position was not ticked, and the position is then added, so tapping row 3 twice
        // leaves it unticked.
        if (!selected.remove(Integer.valueOf(position))) {
            selected.add(position);
        }
        notifyItemChanged(position);
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public MessageItem getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return messages.get(position);
    }

    public ArrayList<MessageItem> getSelectedItems() {
        ArrayList<MessageItem> items = new ArrayList<>();
        for (Integer position : selected) {
            items.add(messages.get(position));
        }
        return items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MessageItem item = messages.get(position);
        // Converting the Spanned to a String drops the formatting, and trim removes whitespace
        // left at either end by the conversion.
        holder.text.setText(Html.fromHtml(item.text, Html.FROM_HTML_MODE_COMPACT).toString().trim());
        holder.date.setText(item.date);
        // Both the visibility and the tick are set on every bind because holders are reused.
        // Otherwise a recycled row would keep another row's check state.
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selected.contains(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
