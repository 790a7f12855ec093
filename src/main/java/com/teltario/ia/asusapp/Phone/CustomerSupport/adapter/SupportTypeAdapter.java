/*
 * Backs a RecyclerView of support types, one row per type showing its name. setItems replaces the
 * whole list and refreshes every row. The holder caches the title view, so binding only sets text.
 */
package com.teltario.ia.asusapp.Phone.CustomerSupport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Phone.CustomerSupport.model.SupportType;
import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.List;

/** One row a support type: its name. */
public class SupportTypeAdapter extends RecyclerView.Adapter<SupportTypeAdapter.Holder> {
    /**
     * The adapter's own list: setItems copies into it, so later changes to the caller's list do
     * not reach the adapter.
     */
    private final ArrayList<SupportType> items = new ArrayList<SupportType>();

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    /**
     * A full replace rather than an append, and notifyDataSetChanged redraws every row.
     */
    public void setItems(ArrayList<SupportType> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it skip
     * notifyDataSetChanged.
     */
    public List<SupportType> getItems() {
        return items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cs_support_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(items.get(position).name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
