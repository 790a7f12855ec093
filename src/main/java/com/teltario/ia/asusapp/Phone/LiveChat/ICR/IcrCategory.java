package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product line of the guided help's top menu. Its customInfo (JSON text) may carry a chat url:
 * such a category goes straight to live chat.
 */
public class IcrCategory {
    public final String nodeId;
    public final String categoryKey;
    public final String title;
    public final String serviceTime;
    public final boolean directChat;
    public final String url;

    public IcrCategory(JSONObject childNode) throws JSONException {
        nodeId = childNode.getString("treeId");
        categoryKey = childNode.optString("nodeCode");
        title = childNode.getString("description");
        serviceTime = childNode.optString("serviceTime");
        String custom = childNode.optString("customInfo");
        url = custom.isEmpty() ? "" : new JSONObject(custom).optString("url");
        directChat = !url.isEmpty();
    }
}
