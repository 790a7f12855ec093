/*
 * Shows a list of coupons fetched from the server for a keyword passed in the fragment arguments.
 * onCreateView inflates the layout and keeps the list and the empty-state text. onViewCreated
 * reads "KeyWord" and "SearchType" and runs the request on a BackgroundTask, which flattens each
 * JSON coupon into two display strings. Back on the main thread, the result is either bound to a
 * two-line SimpleAdapter or turned into a reason in the empty text. A blank keyword stops before
 * any request.
 */
package com.teltario.ia.asusapp.Phone.AsusCoupon;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.request.CouponSearchRequest;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.tasks.BackgroundTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the coupons found for the "KeyWord" argument, by title and store or by address
 * ("SearchType"). Without a keyword nothing is searched and the screen says so.
 */
public class CouponSearch extends Fragment {
    /**
     * SearchKey and SearchAddr pick the "key" or "addr" mode sent to the server; the constant's
     * name is what travels in the "SearchType" argument.
     */
    public enum SearchType { SearchKey, SearchAddr }

    private final String tag = "CouponSearch";
    private ListView list;
    private TextView empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coupon_search_frag, container, false);
        list = (ListView) view.findViewById(R.id.coupon_list);
        empty = (TextView) view.findViewById(R.id.coupon_empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogTool.trace(tag, "onViewCreated", LogTool.InAndOut.In);
        final String keyword = getArguments().getString("KeyWord");
        // A missing "SearchType" falls back to SearchKey; a value that names no constant makes
        // valueOf throw IllegalArgumentException.
        final SearchType type = SearchType.valueOf(getArguments().getString("SearchType", SearchType.SearchKey.name()));
        // Whitespace-only keywords count as empty, so "   " shows the no-keyword text and sends
        // nothing.
        if (keyword == null || keyword.trim().isEmpty()) {
            empty.setText(R.string.coupon_no_keyword);
            return;
        }
        new BackgroundTask<Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void param) {
                try {
                    // The keyword is sent trimmed, so " phone " is searched as "phone".
                    JSONArray rows = ApiClient.send(new CouponSearchRequest(keyword.trim(),
                            type == SearchType.SearchAddr ? "addr" : "key")).getJSONArray("coupons");
                    ArrayList<HashMap<String, String>> coupons = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        HashMap<String, String> coupon = new HashMap<String, String>();
                        // Each row becomes two strings keyed "title" and "store", the keys the
                        // adapter maps to text1 and text2; optString yields "" for absent fields,
                        // so a row with only a title still shows.
                        coupon.put("title", row.optString("title") + "  " + row.optString("discount"));
                        coupon.put("store", row.optString("store") + ", " + row.optString("address") + "  " + row.optString("expires"));
                        coupons.add(coupon);
                    }
                    return coupons;
                } catch (Exception e) {
                    LogTool.log(tag, "search", e);
                    // null marks a failure, from the request or the parse, and onPostExecute tells
                    // it apart from an empty list.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> coupons) {
                // The fragment may have been detached while the request ran; without an activity
                // there is no context for the adapter, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                // null shows the connection message and an empty list the no-data message; only a
                // non-empty result hides the empty text.
                if (coupons == null) {
                    empty.setText(R.string.check_connection);
                } else if (coupons.isEmpty()) {
                    empty.setText(R.string.server_nodata);
                } else {
                    empty.setVisibility(View.GONE);
                    list.setAdapter(new SimpleAdapter(getActivity(), coupons, android.R.layout.simple_list_item_2,
                            new String[]{"title", "store"}, new int[]{android.R.id.text1, android.R.id.text2}));
                }
            }
        }.execute();
        LogTool.trace(tag, "onViewCreated", LogTool.InAndOut.Out);
    }
}
