/*
 * A thin profile-editing screen. ProfileHelper builds and holds the form, and ProfilePresenter
 * loads and saves the profile and calls back through ProfileView. Both are attached in onCreate
 * before setContentView, because installing the layout calls onContentChanged, which asks
 * ProfileHelper to build its views. They are detached in the reverse order in onDestroy.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProfile;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.model.ProfileItem;
import core.base.app.api.model.ProfileOption;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;

import java.util.ArrayList;

public class MyProfileActivity extends BaseAppbarActivity implements ProfileView {
    private final String TAG = "MyProfileActivity";

    private ProfileHelper profileHelper = new ProfileHelper();
    private ProfilePresenter profilePresenter = new ProfilePresenter();

    public static void start(FragmentActivity activity) {
        Intent i = new Intent(activity, MyProfileActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
    }

    @Override
    protected int getTitleResId() {
        return R.string.pc_modify;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onContentChanged() {
        // Runs when setContentView installs the layout, which is why attachView must be called on
        // the helper first.
        profileHelper.initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileHelper.attachView(this);
        profilePresenter.attachView(this);
        setContentView(R.layout.myprofile_activity);
    }

    @Override
    protected void onDestroy() {
        profilePresenter.detachView();
        profileHelper.detachView();
        super.onDestroy();
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }

    public void reloadProfile() {
        // Starts a fresh load. The presenter's result comes back through onProfileLoaded or
        // onRequestFailed.
        profilePresenter.loadProfile();
    }

    public void saveProfile() {
        // Sends the helper's edited values to the presenter. The outcome returns through
        // onModifySuccess or onModifyFailed.
        profilePresenter.modifyProfile(profileHelper.getModifiedData());
    }

    @Override
    public void onProfileLoaded(ArrayList<ProfileItem> items, ArrayList<ProfileOption> options) {
        // Hands both lists to the helper, which fills the form with them.
        profileHelper.setData(items, options);
    }

    @Override
    public void onRequestFailed() {
        DialogUtil.showNetworkError(this);
    }

    @Override
    public void onModifySuccess() {
        DialogUtil.showMessage(this, R.string.setting_success);
        LogTool.i(TAG,"onModifySuccess","renew menber data");
        // After saving, restarts HomeActivity with "login_status_changed" and then closes this
        // screen.
        HomeActivity.start(this, "login_status_changed");
        closeScreen();
    }

    @Override
    public void onModifyFailed() {
        // Leaves the screen open so the edits can be retried.
        DialogUtil.showMessage(this, R.string.setting_fail);
    }

    @Override
    public void closeScreen() {
        finish();
    }
}
