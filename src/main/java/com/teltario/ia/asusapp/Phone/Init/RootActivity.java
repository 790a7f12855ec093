package com.teltario.ia.asusapp.Phone.Init;

import android.os.Bundle;
import android.support.v7.a.d;

import com.teltario.ia.asusapp.UIComponent.Logger;
import com.teltario.ia.asusapp.UIComponent.UiHelper;

public class RootActivity extends d {
  private final String tag = RootActivity.class.getSimpleName();

  protected void onCreate(Bundle paramBundle) {
    Logger.log("RootActivity", "onCreate", Logger.LogDirection.In);
    super.onCreate(paramBundle);
    // Runs after super.onCreate, so UiHelper works on an activity the framework has already
    // initialised.
    new UiHelper(this).setup();
    Logger.log("RootActivity", "onCreate", Logger.LogDirection.Out);
  }
}
