/*
 * Base activity that logs entry and exit around the framework's onCreate, and in between has a
 * UiHelper built on this activity run its setup.
 */
package com.teltario.ia.asusapp.Phone.Init;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.UiHelper;

public class RootActivity extends AppCompatActivity {
  private final String tag = RootActivity.class.getSimpleName();

  protected void onCreate(Bundle savedInstanceState) {
    LogTool.log("RootActivity", "onCreate", LogTool.InAndOut.In);
    super.onCreate(savedInstanceState);
    new UiHelper(this).setup();
    LogTool.log("RootActivity", "onCreate", LogTool.InAndOut.Out);
  }
}
