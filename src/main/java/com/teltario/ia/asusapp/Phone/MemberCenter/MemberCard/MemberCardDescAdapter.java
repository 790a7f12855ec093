package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * What the lower (left) and the higher (right) card give, line by line side by side.
 */
public class MemberCardDescAdapter extends JsonRowAdapter {
    public MemberCardDescAdapter() {
        super("left", "right");
    }

    public void setCardDetails(JsonArray left, JsonArray right) {
        JsonArray rows = new JsonArray();
        for (int i = 0; i < Math.max(left.size(), right.size()); i++) {
            JsonObject row = new JsonObject();
            row.add("left", i < left.size() ? left.get(i) : null);
            row.add("right", i < right.size() ? right.get(i) : null);
            rows.add(row);
        }
        setItems(rows);
    }
}
