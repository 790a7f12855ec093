package com.teltario.ia.asusapp.Phone.Init;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.Component.ActivityComponent;
import com.teltario.ia.asusapp.ExitAppNoneUIActivity;
import com.teltario.ia.asusapp.MyApplication;
import com.teltario.ia.asusapp.Phone.Init.handler.BackPressHandler;
import com.teltario.ia.asusapp.Phone.Init.handler.ServerInitializer;
import com.teltario.ia.asusapp.R;

/**
 * Shared launcher flow. It shows a spinner and hands work to InitManager, while subclasses choose
 * the language and the next screen.
 */
public abstract class BaseInitActivity
        extends AppCompatActivity
        implements InitCallbacks {
  private BackPressHandler backPressHandler;
  protected Activity activity;
  protected ActivityComponent component;
  private final String tag = "BaseInitActivity";
  private ProgressBar progressBar;

    /**
     * 實際初始化小幫手
     */
    protected InitManager initManager = new InitManager();

    /**
     * 執行初始化
     */
    @Override
    public void initialize() {
        LogTool.traceMethod(tag, "Init", InAndOut.In);

        // Language is applied before the next screen opens, so that screen starts with it.
        applyLanguage();
        LogTool.logMethodMessage(tag, "Init", "LANG: " + AppSettings.getLanguage());
        openNextScreen();

        LogTool.traceMethod(tag, "Init", InAndOut.Out);
  }

  //自定義與流程
    protected abstract void applyLanguage();

    protected abstract void openNextScreen();

    protected void onInitDone() {
    }

    @Override
    public void runServerInit() {
        ServerInitializer serverInitializer = new ServerInitializer(this);
        serverInitializer.start();
    }

    @Override
    public void showServerFailDialog() {
        // Uses the activity field set in onCreate, so this must run after onCreate.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // Not cancelable: the only way out is OK, which exits the app.
        builder.setCancelable(false);
        builder.setMessage(R.string.server_return_fail);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The exit runs 200 ms after the tap, posted on the thread that handled the click.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ExitAppNoneUIActivity.start(BaseInitActivity.this);
                    }
                }, 200);
            }
        });
        builder.create().show();
    }

    @Override
  protected void attachBaseContext(Context paramContext)
  {
    LogTool.traceMethod(this.tag, "attachBaseContext", InAndOut.In);
    super.attachBaseContext(paramContext);
    LogTool.traceMethod(this.tag, "attachBaseContext", InAndOut.Out);
  }
  
  @Override
  public void dismissLoadingView()
  {
    // progressBar is set in onCreate; calling this earlier throws.
    this.progressBar.setVisibility(View.GONE);
  }
  
  @Override
  public MyApplication getAppInstance()
  {
    return (MyApplication)getApplication();
  }
  
  @Override
  public void onBackPressed()
  {
    // super is not called, so the default back action happens only if the handler does it.
    this.backPressHandler.handleBackPress();
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    LogTool.traceMethod(this.tag, "onCreate", InAndOut.In);
    super.onCreate(paramBundle);
      // Attached before start() below so callbacks reach this activity; paired with detach in
      // onDestroy.
      initManager.attach(this);
    this.activity = this;
    this.backPressHandler = new BackPressHandler(this);
    this.component = new ActivityComponent(this);
    setContentView(R.layout.myasus_init_layout);
    // Looked up before initManager.start() because the loading-view callbacks use it.
    this.progressBar = ((ProgressBar)findViewById(R.id.pb));
    this.progressBar.setVisibility(View.VISIBLE);

    initManager.start();
    LogTool.traceMethod(this.tag, "onCreate", InAndOut.Out);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
      initManager.detach();
  }
  
  @Override
  public void showLoadingView()
  {
    this.progressBar.setVisibility(View.VISIBLE);
  }
}
