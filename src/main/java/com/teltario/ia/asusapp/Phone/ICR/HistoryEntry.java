package com.teltario.ia.asusapp.Phone.ICR;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A guided-help page already seen: its node, the node's path from the top menu and the reply that drew it.
 * A node's id holds its way down, one digit a level under the top node "0" ("12": top, 1, 2).
 */
public class HistoryEntry {
    public String treeId;
    public ArrayList<Integer> path;
    public JSONObject response;

    public HistoryEntry(String treeId, JSONObject response) {
        this.treeId = treeId;
        this.path = toPath(treeId);
        this.response = response;
    }

    public static ArrayList<Integer> toPath(String treeId) {
        ArrayList<Integer> path = new ArrayList<>();
        path.add(0);
        if (!"0".equals(treeId)) {
            for (char c : treeId.toCharArray()) {
                path.add(Character.digit(c, 10));
            }
        }
        return path;
    }
}
