package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

/**
 * The experience history: event, experience gained, date.
 */
public class ExpLogAdapter extends JsonRowAdapter {
    public ExpLogAdapter() {
        super("eventCode", "exp", "date");
    }
}
