/*
 * Each public method shows the loading view, makes its requests in order on a new thread and keeps
 * a single success flag. It then posts the outcome to the ProfileView through the main-thread
 * Handler, skipping it when the view is detached. loadProfile passes on the profile as key-value
 * items plus education and profession options tagged by type, which ProfileHelper.setData splits
 * apart again.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProfile;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.api.ApiClient;
import com.teltario.api.member.ProfileRequest;
import com.teltario.api.model.EducationItem;
import com.teltario.api.model.EducationListRequest;
import com.teltario.api.model.GetTicketRequest;
import com.teltario.api.model.ProfessionItem;
import com.teltario.api.model.ProfessionListRequest;
import com.teltario.api.model.UpdateProfileRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import core.base.app.api.model.ProfileItem;
import core.base.app.api.model.ProfileOption;

/**
 * Loads the member's profile with its option lists, and saves a changed profile: the update,
 * a new ticket, then the session's profile read again.
 */
public class ProfilePresenter {
    /**
     * Posts to the main looper so view callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProfileView view;

    public void attachView(ProfileView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void loadProfile() {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ProfileItem> items = new ArrayList<ProfileItem>();
                final ArrayList<ProfileOption> options = new ArrayList<ProfileOption>();
                // Set only after all three requests succeed; any exception discards the partly
                // built lists and reports failure.
                boolean loaded = false;
                try {
                    JSONObject profile = ApiClient.send(new ProfileRequest());
                    // Every key of the reply becomes one item, with its value taken as a string
                    // through optString.
                    for (Iterator<String> keys = profile.keys(); keys.hasNext();) {
                        String key = keys.next();
                        items.add(new ProfileItem(key, profile.optString(key)));
                    }
                    for (Object item : ApiClient.fetchList(new EducationListRequest())) {
                        // The type strings must stay education and profession, because
                        // ProfileHelper sorts options by the first of them.
                        options.add(new ProfileOption("education", ((EducationItem) item).id, ((EducationItem) item).name));
                    }
                    for (Object item : ApiClient.fetchList(new ProfessionListRequest())) {
                        options.add(new ProfileOption("profession", ((ProfessionItem) item).id, ((ProfessionItem) item).name));
                    }
                    loaded = true;
                } catch (Exception e) {
                    Log.d("myasus", "<ProfilePresenter><loadProfile> " + e);
                }
                final boolean ok = loaded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        if (ok) {
                            view.onProfileLoaded(items, options);
                        } else {
                            // A failed load also closes the screen, so the form is never left
                            // showing without data.
                            view.onRequestFailed();
                            view.closeScreen();
                        }
                    }
                });
            }
        }).start();
    }

    public void modifyProfile(final JSONObject profile) {
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // True only when the update, the ticket fetch and the session refresh all succeed.
                // A failure after the update was sent still reports onModifyFailed.
                boolean saved = false;
                try {
                    ApiClient.send(new UpdateProfileRequest(profile));
                    String ticket = ApiClient.fetchString(new GetTicketRequest());
                    // The same new ticket goes into both loginData and ssoData before the session
                    // is refreshed.
                    MyGlobalVars.loginData.put("Ticket", ticket);
                    MyGlobalVars.ssoData.put("Ticket", ticket);
                    LoginManager.getInstance().refreshSession();
                    saved = true;
                } catch (Exception e) {
                    Log.d("myasus", "<ProfilePresenter><modifyProfile> " + e);
                }
                final boolean ok = saved;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        if (ok) {
                            view.onModifySuccess();
                        } else {
                            view.onModifyFailed();
                        }
                    }
                });
            }
        }).start();
    }
}
