/*
 * Fills the shared list page with message senders. load asks NotifyClass for the sender list,
 * passes MyGlobalVars.notify_unread to NotifyClass.setBadge, and returns a copy sorted newest
 * first. Each row shows the name, the day, the last short message, the unread count and the sender
 * icon. Tapping a sender swaps in a MessageDetailFragment for its id. Deleting passes the ticked
 * senders' ids to NotifyClass.deleteAllMessage.
 */
package com.teltario.ia.asusapp.Phone.Message_Center;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/** The senders of this device's messages, newest first, each with its last message and unread count. */
public class MessageTitleFragment extends MessageListFragment {
    /**
     * Created in the first bind, once getActivity is available. One loader then serves every row.
     */
    private ImageLoader icons;

    @Override
    protected ArrayList<HashMap<String, String>> load() throws Exception {
        NotifyClass.getSenderListAndLatestMessage();
        // Runs after the read that sets the unread total, on the worker thread.
        NotifyClass.setBadge(getActivity(), MyGlobalVars.notify_unread);
        // Copied so that sorting does not reorder the shared global list.
        ArrayList<HashMap<String, String>> senders = new ArrayList<HashMap<String, String>>(MyGlobalVars.noifySenderListData);
        // "yyyy/MM/dd HH:mm:ss" sorts as text.
        Collections.sort(senders, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                // Comparing b with a gives descending order, so the latest date comes first.
                return b.get("date").compareTo(a.get("date"));
            }
        });
        return senders;
    }

    @Override
    protected void bind(View row, HashMap<String, String> data) {
        if (icons == null) icons = new ImageLoader(getActivity());
        ((TextView) row.findViewById(R.id.sender)).setText(data.get("Sender_Name"));
        ((TextView) row.findViewById(R.id.date)).setText(data.get("date").substring(0, 10));
        ((TextView) row.findViewById(R.id.last_msg)).setText(data.get("lastShortMessages"));
        TextView unread = (TextView) row.findViewById(R.id.mc_unread);
        unread.setText(data.get("unread"));
        // The count is hidden only when it is exactly "0". Any other value, null included, shows
        // the view.
        unread.setVisibility("0".equals(data.get("unread")) ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.mc_arrow).setVisibility(View.GONE);
        // Passes the row's progress bar along with the image view, for the loader to use with the
        // icon.
        icons.DisplayImage(data.get("Sender_Icon"), (ImageView) row.findViewById(R.id.mc_sender_icon),
                (ProgressBar) row.findViewById(R.id.mc_icon_pb));
    }

    @Override
    protected void open(HashMap<String, String> data) {
        MessageDetailFragment detail = new MessageDetailFragment();
        Bundle args = new Bundle();
        // Any "from" value other than "Notify" makes the detail page read the "sender" argument.
        args.putString("from", "TitleFrag");
        args.putString("sender", data.get("Sender_Cus_ID"));
        args.putString("senders_name", data.get("Sender_Name"));
        detail.setArguments(args);
        // Replaces the page in the msg_frag container. It is not added to the back stack.
        getFragmentManager().beginTransaction().replace(R.id.msg_frag, detail, "PhoneMsgCenterDetailFrag").commit();
    }

    @Override
    protected boolean delete(ArrayList<HashMap<String, String>> rows) {
        ArrayList<String> senders = new ArrayList<String>();
        for (HashMap<String, String> row : rows) senders.add(row.get("Sender_Cus_ID"));
        // Called on the base class's worker thread with one id per ticked sender.
        return NotifyClass.deleteAllMessage(senders);
    }
}
