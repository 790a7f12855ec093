package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import com.google.gson.JsonObject;

/**
 * The card upgrade screen as MemberCardDescPresenter drives it.
 */
public interface MemberCardDescContract {
    void onAuthFailed();

    void onSessionFailed();

    void showLoadingView();

    void dismissLoadingView();

    void showCardInfo(JsonObject cardInfo);
}
