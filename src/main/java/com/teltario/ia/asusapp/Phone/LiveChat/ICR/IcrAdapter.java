/*
 * Binds a list of IcrNode choices to RecyclerView rows, and each row shows the node's description
 * in the tv text view of the icr_lvitem layout. setItems replaces the whole list and redraws every
 * row. getItems returns that same list object, not a copy.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.List;

/** The choices of one guided-help menu. */
public class IcrAdapter extends RecyclerView.Adapter<IcrAdapter.Holder> {
    private List<IcrNode> items = new ArrayList<>();

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.tv);
        }
    }

    /**
     * The list is kept as given, not copied, so later changes to it reach the rows only after
     * another notify.
     */
    public void setItems(List<IcrNode> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<IcrNode> getItems() {
        return items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.icr_lvitem, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position indexes items directly, so it must stay below getItemCount.
        holder.text.setText(items.get(position).description);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
