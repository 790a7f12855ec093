package common.base.app.data.model;

import org.json.JSONObject;

import java.io.Serializable;

/** One market event in a list: its id, title, picture and date (from {id, menu, img, title, action_date}). */
public class HotItem implements Serializable {
    public String eventId;
    public String menuType;
    public String title;
    public String imageUrl;
    public String date;

    public HotItem(JSONObject record) {
        eventId = record.optString("id");
        menuType = record.optString("menu");
        title = record.optString("title");
        imageUrl = record.optString("img");
        date = record.optString("action_date");
    }
}
