package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import android.util.Log;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.exception.ApiException;
import com.teltario.api.member.MembershipRequest;
import com.teltario.api.request.ApiRequest;
import com.teltario.ia.asusapp.tasks.BackgroundTask;

import core.base.app.api.member.LoginState;

/**
 * The member-card presenters' calls: one request (or the member card with a history page) off
 * the main thread, the reply or the failure back on it.
 */
public abstract class MemberCardRequests extends BackgroundTask<Void, Object> {
    /** The status of a dropped session. */
    static final int SESSION_EXPIRED = 401;

    protected abstract JsonObject load() throws Exception;

    protected abstract void onLoaded(JsonObject reply);

    protected abstract void onFailed(Exception error);

    public static boolean isSessionError(Exception error) {
        return error instanceof ApiException && ((ApiException) error).getStatusCode() == SESSION_EXPIRED;
    }

    /** The member card with one page of a history ({list:[...]}) under listKey. */
    static JsonObject cardWithPage(ApiRequest page, String listKey) throws Exception {
        JsonObject card = ApiClient.getMembership(new MembershipRequest(LoginState.getMemberId()));
        card.add(listKey, ApiClient.getJson(page).get("list"));
        return card;
    }

    static JsonObject page(ApiRequest page, String listKey) throws Exception {
        JsonObject reply = new JsonObject();
        reply.add(listKey, ApiClient.getJson(page).get("list"));
        return reply;
    }

    @Override
    protected Object doInBackground(Void param) {
        try {
            return load();
        } catch (Exception e) {
            Log.d("myasus", "<MemberCardRequests><doInBackground> " + e);
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof JsonObject) {
            onLoaded((JsonObject) result);
        } else {
            onFailed((Exception) result);
        }
    }
}
