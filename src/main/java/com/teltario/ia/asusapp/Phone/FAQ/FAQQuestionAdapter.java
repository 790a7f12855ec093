/*
 * Backs a RecyclerView of FAQ questions with the platform's one-line item, showing each question's
 * title. Unlike the category adapter it only appends: addItems adds a page at the end and
 * refreshes every row, so earlier pages stay on screen.
 */
package com.teltario.ia.asusapp.Phone.FAQ;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.shared.app.api.model.FaqQuestionItem;

import java.util.ArrayList;
import java.util.List;

/** Rows of FAQ questions, one title each; further pages are added at the end. */
public class FAQQuestionAdapter extends RecyclerView.Adapter<FAQQuestionAdapter.Holder> {
    private final ArrayList<FaqQuestionItem> items = new ArrayList<>();

    /**
     * Raw List of the live contents, not a copy.
     */
    public List getItems() {
        return items;
    }

    /**
     * Appends without clearing, so the same page added twice shows twice.
     */
    public void addItems(List<FaqQuestionItem> questions) {
        items.addAll(questions);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(items.get(position).title);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
        }
    }
}
