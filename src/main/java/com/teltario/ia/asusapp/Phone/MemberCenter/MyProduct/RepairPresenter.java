/*
 * Each public load method follows one pattern. It may first show a loading state on the view, then
 * hands a Job to run, which does the network work on a new thread and fills a final result holder
 * declared in the method. A ViewStep then reads that holder on the main thread through the
 * Handler. The screen attaches and detaches the view, and results that arrive after detachView are
 * dropped. Calls are independent and may overlap, each with its own holder.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.exception.ServiceUnavailableException;
import com.teltario.api.request.ActivityListRequest;
import com.teltario.api.request.MarketEventDetailRequest;
import com.teltario.api.request.WarrantyInfoRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import common.base.app.data.model.HotItem;
import common.base.app.data.model.MarketEvent;
import core.base.app.api.repair.RepairRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads what the registered-product screen shows of a serial number: its last repair, the market
 * events it may join and its warranty, each on its own thread; results go to the ProductInfoView
 * on the main thread.
 */
public class RepairPresenter {
    /**
     * Bound to the main looper so every ViewStep runs on the UI thread, whichever thread finished
     * the work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProductInfoView view;

    public void attachView(ProductInfoView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /**
     * Network work that may throw; run catches any exception and passes it to the ViewStep as the
     * failure.
     */
    private interface Job {
        void run() throws Exception;
    }

    /** Runs the work off the main thread, then the result on it (when a view is still attached). */
    private void run(final Job work, final ViewStep done) {
        // A plain thread per call with no pool and no cancellation, so the work runs to its end
        // even when the view is gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    work.run();
                } catch (Exception e) {
                    Log.d("myasus", "<RepairPresenter><run> " + e);
                    error = e;
                }
                // Copied to a final local so the posted Runnable can capture it; null means the
                // work finished without throwing.
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the result is delivered, so a screen
                        // detached while the request ran gets no callback.
                        if (view != null) {
                            done.show(view, failure);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the main thread with the attached view. failure is null on success. Since the work
     * fills its holder as it goes, the holder may be partly filled when failure is set.
     */
    private interface ViewStep {
        void show(ProductInfoView view, Exception failure);
    }

    /**
     * Blocking call, made on the worker thread. It fetches a client token first, then turns each
     * row map of the repair item list into a RepairRecord, in the order the list gives them.
     * loadRepairStatus passes an empty caseNo and queryRepairStatus passes a real one.
     */
    private static ArrayList<RepairRecord> repairs(String sn, String caseNo) {
        ArrayList<RepairRecord> records = new ArrayList<>();
        String token = MyGlobalVars.Api.qryClientTokenQuery();
        for (HashMap<String, String> row : MyGlobalVars.Api.qryRMAItemList(token, sn, caseNo)) {
            records.add(new RepairRecord(row));
        }
        return records;
    }

    /** The latest repair of the serial number, or none. */
    public void loadRepairStatus(final String sn) {
        // Filled on the worker and read on the main thread only after the Handler post. A failed
        // query leaves it empty, which hides the detail just as no records would.
        final ArrayList<RepairRecord> found = new ArrayList<>();
        run(new Job() {
            public void run() {
                found.addAll(repairs(sn, ""));
            }
        }, new ViewStep() {
            public void show(ProductInfoView view, Exception failure) {
                if (found.isEmpty()) {
                    view.hideRepairDetail();
                } else {
                    // Shows only the first record's case number and status, so what appears
                    // depends on the order the service returns.
                    view.showCaseInfo(found.get(0).rmaNo, found.get(0).status);
                }
            }
        });
    }

    /** The repair records of a case, for the repair status screen. */
    public void queryRepairStatus(final String sn, final String caseNo) {
        final ArrayList<RepairRecord> found = new ArrayList<>();
        // Shown before the thread starts and dismissed in the ViewStep on success and failure
        // alike.
        view.showLoadingView();
        run(new Job() {
            public void run() {
                found.addAll(repairs(sn, caseNo));
            }
        }, new ViewStep() {
            public void show(ProductInfoView view, Exception failure) {
                view.dismissLoadingView();
                if (found.isEmpty()) {
                    // An error and an empty result both lead here; the view gets no separate
                    // failure signal.
                    view.showNoDataAndExit();
                } else {
                    view.openRepairStatus(found);
                }
            }
        });
    }

    /** The open market events this serial number may join. */
    public void loadEvents(final String sn) {
        final ArrayList<HotItem> found = new ArrayList<>();
        view.showEventLoading();
        run(new Job() {
            public void run() throws Exception {
                JSONObject reply = ApiClient.send(new ActivityListRequest("", "1", sn));
                // Rows are read only when status is 0. Any other status, or a missing one (optInt
                // gives -1), leaves rows null so the loop does nothing and the list stays empty.
                // For example, {status:0,data:[a,b]} gives two HotItems.
                JSONArray rows = reply.optInt("status", -1) == 0 ? reply.optJSONArray("data") : null;
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    found.add(new HotItem(rows.getJSONObject(i)));
                }
            }
        }, new ViewStep() {
            public void show(ProductInfoView view, Exception failure) {
                // The list area is shown first in every case, then filled with either the empty
                // state or the items.
                view.showEventList();
                if (found.isEmpty()) {
                    view.showEventEmpty();
                } else {
                    view.showHotItems(found);
                }
            }
        });
    }

    /** The warranty of the serial number: {sn, shipoutCountry, warrantyEndDate, hasWep, checkWarranty, contractList}. */
    public void loadWarrantyInfo(final String sn) {
        // One-slot array so the anonymous Job can set a value that the ViewStep later reads.
        final JsonObject[] found = new JsonObject[1];
        run(new Job() {
            public void run() throws Exception {
                found[0] = ApiClient.getJson(new WarrantyInfoRequest(sn));
            }
        }, new ViewStep() {
            public void show(ProductInfoView view, Exception failure) {
                // Only ServiceUnavailableException counts as no network. Any other exception, or a
                // null reply, falls through to no data.
                if (failure instanceof ServiceUnavailableException) {
                    view.showNoNetwork();
                } else if (found[0] == null) {
                    view.showNoData();
                } else {
                    view.showWepInfo(found[0]);
                }
            }
        });
    }

    /** The page of a market event, opened with this product. */
    public void fetchEventDetail(final String eventId) {
        final MarketEvent[] found = new MarketEvent[1];
        view.showLoadingView();
        run(new Job() {
            public void run() throws Exception {
                JSONObject reply = ApiClient.send(new MarketEventDetailRequest(eventId));
                // A non-zero status leaves found[0] null, which the ViewStep treats like a
                // failure.
                if (reply.optInt("status", -1) == 0) {
                    // data holds JSON as a string and is parsed a second time. A malformed value
                    // throws into run and also ends in showNoDataAndExit.
                    JSONObject data = new JSONObject(reply.getString("data"));
                    MarketEvent event = new MarketEvent();
                    // The id comes from the caller, not the reply. Because optString is used,
                    // missing menu, link, info and content become empty strings.
                    event.activityId = eventId;
                    event.menuType = data.optString("menu");
                    event.url = data.optString("link");
                    event.htmlHead = data.optString("info");
                    event.htmlBody = data.optString("content");
                    found[0] = event;
                }
            }
        }, new ViewStep() {
            public void show(ProductInfoView view, Exception failure) {
                view.dismissLoadingView();
                if (found[0] == null) {
                    view.showNoDataAndExit();
                } else {
                    view.openMarketEvent(found[0]);
                }
            }
        });
    }
}
