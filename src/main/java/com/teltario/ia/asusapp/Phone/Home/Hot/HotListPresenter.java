/*
 * Loads market-event data off the main thread and reports it to an attached HotListView on the
 * main thread. Each load shows the loading view, calls ApiClient.send on a new thread and posts
 * the outcome through handler. Before using view, the posted code checks that one is still
 * attached, so detachView silences late replies. Each outcome is one of three kinds: a parsed
 * result, a reply the server turned down (the "failed" callbacks), or no usable reply (the "error"
 * callbacks).
 */
package com.teltario.ia.asusapp.Phone.Home.Hot;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.api.ApiClient;
import com.teltario.api.request.ActivityListRequest;
import com.teltario.api.request.MarketEventDetailRequest;

import common.base.app.data.model.HotItem;
import common.base.app.data.model.MarketEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Loads the open market events and the page of one of them for a HotListView. */
public class HotListPresenter {
    /**
     * Every view callback runs through this main-looper handler, so view is read and used on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null before attachView and after detachView. Both loads call it directly before starting
     * their thread, so a view must be attached when a load begins.
     */
    private HotListView view;

    public void attachView(HotListView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /** The open market events: {status 0, data: [{id, menu, img, title, action_date}]}. */
    public void loadHotList() {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    // Any exception leaves reply null, which the posted code reports as
                    // onRequestError.
                    reply = ApiClient.send(new ActivityListRequest("-1", "1", null));
                } catch (Exception e) {
                    Log.d("myasus", "<HotListPresenter><loadHotList> " + e);
                }
                final JSONObject result = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        // data is read before the branches, so a reply with status 0 but no "data"
                        // array is still treated as a failure.
                        JSONArray data = result == null ? null : result.optJSONArray("data");
                        // Outcomes, traced: an exception gives a null result, which calls
                        // onRequestError. {"status":0,"data":[...]} gives the item list.
                        // {"status":1}, a missing status (default -1) or a non-array "data" calls
                        // onRequestFailed.
                        if (result == null) {
                            view.onRequestError();
                        } else if (result.optInt("status", -1) != 0 || data == null) {
                            view.onRequestFailed();
                        } else {
                            ArrayList<HotItem> items = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                // Each entry becomes one HotItem, in server order. An entry that
                                // is not a JSON object is passed as null.
                                items.add(new HotItem(data.optJSONObject(i)));
                            }
                            view.onHotListLoaded(items);
                        }
                    }
                });
            }
        }).start();
    }

    /** The server's {status, data}: status 0 and data the event as JSON text, else a refusal. */
    public void loadEventDetail(final String eventId) {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MarketEvent event = null;
                // Set only for a reply whose status is non-zero or missing. An exception leaves
                // event null and failed false, and the posted code reports that as an error.
                boolean failed = false;
                try {
                    JSONObject reply = ApiClient.send(new MarketEventDetailRequest(eventId));
                    if (reply.optInt("status", -1) == 0) {
                        // "data" carries the event as JSON text, so it is parsed a second time.
                        // Text that is not valid JSON throws into the catch and is reported as an
                        // error, not a refusal.
                        JSONObject data = new JSONObject(reply.getString("data"));
                        event = new MarketEvent();
                        // The requested id is kept as activityId. Any field missing from data
                        // becomes "" through optString.
                        event.activityId = eventId;
                        event.menuType = data.optString("menu");
                        event.url = data.optString("link");
                        event.htmlHead = data.optString("info");
                        event.htmlBody = data.optString("content");
                    } else {
                        failed = true;
                    }
                } catch (Exception e) {
                    Log.d("myasus", "<HotListPresenter><loadEventDetail> " + e);
                }
                final MarketEvent result = event;
                final boolean refused = failed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        // A result takes priority; a refusal comes next; anything else is an
                        // error.
                        if (result != null) {
                            view.onEventDetailLoaded(result);
                        } else if (refused) {
                            view.onDetailRequestFailed();
                        } else {
                            view.onDetailRequestError();
                        }
                    }
                });
            }
        }).start();
    }
}
