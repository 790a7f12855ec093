/*
 * Shows a list of ProductItem as RecyclerView rows. Each row is inflated from myproduct_item and
 * filled with the item's product name and serial number. The whole list is swapped through
 * setItems, which redraws every row.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.R;

import core.base.app.model.product.ProductItem;

import java.util.ArrayList;
import java.util.List;

/** Rows of the member's products: name and serial number. */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.Holder> {
    /**
     * Never null, because it starts empty and setItems replaces null with an empty list, so
     * getItemCount and binding need no null check.
     */
    private ArrayList<ProductItem> items = new ArrayList<>();

    /**
     * Keeps the caller's list itself, not a copy, so changes the caller makes to it later show
     * only after a notify call.
     */
    public void setItems(ArrayList<ProductItem> items) {
        this.items = items == null ? new ArrayList<ProductItem>() : items;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, and edits made through it are not announced to the RecyclerView.
     */
    public List<ProductItem> getItems() {
        return items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.myproduct_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(items.get(position).productName);
        holder.sn.setText(items.get(position).serialNumber);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView sn;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.product_name);
            sn = itemView.findViewById(R.id.sn_tv);
        }
    }
}
