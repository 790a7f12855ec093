/*
 * Shows FAQ topics from a list of string maps. Each row loads its "img" picture through
 * ImageLoader, with a progress bar alongside, and sets the "Name" text. A click goes to the
 * onItemClickListener from ItemClickAdapter with the row's current adapter position. The adapter
 * reads the list it was given, so the caller owns that list and must refresh the adapter after
 * changing it.
 */
package com.teltario.ia.asusapp.Phone.FAQ;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** Rows of FAQ topics: the topic's picture and name; a tap reports the row to the listener. */
public class FAQTitleAdapter extends ItemClickAdapter {
    private final Context context;
    private final ArrayList<HashMap<String, String>> items;
    /**
     * Public so callers can reach the same loader, which is created once per adapter from the
     * given context.
     */
    public final ImageLoader loader;

    public FAQTitleAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        loader = new ImageLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous holder is enough because onBindViewHolder looks up its views on itemView at
        // each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.faq_title_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        loader.DisplayImage(items.get(position).get("img"), (ImageView) row.findViewById(R.id.faq_item_thumbnail),
                (ProgressBar) row.findViewById(R.id.faq_item_pb));
        ((TextView) row.findViewById(R.id.faq_item_text)).setText(items.get(position).get("Name"));
        // A new listener is set at each bind, replacing the one from the row's previous use.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a listener is set.
                if (onItemClickListener != null) {
                    // The position is read at click time rather than captured at bind, so the row
                    // reported stays right after items move.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
