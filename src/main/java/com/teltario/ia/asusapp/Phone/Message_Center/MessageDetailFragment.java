/*
 * Fills the shared message-list page with one sender's messages. load asks NotifyClass for the
 * sender's list and returns the global MyGlobalVars.noifyMsgListData that the call fills. The
 * sender id comes from the arguments, and is parsed from the notification JSON when "from" is
 * "Notify". Tapping a linked message opens the link and reports the click on a separate thread.
 * Deletes are made by message id.
 */
package com.teltario.ia.asusapp.Phone.Message_Center;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.notify.NotifyClass;
import com.teltario.ia.asusapp.MyGlobalVars;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One sender's messages, oldest first, which the server then counts as read. The sender comes from
 * the title page ("sender") or from a message notification ("message": JSON with Sender).
 */
public class MessageDetailFragment extends MessageListFragment {

    @Override
    protected ArrayList<HashMap<String, String>> load() throws Exception {
        // Returns the shared global list itself. The base class copies its elements into its own
        // rows on the UI thread.
        NotifyClass.getMessageListBySender(sender(), "-1", null);
        return MyGlobalVars.noifyMsgListData;
    }

    private String sender() throws Exception {
        // Any other "from" value, or none at all, reads the plain "sender" argument instead.
        if ("Notify".equals(getArguments().getString("from"))) {
            return new JSONObject(getArguments().getString("message")).getString("Sender");
        }
        return getArguments().getString("sender");
    }

    @Override
    protected void bind(View row, HashMap<String, String> data) {
        ((TextView) row.findViewById(R.id.sender)).setText(data.get("ShortMessages"));
        ((TextView) row.findViewById(R.id.date)).setText(data.get("date").substring(0, 16));
        ((TextView) row.findViewById(R.id.last_msg)).setText(Html.fromHtml(data.get("text")));
        // Detail rows reuse the sender-row layout, so the unread badge, arrow and icon progress
        // bar are hidden.
        row.findViewById(R.id.mc_unread).setVisibility(View.GONE);
        row.findViewById(R.id.mc_arrow).setVisibility(View.GONE);
        row.findViewById(R.id.mc_icon_pb).setVisibility(View.GONE);
    }

    /** A message with a link opens it, and the server counts the click. */
    @Override
    protected void open(final HashMap<String, String> data) {
        // A null or empty link makes the tap do nothing, and no click is counted.
        if (data.get("link") == null || data.get("link").isEmpty()) return;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.get("link"))));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A network call kept off the UI thread. Its result is not used.
                NotifyClass.addCount(data.get("id"), "0");
            }
        }).start();
    }

    @Override
    protected boolean delete(ArrayList<HashMap<String, String>> rows) {
        ArrayList<String> ids = new ArrayList<String>();
        for (HashMap<String, String> row : rows) ids.add(row.get("id"));
        // Called from the base class's worker thread. Returning true makes the page reload.
        return NotifyClass.deleteSomeMessage(ids);
    }
}
