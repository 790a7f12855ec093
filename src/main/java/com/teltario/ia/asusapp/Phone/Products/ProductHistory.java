package com.teltario.ia.asusapp.Phone.Products;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltario.ia.asusapp.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The last ten products viewed, newest last, kept as the JSON list "history"
 * ({ProductHashedId, model, image}) in the preferences the old hub's history list reads.
 */
public class ProductHistory {
    private static final int MAX = 10;
    private static final ProductHistory instance = new ProductHistory();

    public static ProductHistory getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE);
    }

    public synchronized JSONArray list() {
        try {
            return new JSONArray(prefs().getString("history", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public synchronized void add(String hashId, String name, String imageUrl) {
        Log.d("myasus", "<ProductHistory><add><In>");
        try {
            JSONArray old = list();
            JSONArray history = new JSONArray();
            for (int i = 0; i < old.length(); i++) {
                if (!old.getJSONObject(i).optString("ProductHashedId").equals(hashId)) {
                    history.put(old.getJSONObject(i));
                }
            }
            history.put(new JSONObject().put("ProductHashedId", hashId).put("model", name).put("image", imageUrl));
            JSONArray kept = new JSONArray();
            for (int i = Math.max(0, history.length() - MAX); i < history.length(); i++) {
                kept.put(history.get(i));
            }
            prefs().edit().putString("history", kept.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
