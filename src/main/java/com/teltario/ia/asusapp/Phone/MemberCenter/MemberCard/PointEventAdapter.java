package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import android.view.View;

import com.google.gson.JsonArray;

/**
 * The ways to earn points: title and points. A tapped row hands its event object as its tag.
 */
public class PointEventAdapter extends JsonRowAdapter {
    public PointEventAdapter() {
        super("title", "point");
    }

    public void setEvents(JsonArray events) {
        setItems(events);
    }

    public void setOnEventClickListener(View.OnClickListener listener) {
        setClickListener(listener);
    }
}
