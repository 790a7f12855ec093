/*
 * Fetches the badge page in one request for the device's current language, then splits the reply
 * into its cards, customTag and lang objects for a MemberCardView. attachView must come before
 * loadCardData, which shows the loading view at once. A reply that arrives after detachView is
 * dropped.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.RogDesc;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.member.RogCardsRequest;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.MemberCardRequests;

import java.util.Locale;

/**
 * Loads the badge page's cards, the member's tags and the page texts.
 */
public class RogDescPresenter {
    private MemberCardView view;

    public void attachView(MemberCardView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void loadCardData() {
        view.showLoadingView();
        new MemberCardRequests() {
            @Override
            protected JsonObject load() throws Exception {
                // getLanguage gives the bare language code, such as "en", without a country, so
                // regional variants send the same request.
                return ApiClient.getJson(new RogCardsRequest(Locale.getDefault().getLanguage()));
            }

            @Override
            protected void onLoaded(JsonObject reply) {
                if (view != null) {
                    view.dismissLoadingView();
                    view.bindCardData(reply.getAsJsonObject("cards"), reply.getAsJsonObject("customTag"), reply.getAsJsonObject("lang"));
                }
            }

            @Override
            protected void onFailed(Exception error) {
                if (view != null) {
                    view.dismissLoadingView();
                    // Every failure, whatever its cause, is shown as no network.
                    view.showNoNetwork();
                }
            }
        }.execute();
    }
}
