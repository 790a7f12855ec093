/*
 * Binds HotItem rows, showing each item's title and date in the hot_item layout. setItems replaces
 * the whole list and redraws. getItems lets a click handler map a tapped position back to its
 * item.
 */
package com.teltario.ia.asusapp.Phone.Home.Hot;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.R;

import common.base.app.data.model.HotItem;

import java.util.ArrayList;

/** Rows of market events: title and date. */
public class HotListAdapter extends RecyclerView.Adapter<HotListAdapter.Holder> {
    private ArrayList<HotItem> items = new ArrayList<>();

    public void setItems(ArrayList<HotItem> items) {
        // Null becomes an empty list, so getItemCount and getItems never see null.
        this.items = items == null ? new ArrayList<HotItem>() : items;
        notifyDataSetChanged();
    }

    public ArrayList<HotItem> getItems() {
        // Returns the held list itself, so its indexes match the rows on screen.
        return items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(items.get(position).title);
        holder.date.setText(items.get(position).date);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the two TextViews at creation, so onBindViewHolder does not need to call findViewById
     * on each bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
        }
    }
}
