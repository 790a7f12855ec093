package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

/**
 * The point history: event, points gained, date.
 */
public class PointLogAdapter extends JsonRowAdapter {
    public PointLogAdapter() {
        super("eventCode", "point", "date");
    }
}
