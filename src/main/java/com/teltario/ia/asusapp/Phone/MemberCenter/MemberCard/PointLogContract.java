package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The points screen as PointLogPresenter drives it.
 */
public interface PointLogContract {
    /** A later page under "pointLogList". */
    void onPointLogLoaded(JsonObject pointLogJObj);

    /** The member card with page 1 under "pointLogList", and the point events. */
    void showPointInfo(JsonObject memberJobj, JsonArray pointEventList);

    void onAuthFailed();

    void onSessionFailed();

    void showLoadingView();

    void dismissLoadingView();

    void onLoadError();
}
