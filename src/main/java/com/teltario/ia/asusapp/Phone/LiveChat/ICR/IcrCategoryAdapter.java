/*
 * Feeds IcrCategory entries to an AdapterView. Each row is inflated from icr_main_item only when
 * no recycled row is offered, and is then filled with the category's title, its service hours and
 * an icon. ICRActivity.MenuAdapter.getIconRes picks that icon from the category key. setItems
 * swaps the list and asks the view to redraw.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ia.asusapp.Phone.ICR.ICRActivity;
import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.List;

/** The product lines of the guided help's top menu: picture, name and service hours. */
public class IcrCategoryAdapter extends BaseAdapter {
    private List<IcrCategory> items = new ArrayList<>();

    public void setItems(List<IcrCategory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a different category after setItems changes
        // the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the values of its earlier category. All three views are set
        // again on every call, so none of those values stay.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.icr_main_item, parent, false);
        IcrCategory category = items.get(position);
        ((TextView) row.findViewById(R.id.title)).setText(category.title);
        ((TextView) row.findViewById(R.id.subtitle)).setText(category.serviceTime);
        ((ImageView) row.findViewById(R.id.img)).setImageResource(ICRActivity.MenuAdapter.getIconRes(category.categoryKey));
        return row;
    }
}
