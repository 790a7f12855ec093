/*
 * Binds each service-centre item to a row that shows its name and address. setItems swaps the
 * whole list and redraws every row.
 */
package com.teltario.ia.asusapp.Phone.RepairCenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.R;

import lib.common.core.data.model.RepairCenterItem;

import java.util.ArrayList;
import java.util.List;

/** Rows of service centres: name and address. */
public class RepairCenterListAdapter extends RecyclerView.Adapter<RepairCenterListAdapter.Holder> {
    private List<RepairCenterItem> items = new ArrayList<>();

    public void setItems(List<RepairCenterItem> items) {
        // A null list becomes an empty one, so counting and binding never see null. A non-null
        // list is kept by reference, so the caller's later changes to it appear only after another
        // notify.
        this.items = items == null ? new ArrayList<RepairCenterItem>() : items;
        notifyDataSetChanged();
    }

    public List<RepairCenterItem> getItems() {
        return items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.servicecenter_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(items.get(position).name);
        holder.address.setText(items.get(position).address);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the two text views, looked up once per inflated row, so binding while scrolling
     * searches no views.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, address;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            address = (TextView) view.findViewById(R.id.addr);
        }
    }
}
