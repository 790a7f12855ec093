/*
 * Runs one CardInfoRequest for the given cardCircleCode in a MemberCardRequests task and hands the
 * whole reply to a MemberCardDescContract view. attachView must come first, because loadCardInfo
 * shows the loading view at once. A reply or failure that arrives after detachView is dropped.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.member.CardInfoRequest;

/**
 * Loads the two cards of the member's next level step and what each of them gives.
 */
public class MemberCardDescPresenter {
    private MemberCardDescContract view;

    public void attachView(MemberCardDescContract view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void loadCardInfo(final String cardCircleCode) {
        view.showLoadingView();
        new MemberCardRequests() {
            @Override
            protected JsonObject load() throws Exception {
                return ApiClient.getJson(new CardInfoRequest(cardCircleCode));
            }

            @Override
            protected void onLoaded(JsonObject reply) {
                if (view != null) {
                    view.dismissLoadingView();
                    view.showCardInfo(reply);
                }
            }

            @Override
            protected void onFailed(Exception error) {
                if (view != null) {
                    view.dismissLoadingView();
                    // Only an ApiException with status 401 counts as a dropped session. Every
                    // other failure, network errors included, goes to onAuthFailed.
                    if (isSessionError(error)) {
                        view.onSessionFailed();
                    } else {
                        view.onAuthFailed();
                    }
                }
            }
        }.execute();
    }
}
