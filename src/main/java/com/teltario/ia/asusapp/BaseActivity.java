/*
 * Base for the app's screens. It wraps each screen's context in the locale from getLocale, and
 * fades in and out through startActivity, startActivityForResult and finish. onCreate builds the
 * shared helpers: a loading component exposed under two names, a loading dialog and a back-press
 * handler. Subclasses must call super.onCreate before using componentManager, loadingView,
 * progressDialog or activity, since these are null until then. On resume the screen registers
 * itself as LoadingProgressDialog's front activity, and on pause it hides the keyboard.
 */
package com.teltario.ia.asusapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.Component.ActivityComponent;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.Phone.Init.handler.BackPressHandler;
import com.teltario.ia.asusapp.util.KeyboardHelper;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    private final String tag = "BaseActivity";
    private MyApplication application;
    protected Activity activity;
    /** The same screen, under the name the B-generation screens use. */
    protected Activity context;
    private BackPressHandler phoneInit;

    protected ActivityComponent componentManager;
    /** The loading indicator as the sign-in and support screens name it: the same componentManager. */
    protected ActivityComponent loadingView;
    /** The screen's own loading dialog, for the screens that show and dismiss it themselves. */
    protected LoadingProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context baseContext) {
        LogTool.trace(tag, "attachBaseContext", LogTool.InAndOut.In);
        LogTool.info(tag, "attachBaseContext", "CLASS: " + baseContext.toString());
        // This runs before onCreate, so a subclass's getLocale is called here before any of its
        // onCreate fields are set and must not depend on them.
        super.attachBaseContext(AppSettings.wrapContext(baseContext, getLocale()));

        // Older platforms also need the resources' configuration forced to the app locale
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Configuration configuration = new Configuration(getResources().getConfiguration());
            Locale systemLocale;
            // Configuration.getLocales exists only from N onward; earlier versions read the locale
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                systemLocale = configuration.getLocales().get(0);
            } else {
                systemLocale = configuration.locale;
            }

            // The configuration is rewritten only when AppSettings.isSameLocale reports the two
            // locales differ.
            if (!AppSettings.isSameLocale(getLocale(), systemLocale)) {
                configuration.setLocale(getLocale());
                getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
            }
        }

        LogTool.trace(tag, "attachBaseContext", LogTool.InAndOut.Out);
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow finish or startActivity directly to replace the
        // default animation, hence the order in these three overrides.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public MyApplication getAppInstance() {
        return this.application;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;
        this.context = this;
        application = (MyApplication) getApplication();
        phoneInit = new BackPressHandler(this);
        componentManager = new ActivityComponent(this);
        loadingView = componentManager;
        progressDialog = new LoadingProgressDialog(this);
    }

    @Override
    protected void onPause() {
        KeyboardHelper.hideKeyboard(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoadingProgressDialog.setFrontActivity(this);
    }

    protected Activity getActivity() {
        return this.activity;
    }

    protected Locale getLocale() {
        return AppSettings.getAppLocale();
    }

    /**
     * Returns false for null or empty results, as when a permission request is cancelled;
     * otherwise it returns true only if every entry is PERMISSION_GRANTED.
     */
    protected boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Hands the back press to the BackPressHandler made in onCreate, so it needs onCreate to have
     * run.
     */
    protected void initPhoneInit()
    {
        phoneInit.handleBackPress();
    }

    /** The screen's toolbar becomes its action bar; its navigation button acts as Back. */
    protected void setToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // setSupportActionBar has just installed the toolbar, so the action bar is present
            // here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    private LinearLayout searchLayout;

    /** The screen's search bar: hidden until openSearch shows it. */
    protected void addSearchLayout(LinearLayout layout) {
        searchLayout = layout;
        layout.setVisibility(View.GONE);
    }

    protected void openSearch() {
        // Does nothing until addSearchLayout has been called.
        if (searchLayout != null) {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a new helper; it keeps no state and only reads the current action bar.
     */
    protected ToolbarHelper getActionBarHelper() {
        return new ToolbarHelper();
    }

    /**
     * Delegates to getActionBarHelper, so overriding that one changes both.
     */
    protected ToolbarHelper getToolbarHelper() {
        return getActionBarHelper();
    }

    /** Sets the title of the screen's action bar. */
    public class ToolbarHelper {
        public void setTitle(int title) {
            // No-op when the screen has no action bar, for example before setToolbar.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        }

        public void setTitle(CharSequence title) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        }
    }

}
