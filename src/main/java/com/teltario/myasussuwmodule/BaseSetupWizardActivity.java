/*
 * Base for setup-wizard screens. Before the superclass onCreate runs, it picks a device type from
 * intent extras, night mode and the device model, builds the matching DeviceHelper, and applies
 * that helper's theme, or the profile theme for type 4. deviceType is static, so each onCreate
 * overwrites it and subclasses read the latest value through BaseSetupWizardActivity.deviceType.
 * After creation it pads the decor view by the window insets. Subclasses move the wizard on with
 * sendWizardNext, which forwards the caller's wizard extras together with a result code.
 */
package com.teltario.myasussuwmodule;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import androidx.annotation.Nullable;

import java.util.Locale;

import core.base.app.settings.AppSettings;
import theme.ProfileThemes;
import device.DefaultDeviceHelper;
import device.DeviceHelper;
import device.PhoneDeviceHelper;
import device.ProfileDeviceHelper;
import device.TabletDeviceHelper;
import device.WatchDeviceHelper;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public abstract class BaseSetupWizardActivity extends AppCompatActivity {
    private final String tag = "BaseSetupWizardActivity";
    protected static boolean sFlag;
    protected LoadingProgressDialog loadingController;
    protected Activity activity;
    /**
     * Shared by all instances. Each onCreate overwrites it, and subclasses branch their layout
     * handling on it.
     */
    protected static int deviceType;
    protected DeviceHelper deviceHelper;
    /**
     * Captured from AppSettings at creation. Subclasses use it for language lookups and push
     * registration.
     */
    protected Locale oobeLocale = null;

    public BaseSetupWizardActivity() {
    }

    /**
     * Must run before setTheme in onCreate, because createDeviceHelper reads the static deviceType
     * assigned here.
     */
    private void detectDeviceType() {

        deviceType = resolveDeviceType();

        String modelNameStr = "Build.MODEL: " + Build.MODEL;
        LogTool.debug("MYASUSSUW", modelNameStr);

        deviceHelper = createDeviceHelper();
        LogTool.debug("DEVICE_TYPE", "" + deviceType);
    }

    /**
     * Maps 0 to the default helper, 1 to phone, 2 to tablet, 3 to profile and 4 to watch. Any
     * other value also gets the default helper, so deviceHelper is never null after
     * detectDeviceType.
     */
    private DeviceHelper createDeviceHelper() {
        switch (deviceType) {
            case 0:
                return new DefaultDeviceHelper();
            case 1:
                return new PhoneDeviceHelper();
            case 2:
                return new TabletDeviceHelper();
            case 3:
                return new ProfileDeviceHelper();
            case 4:
                return new WatchDeviceHelper();
            default:
                return new DefaultDeviceHelper();
        }
    }

    /**
     * Replaces the view's own padding with the insets of the selected type and returns the insets
     * unchanged.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insetPadding = windowInsets.getInsets(WindowInsetsCompat.Type.d());
        v.setPadding(insetPadding.left, insetPadding.top,
                insetPadding.right, insetPadding.bottom);
        return windowInsets;
    }

    /**
     * Uses substring matching on Build.MODEL, so any model string that contains one of these
     * identifiers counts.
     */
    private boolean isAi2Device() {
        return (Build.MODEL.contains("AI2201")
                || Build.MODEL.contains("AI2202")
                || Build.MODEL.contains("AI2203")
                || Build.MODEL.contains("AI2205")
                || Build.MODEL.contains("AI2301")
                || Build.MODEL.contains("ASUS_I005"))
                || Build.MODEL.contains("ZS673KS");
    }

    private boolean isAsusI002D() {
        return Build.MODEL.contains("ASUS_I002D");
    }

    /**
     * Uses the same substring matching as isAi2Device, over a separate list of identifiers.
     */
    private boolean isModelGroupB() {
        boolean bZS590KS = Build.MODEL.contains("ZS590KS");
        boolean bASUS_I006D = Build.MODEL.contains("ASUS_I006D");
        boolean bASUS_I006DA = Build.MODEL.contains("ASUS_I006DA");
        boolean bASUS_ZS672KS = Build.MODEL.contains("ZS672KS");
        boolean bASUS_I004D = Build.MODEL.contains("ASUS_I004D");

        return bZS590KS || bASUS_I006D || bASUS_I006DA || bASUS_ZS672KS || bASUS_I004D;
    }

    // Picks the device type from the intent extras, the user's night mode and the model.
    private int resolveDeviceType() {
        // Any exception thrown while reading the intent or the UI mode service falls through to
        // the default type 0.
        try {
            // The "device" extra is checked before "GO". Either extra returns before night mode is
            // read.
            if (getIntent() != null && getIntent().hasExtra("device")) {
                return 4;
            } else if (getIntent() != null && getIntent().getBooleanExtra("GO", false)) {
                return 2;
            } else {
                UiModeManager um = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                String stringNightMode = "" + um.getNightMode();
                LogTool.debug("UiModeManager.MODE_NIGHT", stringNightMode);

                // Only an explicit night-mode "yes" leads to a model-based type; other modes drop
                // to 0. For example, night mode on a model containing ASUS_I002D and none of the
                // other listed identifiers gives 3, and every other model gives 4.
                if (um.getNightMode() == UiModeManager.MODE_NIGHT_YES) {
                    boolean isAi2Device = isAi2Device();
                    boolean isAsusI002D = isAsusI002D();
                    boolean isModelGroupB = isModelGroupB();

                    if (isAi2Device || isModelGroupB) {
                        return 4;

                    } else if (isAsusI002D) {
                        return 3;

                    } else {
                        return 4;
                    }
                }
            }
        } catch (Exception e) {
            // pass
        }

        return 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom back animation replaces the default transition once the normal back handling
        // has run.
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }


    @Override
    protected void onCreate(@Nullable  Bundle savedInstanceState) {
        androidx.activity.j_2.a(this);

        oobeLocale = AppSettings.getLocale();

        // The device type and helper must exist here, because the theme has to be set before
        // super.onCreate for the views inflated later to use it.
        detectDeviceType();

        if(deviceType == 4){
            this.setTheme(ProfileThemes.themeId(this));
        }else {
            this.setTheme(deviceHelper.themeId());
        }
        super.onCreate(savedInstanceState);

        this.activity = this;
        // The loading dialog is created after super.onCreate and is shared by subclasses for their
        // progress display.
        this.loadingController = new LoadingProgressDialog(this);

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The listener is registered in onPostCreate, after the subclass onCreate has set its
        // content, and it covers the whole decor view.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, windowInsets) -> {
            return applyWindowInsets(v, windowInsets);
        });
    }

    /**
     * Starts the wizard's NEXT action, copying wizardBundle, firstRun, scriptUri, actionId and
     * theme from the intent that launched this screen and adding the given result code. If no
     * activity handles the action, the failure is only logged.
     */
    protected void sendWizardNext(int resultCode) {
        try {
            Intent intentRequster = getIntent();
            Intent intent = new Intent("com.android.wizard.NEXT");
            intent.putExtra("wizardBundle", intentRequster.getBundleExtra("wizardBundle"));
            intent.putExtra("firstRun", intentRequster.getBooleanExtra("firstRun", false));
            intent.putExtra("scriptUri", intentRequster.getStringExtra("scriptUri"));
            intent.putExtra("actionId", intentRequster.getStringExtra("actionId"));
            intent.putExtra("com.android.setupwizard.ResultCode", resultCode);
            intent.putExtra("theme", intentRequster.getStringExtra("theme"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
