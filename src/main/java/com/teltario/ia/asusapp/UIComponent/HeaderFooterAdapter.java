/*
 * Lays out header rows, then content rows, then footer rows, from the three counts the subclass
 * gives. Every position is mapped to one of three view types. Each bind call gets the row's index
 * within its own group rather than its adapter position.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter of header rows, content rows and footer rows, in that order. The subclass
 * makes and binds each kind; a content row is bound with its index among the content rows.
 */
public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The three view types returned by getItemViewType and passed on to the create methods.
     */
    private static final int HEADER = 1;
    private static final int ITEM = 2;
    private static final int FOOTER = 3;

    /** Taps on content rows. */
    protected ItemClickAdapter.OnItemClickListener itemListener;
    /** Taps on header and footer rows. */
    protected OnItemClickListener headerListener;

    /**
     * Reports taps on header and footer rows, separately from ItemClickAdapter's listener for
     * content rows.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setClickListener(ItemClickAdapter.OnItemClickListener listener) {
        itemListener = listener;
    }

    public void setHeaderFooterClickListener(OnItemClickListener listener) {
        headerListener = listener;
    }

    protected abstract RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, int viewType);
    protected abstract void bindHeaderHolder(RecyclerView.ViewHolder holder, int position);
    protected abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);
    protected abstract void bindItemHolder(RecyclerView.ViewHolder holder, int position);
    protected abstract RecyclerView.ViewHolder createFooterHolder(ViewGroup parent, int viewType);
    protected abstract void bindFooterHolder(RecyclerView.ViewHolder holder, int position);
    protected abstract int getHeaderCount();
    protected abstract int getContentItemCount();
    protected abstract int getFooterCount();

    @Override
    public int getItemCount() {
        // For example, 1 header, 3 items and 2 footers give 6 rows.
        return getHeaderCount() + getContentItemCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 1 header, 3 items and 2 footers: position 0 is a header, 1 to 3 are items, and 4
        // and 5 are footers.
        if (position < getHeaderCount()) {
            return HEADER;
        }
        return position < getHeaderCount() + getContentItemCount() ? ITEM : FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            return createHeaderHolder(parent, viewType);
        }
        // Any type other than HEADER or ITEM gets a footer holder.
        return viewType == ITEM ? createItemHolder(parent, viewType) : createFooterHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headers = getHeaderCount();
        int items = getContentItemCount();
        // With 1 header and 3 items, position 2 is bound as item 1 and position 4 as footer 0.
        if (position < headers) {
            bindHeaderHolder(holder, position);
        } else if (position < headers + items) {
            bindItemHolder(holder, position - headers);
        } else {
            bindFooterHolder(holder, position - headers - items);
        }
    }
}
