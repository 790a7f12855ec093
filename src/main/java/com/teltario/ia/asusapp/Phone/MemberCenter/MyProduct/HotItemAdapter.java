package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import androidx.recyclerview.widget.RecyclerView;

import common.base.app.data.model.HotItem;

import java.util.ArrayList;

/**
 * The market events of a product: the first few as rows of type 1, then, when there are more, one
 * row of type 2 that opens the whole list.
 */
public abstract class HotItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int SHOWN = 3;
    protected ArrayList<HotItem> items = new ArrayList<>();

    public void setItems(ArrayList<HotItem> items) {
        this.items = items == null ? new ArrayList<HotItem>() : items;
        notifyDataSetChanged();
    }

    public ArrayList<HotItem> getItems() {
        return items;
    }

    public int getViewTypeAt(int position) {
        return getItemViewType(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position < Math.min(items.size(), SHOWN) ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return Math.min(items.size(), SHOWN) + (items.size() > SHOWN ? 1 : 0);
    }
}
