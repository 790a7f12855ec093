/*
 * Shows stores from a JSON array, one row each with name, address and phone. A tap opens the row's
 * store page in StoreInfoActivity2. Each bind sets a fresh click listener holding that row's
 * store, so recycled rows always open the store they display.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.Phone.StoreManager.MapView.StoreInfoActivity2;
import com.teltario.ia.asusapp.R;

/** Rows of stores (name, address, phone); a tap opens the store's page. */
public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.Holder> {
    /**
     * Held as given; in BaseStoreMapActivity this is the same array that appended pages extend.
     */
    private final JsonArray stores;

    public StoreListAdapter(JsonArray stores) {
        this.stores = stores;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.store_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so the click listener below can capture this row's store.
        final JsonObject store = stores.get(position).getAsJsonObject();
        holder.name.setText(store.get("company_lname").getAsString());
        holder.address.setText(store.get("address").getAsString());
        holder.phone.setText(store.get("company_phone").getAsString());
        // A new listener on each bind replaces the one a recycled row had.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's context must be an Activity for this cast.
                StoreInfoActivity2.launch((Activity) v.getContext(), store);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, address, phone;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.store_name);
            address = (TextView) view.findViewById(R.id.store_address);
            phone = (TextView) view.findViewById(R.id.store_phone);
        }
    }
}
