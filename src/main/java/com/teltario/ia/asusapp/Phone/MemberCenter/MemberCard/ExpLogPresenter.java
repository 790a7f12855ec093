/*
 * Runs each call in its own MemberCardRequests task and reports to an ExpLogContract screen.
 * loadExpLog shows the loading view and fetches the card together with history page 1, while
 * loadPage fetches one later page alone. attachView must come before loadExpLog, which calls the
 * view at once. A result that arrives after detachView is dropped.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import com.google.gson.JsonObject;
import com.teltario.api.member.ExpLogRequest;

/**
 * Loads the member card with the first page of the experience history, then later pages.
 */
public class ExpLogPresenter {
    private ExpLogContract view;

    public void attachView(ExpLogContract view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void loadExpLog() {
        view.showLoadingView();
        // Any failure of either the card request or the page request ends in onAuthFailed; no
        // session check is made here.
        new MemberCardRequests() {
            @Override
            protected JsonObject load() throws Exception {
                return cardWithPage(new ExpLogRequest(1), "expLogList");
            }

            @Override
            protected void onLoaded(JsonObject reply) {
                // The null check covers a screen that was detached while the request ran.
                if (view != null) {
                    view.dismissLoadingView();
                    view.showMemberInfo(reply);
                }
            }

            @Override
            protected void onFailed(Exception error) {
                if (view != null) {
                    view.dismissLoadingView();
                    view.onAuthFailed();
                }
            }
        }.execute();
    }

    /**
     * Shows no loading view. A failure only reaches onLoadError, so the screen keeps the rows it
     * already has; page 1 is the one loadExpLog fetched.
     */
    public void loadPage(final int page) {
        new MemberCardRequests() {
            @Override
            protected JsonObject load() throws Exception {
                return page(new ExpLogRequest(page), "expLogList");
            }

            @Override
            protected void onLoaded(JsonObject reply) {
                if (view != null) {
                    view.onExpLogLoaded(reply);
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
