/*
 * Keeps chat records in memory and writes the whole list as a JSON array to chat_history.json in
 * the app's files directory. The file is read once, when getInstance first creates the instance;
 * addHistory and clearHistory change the list and then save it. Read and write errors are only
 * logged. A file that fails to parse as an array gives an empty list, and a failed save leaves the
 * file different from memory.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.util.Log;

import core.base.app.AppFlags;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The saved live-chat history: one record per chat, kept in a file of the app.
 */
public class ChatHistoryStore {
    private static ChatHistoryStore instance;
    /**
     * Public and static; a change made to it directly reaches the file only at the next save.
     */
    public static ArrayList<ChatRecord> records = new ArrayList<>();

    /** Reads the saved records the first time. */
    public static synchronized ChatHistoryStore getInstance() {
        if (instance == null) {
            instance = new ChatHistoryStore();
            // load runs inside the synchronized method, so two first callers cannot both create
            // and load an instance.
            instance.load();
        }
        return instance;
    }

    private static File file() {
        return new File(AppFlags.getContext().getFilesDir(), "chat_history.json");
    }

    private void load() {
        records = new ArrayList<>();
        try {
            if (file().exists()) {
                // The whole file is read and parsed at once. If one entry fails partway through,
                // the entries read before it are kept.
                JSONArray array = new JSONArray(new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // Missing fields become empty strings or 0 through the opt getters.
                    records.add(new ChatRecord(o.optString("productLine"), o.optString("date"), o.optString("content"),
                            o.optLong("timestamp")));
                }
            }
        } catch (Exception e) {
            Log.d("myasus", "<ChatHistoryStore><load> " + e);
        }
    }

    public synchronized void save() {
        try {
            JSONArray array = new JSONArray();
            for (ChatRecord r : records) {
                // The full conversation is saved from getContent(), not the last-message content
                // field, so reloading passes the conversation back to the constructor, which
                // derives the last message again.
                array.put(new JSONObject().put("productLine", r.productLine).put("date", r.date)
                        .put("content", r.getContent().toString()).put("timestamp", r.timestamp));
            }
            // The file is overwritten, not appended to: each save writes every record.
            try (FileOutputStream out = new FileOutputStream(file())) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.d("myasus", "<ChatHistoryStore><save> " + e);
        }
    }

    /** Keeps a finished chat of the newer chat room. */
    public void addHistory(ChatRecord record) {
        // Appended at the end, so the file keeps records in the order they were added.
        records.add(record);
        save();
    }

    public void clearHistory() {
        records.clear();
        save();
    }
}
