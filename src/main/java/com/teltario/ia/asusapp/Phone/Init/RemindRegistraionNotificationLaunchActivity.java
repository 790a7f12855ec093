/*
 * Entry screen for a registration-reminder notification: signed-in users take InitManager's
 * logged-in flow, others the default flow, and each exit opens HomeActivity and closes this
 * screen.
 */
package com.teltario.ia.asusapp.Phone.Init;

import core.base.app.api.member.LoginState;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.Phone.Home.HomeActivity;

public class RemindRegistraionNotificationLaunchActivity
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
    HomeActivity.start(this);
    finish();
  }
  
  @Override
  public void openMessageDetail() {
    // The message-detail exit starts home through its registration-reminder entry point.
    HomeActivity.startFromRegistrationReminder(this);
    finish();
  }
  
  @Override
  public void openWelcome() {
      initManager.startDefaultFlow();
  }
}
