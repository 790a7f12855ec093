/*
 * Fills each hot_item row for HotItemAdapter: type 1 rows show the event at that position, and the
 * single type 2 row shows the more text with the date hidden.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.R;

/** HotItemAdapter's rows: an event's title and date; the last row reads "More". */
public class HotItemAdapterImpl extends HotItemAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView title = holder.itemView.findViewById(R.id.title);
        TextView date = holder.itemView.findViewById(R.id.date);
        // With 5 events the count is 4 and position 3 is type 2, so that row reads more even
        // though items holds a fourth event.
        if (getItemViewType(position) == 2) {
            title.setText(R.string.product_events_more);
            date.setVisibility(View.GONE);
        } else {
            title.setText(items.get(position).title);
            date.setText(items.get(position).date);
            // Reset here because a recycled holder may come from a more row that hid the date.
            date.setVisibility(View.VISIBLE);
        }
    }
}
