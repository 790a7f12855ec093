/*
 * Reports taps on RecyclerView rows to one listener. The constructor registers a child-attach
 * listener that puts the same click listener on every row view as it attaches. At tap time that
 * click listener looks up the row's adapter position. The listener may be set or replaced at any
 * time, and taps are ignored while it is null.
 */
package com.teltario.ia.asusapp.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a row of a RecyclerView to one listener, with the row's position and view.
 */
public final class ItemClickHelper {
    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private ItemClickHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Attach is used, not bind, so recycled rows get the listener again each time they
        // reattach. Each helper made for the same RecyclerView adds another attach listener, and
        // the last one to run owns the rows' clicks.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at click time, so it follows inserts and moves. NO_POSITION
                // (for example a row that is being removed) is dropped.
                int position = recyclerView.getChildAdapterPosition(v);
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClicked(recyclerView, position, v);
                }
            }
        }
    };

    public static ItemClickHelper attach(RecyclerView recyclerView) {
        return new ItemClickHelper(recyclerView);
    }

    public static ItemClickHelper addTo(RecyclerView recyclerView) {
        return attach(recyclerView);
    }

    public ItemClickHelper setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
