package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import org.json.JSONException;
import org.json.JSONObject;

/** One choice of a guided-help menu: its node id, the value that picks it, and its text. */
public class IcrNode {
    public final String nodeId;
    public final String value;
    public final String description;

    public IcrNode(JSONObject childNode) throws JSONException {
        nodeId = childNode.getString("treeId");
        value = childNode.getString("value");
        description = childNode.getString("description");
    }
}
