/*
 * Lets the user pick a country and language during setup, applies the choice, then moves on to the
 * tutorial pages. onCreate reads the current locale before setContentView, so onContentChanged can
 * look it up in CountryList. If the locale is in the list, the spinner is filled and preselected,
 * and the submit button starts SetLanguageTask. If it is not, the task starts at once with the
 * current locale. The task saves and applies the locale and refetches settings, then broadcasts
 * the language change and calls startTutorialPage.
 */
package com.teltario.ia.asusapp.Phone.Tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.settings.AppSettings;

import com.teltario.asusapi_lib.PushNotification.PushNotificationManager;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Phone.Init.handler.BackPressHandler;
import com.teltario.ia.asusapp.Phone.Setting.CountryList;
import com.teltario.ia.asusapp.tasks.BackgroundTask;

import java.util.Locale;
import java.util.concurrent.Executors;

public class LangSettingActivity extends BaseActivity implements View.OnClickListener {
    private final String tag = "LangSettingActivity";
    /**
     * Maps spinner positions to locales and display names: indexOf gives a locale's position,
     * getNames fills the spinner, and getLocale turns a position back into a locale.
     */
    private CountryList countryList = new CountryList();
    private Spinner countrySpinner;
    /**
     * Set in onCreate and read both by onContentChanged and by a SetLanguageTask built without a
     * position.
     */
    private Locale currentLocale;
    private BackPressHandler backPressHandler;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LangSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    /**
     * The position is a spinner position and indexes CountryList. Each call creates its own
     * single-thread executor.
     */
    private void setLang(int position) {
        LogTool.trace(tag, "setLang", LogTool.InAndOut.In);

        new SetLanguageTask(position).execute(Executors.newSingleThreadExecutor());

        LogTool.trace(tag, "setLang", LogTool.InAndOut.Out);
    }

    private void startTutorialPage() {
        LogTool.trace(tag, "startTutorialPage", LogTool.InAndOut.In);

        // The tutorial opens only if it has not been shown yet and a session exists; otherwise
        // this screen stays open after the language is set.
        if (!TutorialPageActivity.hasShownTutorial()) {
            if (AppSettings.getSession() != null) {
                TutorialPageActivity.start(getActivity());
                // Finishing after starting the tutorial removes this screen from the back stack.
                finish();
            }
        }

        LogTool.trace(tag, "startTutorialPage", LogTool.InAndOut.Out);
    }

    @Override
    public void onBackPressed() {
        // When AppSettings asks for custom handling, BackPressHandler gets the press; otherwise
        // the default back behaviour runs.
        if (AppSettings.shouldHandleBack() == true) {
            backPressHandler.handleBackPress();
        }
        else {
            super.onBackPressed();
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            if (this.countrySpinner != null) {
                // The selected spinner position is passed on and later read as a CountryList index
                // by SetLanguageTask.
                setLang(this.countrySpinner.getSelectedItemPosition());
            }
        }
    }

    public void onContentChanged() {

        LogTool.trace(tag, "onContentChanged", LogTool.InAndOut.In);

        this.countrySpinner = ((Spinner) findViewById(R.id.country_spinner));
        Button submitButton = (Button) findViewById(R.id.submit);
        // -1 means the current locale is not one of the listed countries.
        int i = this.countryList.indexOf(this.currentLocale);

        if (i == -1) {
            // Locale not in the list: apply the current locale without asking
            new SetLanguageTask().execute(Executors.newSingleThreadExecutor());
        } else {
            // Preselection example: if the current locale is at index 3, the spinner opens on the
            // fourth name.
            ArrayAdapter<String> adapter = new ArrayAdapter(this, R.layout.spinner_layout, this.countryList.getNames());

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.countrySpinner.setAdapter(adapter);
            this.countrySpinner.setSelection(i);

            // The listener is attached only in this branch, so when the locale is not listed the
            // submit button has no handler.
            submitButton.setOnClickListener(this);
        }

        LogTool.trace(tag, "onContentChanged", LogTool.InAndOut.Out);
    }

    protected void onCreate(Bundle savedInstanceState) {

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);

        super.onCreate(savedInstanceState);
        // Must run before setContentView, because that call leads to onContentChanged, which reads
        // this field.
        this.currentLocale = AppSettings.getCurrentLocale();
        this.backPressHandler = new BackPressHandler(getActivity());
        setContentView(R.layout.tutorial_lang_setting);

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }

    /**
     * Applies a locale off the UI step and continues the flow afterwards. A position of -1 means
     * reapply currentLocale; any other value is a CountryList index.
     */
    private class SetLanguageTask extends BackgroundTask<Void, Locale> {
        private PushNotificationManager pushNotification;

        private int position;

        public SetLanguageTask() {
            this.position = -1;
            this.pushNotification = PushNotificationManager.getInstance(getAppInstance());
        }

        public SetLanguageTask(int position) {
            this.position = position;
            this.pushNotification = PushNotificationManager.getInstance(getAppInstance());
        }

        @Override
        protected void onPreExecute() {
            // The loading indicator stays up until onPostExecute hides it.
            componentManager.showLoading();
        }

        @Override
        protected Locale doInBackground(Void param) {
            Locale locale = null;

            if (this.position == -1) {
                locale = LangSettingActivity.this.currentLocale;
            } else {
                locale = LangSettingActivity.this.countryList.getLocale(position);
            }

            // The push service is given the new language before the locale is saved and applied
            // locally.
            this.pushNotification.setLanguage(locale);

            // Saving and applying come before fetchSettings, so the settings are fetched only
            // after the switch.
            AppSettings.saveLocale(locale);
            AppSettings.applyLocale(locale);
            try {
                // The config (the consent's age check, Home's tabs) is the chosen country's.
                AppSettings.fetchSettings();
            } catch (Exception e) {
                // A failed fetch is only logged; the locale stays saved and applied, and the flow
                // still continues.
                LogTool.logException(tag, "SetLanguageTask", e);
            }
            return locale;
        }

        @Override
        protected void onPostExecute(Locale result) {
            componentManager.hideLoading();

            if (LangSettingActivity.this.countrySpinner != null) {
                LangSettingActivity.this.countrySpinner.setSelection(this.position);
            }

            // Components listening locally for LANGUAGE_CHANGED_ACTION learn of the switch before
            // this screen may be finished.
            LocalBroadcastManager.getInstance(LangSettingActivity.this.getActivity()).sendBroadcast(new Intent(PushNotificationManager.LANGUAGE_CHANGED_ACTION));
            // This may start the tutorial and finish this activity.
            startTutorialPage();
        }
    }
}
