/*
 * A RecyclerView adapter that shows country names as checkable rows, with at most one row checked,
 * the one at the position held in selected. setItems and setSelected each replace their state and
 * then redraw every row through notifyDataSetChanged.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries of the country list, the chosen one checked.
 */
public class LangListAdapter extends RecyclerView.Adapter<LangListAdapter.Holder> {
    private List<CountryList.Country> items = new ArrayList<>();
    /**
     * -1 matches no position, so no row is checked until setSelected is called.
     */
    private int selected = -1;

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        Holder(View view) {
            super(view);
            name = (CheckedTextView) view.findViewById(R.id.name);
        }
    }

    public void setItems(List<CountryList.Country> items) {
        // The list reference is kept, so later changes to that list show only after another
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.langlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(items.get(position).name);
        // Every bind sets the check state, so a recycled view that was checked before is cleared
        // here.
        holder.name.setChecked(position == selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
