/*
 * Sends the chat screen's calls to the store manager's chat service through StoreTask and hands
 * the answers to the attached ChatToStoreView on the UI thread. attachView comes first. bindUser
 * stores the user id and promoter number, which requestResponseTime and downloadFile read later.
 * When bindUser gets an answer it passes the chat history to the view and then starts the
 * response-time call. downloadFile streams a file to local storage on a thread pool and reports
 * its path and MIME type to the view.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.ChatView;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.Phone.StoreManager.StoreTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The chat service calls of ChatToStoreWebView: binding the user to a clerk answers the chat
 * history, which is followed by the clerk's response time; utility messages; role; files.
 */
public class ChatHelper {
    /**
     * Set by attachView; the answer callbacks that use it check it for null, so answers that
     * arrive while no view is attached are dropped.
     */
    private ChatToStoreView view;
    /**
     * Set by bindUser; until then requestResponseTime and downloadFile send this initial value,
     * and a non-null userId keeps URLEncoder.encode from failing.
     */
    private String userId = "";
    private String promoterNo = "";

    public void attachView(ChatToStoreView view) {
        this.view = view;
    }

    /**
     * Builds an object from alternating keys and values; a trailing key without a value is
     * ignored, so query("a", "1", "b") gives {"a":"1"}.
     */
    private static JsonObject query(String... kv) {
        JsonObject q = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            q.addProperty(kv[i], kv[i + 1]);
        }
        return q;
    }

    /**
     * The answer is only logged; nothing reaches the view.
     */
    public void sendRoleInfo(String role, String promoterNo) {
        new StoreTask("chat/role", query("role", role, "promoter_no", promoterNo)) {
            @Override
            protected void done(JsonObject answer) {
                Log.d("myasus", "<ChatHelper><sendRoleInfo> " + answer);
            }
        }.start();
    }

    public void bindUser(String userId, String promoterNo) {
        // Stored before the request starts, so requestResponseTime, which runs from this call's
        // callback, already sees the new promoter number.
        this.userId = userId;
        this.promoterNo = promoterNo;
        new StoreTask("chat/bind", query("userid", userId, "promoter_no", promoterNo)) {
            @Override
            protected void done(JsonObject answer) {
                if (answer != null && view != null) {
                    view.getChatHistory(answer);
                    // Started only after the history has been handed over, so the view always gets
                    // the history before the response time, and only when binding answered.
                    requestResponseTime();
                }
            }
        }.start();
    }

    private void requestResponseTime() {
        new StoreTask("chat/responsetime", query("promoter_no", promoterNo)) {
            @Override
            protected void done(JsonObject answer) {
                if (answer != null && view != null) {
                    view.getResponsetimeData(answer);
                }
            }
        }.start();
    }

    public void requestMessages(String type, String country, String lang) {
        new StoreTask("chat/messages", query("type", type, "country", country, "lang", lang)) {
            @Override
            protected void done(JsonObject answer) {
                if (answer != null && view != null) {
                    view.getUtilsMessageData(answer);
                }
            }
        }.start();
    }

    /** Fetches a file of the chat into path + name, then hands its path and type to the view. */
    public void downloadFile(final String path, final String sessionKey, final String name) {
        view.showLoadingView();
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... voids) {
                File file = new File(path, name);
                try {
                    // Each query value is URL-encoded, and a null session key is sent as an empty
                    // value.
                    HttpURLConnection c = (HttpURLConnection) new URL("https://store.vendor.example/storemanager/api/chat/file?name="
                            + URLEncoder.encode(name, "UTF-8") + "&userid=" + URLEncoder.encode(userId, "UTF-8")
                            + "&sessionkey=" + URLEncoder.encode(sessionKey == null ? "" : sessionKey, "UTF-8")).openConnection();
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        // read returns -1 at the end of the stream, which ends the copy; each
                        // chunk writes only the n bytes actually read.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                } catch (Exception e) {
                    Log.d("myasus", "<ChatHelper><downloadFile> " + e);
                    // Removes whatever part of the file was written before the failure.
                    file.delete();
                }
                // The extension comes from the file name and is lowercased for the lookup; the
                // MIME type is null when MimeTypeMap does not know the extension.
                String ext = MimeTypeMap.getFileExtensionFromUrl(name);
                return new String[]{file.getPath(), MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase())};
            }

            @Override
            protected void onPostExecute(String[] fileInfo) {
                if (view != null) {
                    view.dismissLoadingView();
                    // fileInfo holds the file path at index 0 and the MIME type at index 1.
                    view.getDownloandFile(fileInfo);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
