/*
 * Fills a list view with chat skills from a list the caller sets. A row the list view hands back
 * is reused; otherwise a new one is inflated. Each row's single text view shows the name and the
 * description on two lines.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.List;

import core.base.app.api.skill.ChannelSkillItem;

/** The lobby's rows: one skill each, its name over its description. */
public class SkillAdapter extends BaseAdapter {
    private List<ChannelSkillItem> items = new ArrayList<>();

    /**
     * The caller's list is kept as given, not copied, so later changes to it appear only after
     * another notify.
     */
    public void setItems(List<ChannelSkillItem> items) {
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
        // The position serves as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating against the parent without attaching gives the row its layout parameters and
        // leaves adding it to the list view.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.livechat_skilllistitem, parent, false);
        ((TextView) row.findViewById(R.id.tv)).setText(items.get(position).name + "\n" + items.get(position).description);
        return row;
    }
}
