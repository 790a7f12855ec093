/*
 * Binds a JsonArray of JSON objects to RecyclerView rows of up to three text cells, each cell
 * filled from the field whose key sits at the same index. Subclasses fix the keys in their
 * constructor. setItems replaces the rows and addItems appends them, and both refresh the whole
 * list. The click listener, when set, is attached to each row as it is bound.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.R;

/**
 * A list of JSON objects, one row each, showing up to three of their fields side by side. Each
 * row's tag is its object.
 */
class JsonRowAdapter extends RecyclerView.Adapter<JsonRowAdapter.Row> {
    /**
     * Cells in key order: keys[0] fills the first cell. Cells with no key stay empty, and keys
     * past the third are never shown.
     */
    private static final int[] CELLS = {R.id.row_first_tv, R.id.row_second_tv, R.id.row_third_tv};
    private final String[] keys;
    private final JsonArray items = new JsonArray();
    private View.OnClickListener clickListener;

    JsonRowAdapter(String... keys) {
        this.keys = keys;
    }

    public void setItems(JsonArray rows) {
        // Emptied in place because items is final; setItems(null) therefore clears the list.
        while (items.size() > 0) {
            items.remove(0);
        }
        addItems(rows);
    }

    public void addItems(JsonArray rows) {
        if (rows != null) {
            items.addAll(rows);
        }
        notifyDataSetChanged();
    }

    void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.membercard_row_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        JsonObject item = items.get(position).getAsJsonObject();
        for (int i = 0; i < CELLS.length; i++) {
            // A missing field, a JSON null and a missing key all give an empty cell. For example,
            // with keys title and point the third cell is blank.
            JsonElement value = i < keys.length ? item.get(keys[i]) : null;
            TextView cell = (TextView) row.itemView.findViewById(CELLS[i]);
            cell.setText(value == null || value.isJsonNull() ? "" : value.getAsString());
        }
        row.itemView.setTag(item);
        // Set again on every bind, so a recycled row drops its old listener and takes the current
        // one, null included.
        row.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Row extends RecyclerView.ViewHolder {
        Row(View view) {
            super(view);
        }
    }
}
