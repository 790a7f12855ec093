package com.teltario.ia.asusapp.Phone.Setting;

/**
 * The settings screen as SettingPresenter drives it.
 */
public interface SettingView {
    /** The member-messages switch shows this state and can be used. */
    void setMemberNotification(boolean isChecked);

    /** Logged out: no member messages to switch. */
    void disableMemberSwitch();

    void setNotificationChecked(boolean state);

    void setNotificationEnabled(boolean state);

    /** The system has the app's notifications off: the switch cannot help. */
    void disableNotification();

    /** The notifications switch shows this state and can be used. */
    void setNotificationSwitch(boolean isChecked);

    void onLogoutSuccess();

    /** The member-messages change failed: back to this state, with an error. */
    void onMemberNotificationSet(boolean isSuccess);

    /** The notifications change failed: back to this state, with an error. */
    void onNotificationSet(boolean isSuccess);

    /** Logout failed. */
    void showMessage();

    void showLoadingView();

    void dismissLoadingView();
}
