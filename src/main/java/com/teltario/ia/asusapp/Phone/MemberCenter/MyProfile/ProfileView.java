/*
 * Callbacks that ProfilePresenter makes on the main thread: loading state, the loaded profile with
 * its options, a failed load followed by closeScreen, and save results.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProfile;

import java.util.ArrayList;

import core.base.app.api.model.ProfileItem;
import core.base.app.api.model.ProfileOption;

/**
 * The profile screen as ProfilePresenter drives it.
 */
public interface ProfileView {
    void showLoadingView();

    void dismissLoadingView();

    void onProfileLoaded(ArrayList<ProfileItem> items, ArrayList<ProfileOption> options);

    void onRequestFailed();

    void onModifySuccess();

    void onModifyFailed();

    void closeScreen();
}
