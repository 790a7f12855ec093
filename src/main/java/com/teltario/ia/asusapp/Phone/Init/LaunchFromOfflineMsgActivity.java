package com.teltario.ia.asusapp.Phone.Init;

import com.teltario.ia.asusapp.Phone.Home.HomeActivity;

/**
 * Used for forwarding an Offline Message from notifications.
 */
public class LaunchFromOfflineMsgActivity extends LaunchFromNotificationActivity {

    /**
     * Both methods finish this forwarding activity right after starting home, so it does not
     * remain in the back stack.
     */
    @Override
    public void openHome() {
        HomeActivity.start(LaunchFromOfflineMsgActivity.this);
        finish();
    }

    public void launchHomeScreen() {
        HomeActivity.start(LaunchFromOfflineMsgActivity.this);
        finish();
    }

}
