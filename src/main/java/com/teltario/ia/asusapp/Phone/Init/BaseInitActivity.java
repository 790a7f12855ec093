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
import com.teltario.ia.asusapp.Phone.Tutorial.LangSettingActivity;
import com.teltario.ia.asusapp.Phone.Tutorial.TutorialPageActivity;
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
    /** The older start screens (a link, a notification) set their language in startInit. */
    protected void applyLanguage() {
    }

    /**
     * The older start screens' way on: InitManager chooses the welcome on a first run, else
     * openHome or openMessageDetail, which run the older flow.
     */
    protected void openNextScreen() {
        initManager.startDefaultFlow();
    }

    protected void onInitDone() {
    }

    // The older init API (HandleDeeplinkActivity, InitFromNotificationActivity): after the server
    // init the screen asks for the permissions it needs (setupViews), else it starts (startInit).
    protected void startInit() {
    }

    protected int getSavedLanguage() {
        return -1;
    }

    protected void setupViews() {
    }

    protected boolean needsPermission() {
        return false;
    }

    /** The older flow, after the server init and the first-run welcome. */
    private void startOlderInit() {
        if (needsPermission()) {
            setupViews();
        } else {
            startInit();
        }
    }

    @Override
    public void openHome() {
        startOlderInit();
    }

    @Override
    public void openMessageDetail() {
        startOlderInit();
    }

    /** First run: the country screen, else the tutorial (privacy policy follows it). */
    @Override
    public void openWelcome() {
        if (AppSettings.getLocale() == null) {
            LangSettingActivity.start(this);
        } else {
            TutorialPageActivity.start(this);
        }
        finish();
    }

    /** The start-up work is handed on: the loading view goes. */
    protected void finishInit() {
        dismissLoadingView();
        onInitDone();
    }

    /** The server's config and a session, read again (blocking; throws when the server fails). */
    protected void loadData() throws Exception {
        AppSettings.checkConnection();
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
  protected void attachBaseContext(Context newBase)
  {
    LogTool.traceMethod(this.tag, "attachBaseContext", InAndOut.In);
    super.attachBaseContext(newBase);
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
  protected void onCreate(Bundle savedInstanceState)
  {
    LogTool.traceMethod(this.tag, "onCreate", InAndOut.In);
    super.onCreate(savedInstanceState);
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
