package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.RogDesc;

import com.google.gson.JsonObject;

/**
 * The badge screen as RogDescPresenter drives it.
 */
public interface MemberCardView {
    void showLoadingView();

    void dismissLoadingView();

    void showNoNetwork();

    void bindCardData(JsonObject cards, JsonObject customTag, JsonObject lang);
}
