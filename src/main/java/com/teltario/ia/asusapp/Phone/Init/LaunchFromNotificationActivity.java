/*
 * Entry screen opened from a notification: it keeps the stored language and runs InitManager's
 * logged-in flow for a signed-in user, else the default flow.
 */
package com.teltario.ia.asusapp.Phone.Init;

import core.base.app.api.member.LoginState;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.Phone.Home.HomeActivity;

public class LaunchFromNotificationActivity
        extends BaseInitActivity {
  @Override
  protected void applyLanguage() {
    AppSettings.setLanguage(AppSettings.getLanguage());
  }
  
  @Override
  protected void openNextScreen() {
      if (LoginState.isLoggedIn()) {
          initManager.startLoggedInFlow();
      } else {
          initManager.startDefaultFlow();
      }
  }
  
  @Override
  public void openHome() {
    // Home and message-detail exits log the same event, open HomeActivity and close this screen.
    AnalyticsTracker.logEvent("Notification_detail_clicked_Notification", "Notification/MessageDetail");
    HomeActivity.start(this);
    finish();
  }
  
  @Override
  public void openMessageDetail() {
    AnalyticsTracker.logEvent("Notification_detail_clicked_Notification", "Notification/MessageDetail");
    // The sender comes from the intent's "Sender" extra, which is null when absent.
    HomeActivity.startMsgDetail(this, getIntent().getStringExtra("Sender"));
    finish();
  }
  
  @Override
  public void openWelcome() {
      // Restarts the default flow instead of the base class's country or tutorial screens.
      initManager.startDefaultFlow();
  }
}
