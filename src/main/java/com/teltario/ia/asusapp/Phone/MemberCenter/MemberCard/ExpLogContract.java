package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import com.google.gson.JsonObject;

/**
 * The experience history screen as ExpLogPresenter drives it.
 */
public interface ExpLogContract {
    void onAuthFailed();

    void showLoadingView();

    void dismissLoadingView();

    /** A later page could not be loaded. */
    void onLoadError();

    /** The member card with page 1 of the history under "expLogList". */
    void showMemberInfo(JsonObject memberObject);

    /** A later page under "expLogList". */
    void onExpLogLoaded(JsonObject expLogJList);
}
