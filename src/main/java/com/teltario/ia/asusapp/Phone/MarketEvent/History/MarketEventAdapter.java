/*
 * Shows the member's joined market events from a Gson JsonArray in a RecyclerView. setItems swaps
 * in a new array and redraws every row. Each row binds one event object's name, model and text
 * fields.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent.History;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.R;

/**
 * The joined market events: event name, product and state.
 */
public class MarketEventAdapter extends RecyclerView.Adapter<MarketEventAdapter.Holder> {
    /**
     * Starts empty so the list shows no rows before the first setItems. It must never be null,
     * since getItemCount reads its size.
     */
    private JsonArray items = new JsonArray();

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView productName;
        final TextView state;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            productName = (TextView) view.findViewById(R.id.productname);
            state = (TextView) view.findViewById(R.id.state);
        }
    }

    public void setItems(JsonArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns the held array itself, not a copy.
     */
    public JsonArray getItems() {
        return items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.marketevent_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Each element must be a JSON object with name, model and text present as strings. A
        // missing key makes get return null, and binding then throws.
        JsonObject item = items.get(position).getAsJsonObject();
        holder.title.setText(item.get("name").getAsString());
        holder.productName.setText(item.get("model").getAsString());
        holder.state.setText(item.get("text").getAsString());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
