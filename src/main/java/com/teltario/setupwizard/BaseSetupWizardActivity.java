/*
 * Base for setup-wizard screens. It picks a theme from the launch intent and the system night
 * mode, then builds helpers that use that theme. The order in onCreate is detectDeviceType,
 * applyThemeForDeviceType, setTheme, and only then super.onCreate, so the theme is in place before
 * any view exists. Subclasses end a step either with finishWithResult for the screen that started
 * them, or with sendSetupResult, which passes the wizard's extras on to its next action.
 */
package com.teltario.setupwizard;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.Component.ActivityComponent;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;

import java.util.Locale;

public abstract class BaseSetupWizardActivity extends AppCompatActivity {

    private final String logTag;
    protected static boolean wizardStarted;
    protected ActivityComponent componentHelper;
    protected Activity activity;
    protected Locale locale;
    protected SetupTheme theme;
    /**
     * Static, so the code chosen by the most recent onCreate is the one every wizard screen in the
     * process sees.
     */
    protected static int deviceType;
    /** The platform version the steps branch on. */
    protected int sdkInt = Build.VERSION.SDK_INT;
    /** Whether the steps follow the sensor: the first step reads it from its intent for those after it. */
    protected static boolean rotatable;
    protected LoadingProgressDialog progressDialog;

    public BaseSetupWizardActivity() {
        logTag = BaseSetupWizardActivity.class.getSimpleName();
        locale = null;
    }

    private void initDeviceType() {
        deviceType = detectDeviceType();
        applyThemeForDeviceType(deviceType);
        LogTool.debug("DEVICE_TYPE", "" + deviceType);
    }

    /**
     * Codes are 0 standard, 1 night, 2 the GO theme, and 3 night for the listed models.
     * detectDeviceType returns only these four codes, so every call sets theme.
     */
    private void applyThemeForDeviceType(int deviceType) {
        switch(deviceType) {
            case 0:
                theme = SetupTheme.standard();
                break;
            case 1:
                theme = SetupTheme.night();
                break;
            case 2:
                theme = SetupTheme.go();
                break;
            case 3:
                theme = SetupTheme.nightForModel();
                break;
        }
    }

    private boolean isI002DDevice() {
    	return Build.MODEL.contains("ASUS_I002D");
    }

    private boolean isSpecialModelDevice() {
        String model = Build.MODEL;
        // These are substring matches, so "ASUS_I006D" already covers "ASUS_I006DA".
        return model.contains("ZS590KS") ||
                model.contains("ASUS_I006D") ||
                model.contains("ASUS_I006DA") ||
                model.contains("ZS672KS") ||
                model.contains("ASUS_I004D");
    }

    /**
     * Checks run in order. A true GO extra wins and gives 2. Otherwise night mode "yes" gives 3 on
     * the listed models and 1 elsewhere, while night off, auto, or an exception give 0. Example: a
     * ZS672KS in night mode with no GO extra yields 3.
     */
    private int detectDeviceType() {
    	LogTool.debug("Build.MODEL", "" + Build.MODEL);
        boolean isWizardManagerTheme = (getIntent() != null) && getIntent().getBooleanExtra("GO", false);
        if(isWizardManagerTheme)
        	return 2;
        try {
            UiModeManager uiModeManage = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            int nightMode = uiModeManage.getNightMode();
            return nightMode == UiModeManager.MODE_NIGHT_YES ?
                    ((isI002DDevice() || isSpecialModelDevice()) ? 3 : 1) :
                    0;
        } catch(Exception e) {}
	    return 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-back transition when the step is left with the back key.
        overridePendingTransition(R.anim.sud_slide_back_in, R.anim.sud_slide_back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        locale = AppSettings.getAppLocale();
        initDeviceType();
        setTheme(theme.themeResId);

        super.onCreate(savedInstanceState);
        activity = this;
        // The helper receives the same theme resource that setTheme applied above.
        componentHelper = new ActivityComponent(this, theme.themeResId);
        progressDialog = new LoadingProgressDialog(this);

        LogTool.trace(logTag, "onCreate", LogTool.InAndOut.Out);
    }

    /** Ends a step with its result code for the screen that started it. */
    protected void finishWithResult(int resultCode) {
        setResult(resultCode, new Intent());
        finish();
    }

    /**
     * Launches the wizard's NEXT action and copies wizardBundle, firstRun (false when absent),
     * scriptUri, actionId and theme from this step's intent, adding the result code. Unlike
     * finishWithResult, it does not finish this activity.
     */
    protected void sendSetupResult(int resultCode) {
        Intent in = getIntent();
        Intent out = new Intent("com.android.wizard.NEXT");
        Bundle wizardBundle = in.getBundleExtra("wizardBundle");
        out.putExtra("wizardBundle", wizardBundle);
        out.putExtra("firstRun", in.getBooleanExtra("firstRun", false));
        out.putExtra("scriptUri", in.getStringExtra("scriptUri"));
        out.putExtra("actionId", in.getStringExtra("actionId"));
        out.putExtra("com.android.setupwizard.ResultCode", resultCode);
        out.putExtra("theme", in.getStringExtra("theme"));
        startActivity(out);
    }

}
