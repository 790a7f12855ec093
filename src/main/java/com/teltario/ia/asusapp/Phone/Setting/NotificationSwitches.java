package com.teltario.ia.asusapp.Phone.Setting;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.app.NotificationManagerCompat;

import com.teltario.asusapi_lib.PushNotification.PushNotificationManager;
import com.teltario.ia.asusapp.R;

import core.base.app.api.member.LoginState;

/**
 * The settings screen's two switches: member messages and notifications. Taps go to the screen.
 */
public class NotificationSwitches {
    public CompoundButton memberSwitch;
    public CompoundButton notificationSwitch;
    private Activity activity;

    public void bind(Activity activity) {
        this.activity = activity;
    }

    public void findViews() {
        memberSwitch = (CompoundButton) activity.findViewById(R.id.member_notification_switch);
        notificationSwitch = (CompoundButton) activity.findViewById(R.id.notification_switch);
        memberSwitch.setOnClickListener((View.OnClickListener) activity);
        notificationSwitch.setOnClickListener((View.OnClickListener) activity);
    }

    public void unbind() {
        activity = null;
    }

    /** The notifications switch can be used only while the system lets the app notify. */
    public void refresh() {
        boolean allowed = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        notificationSwitch.setEnabled(allowed);
        notificationSwitch.setChecked(allowed && PushNotificationManager.getInstance(activity).isEnabled());
    }

    /** After a login or logout: the member switch follows the login. */
    public void onLoginChanged() {
        boolean loggedIn = LoginState.isLoggedIn();
        memberSwitch.setEnabled(loggedIn);
        memberSwitch.setChecked(loggedIn && PushNotificationManager.getInstance(activity).isMemberEnabled());
    }
}
