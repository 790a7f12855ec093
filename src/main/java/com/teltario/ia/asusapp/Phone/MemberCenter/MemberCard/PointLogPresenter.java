/*
 * Runs each call in its own MemberCardRequests task and reports to a PointLogContract screen.
 * loadPointInfo gathers the card, history page 1 and the point events in a single background task,
 * while loadPage fetches one later history page alone. attachView must come before loadPointInfo,
 * which uses the view at once. Replies that arrive after detachView are dropped.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.member.PointEventsRequest;
import com.teltario.api.member.PointLogRequest;

/**
 * Loads the member's points with the first page of the point history and the point events,
 * then later history pages.
 */
public class PointLogPresenter {
    private PointLogContract view;

    public void attachView(PointLogContract view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void loadPointInfo() {
        view.showLoadingView();
        new MemberCardRequests() {
            @Override
            protected JsonObject load() throws Exception {
                // The three requests run one after another. If any of them throws, the whole load
                // fails and nothing is shown, even when the card had already arrived.
                JsonObject card = cardWithPage(new PointLogRequest(1), "pointLogList");
                // Stored inside the card object so one JsonObject can carry every result through
                // onLoaded. The view then gets the events both inside the reply and as the second
                // argument.
                card.add("events", ApiClient.getJson(new PointEventsRequest()).get("list"));
                return card;
            }

            @Override
            protected void onLoaded(JsonObject reply) {
                if (view != null) {
                    view.dismissLoadingView();
                    view.showPointInfo(reply, reply.getAsJsonArray("events"));
                }
            }

            @Override
            protected void onFailed(Exception error) {
                if (view != null) {
                    view.dismissLoadingView();
                    // Only a 401 ApiException means a dropped session; any other failure goes to
                    // onAuthFailed.
                    if (isSessionError(error)) {
                        view.onSessionFailed();
                    } else {
                        view.onAuthFailed();
                    }
                }
            }
        }.execute();
    }

    /**
     * Unlike the first load, this shows no loading view, and any failure, a 401 included, is
     * reported only as onLoadError.
     */
    public void loadPage(final int page) {
        new MemberCardRequests() {
            @Override
            protected JsonObject load() throws Exception {
                return page(new PointLogRequest(page), "pointLogList");
            }

            @Override
            protected void onLoaded(JsonObject reply) {
                if (view != null) {
                    view.onPointLogLoaded(reply);
                }
            }

            @Override
            protected void onFailed(Exception error) {
                if (view != null) {
                    view.onLoadError();
                }
            }
        }.execute();
    }
}
