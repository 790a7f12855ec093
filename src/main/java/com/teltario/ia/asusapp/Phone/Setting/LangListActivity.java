/*
 * Shows the list of countries and locales with the current one selected, and applies a new locale
 * when a row is tapped. A tap runs SetLanguageTask, which applies the locale to push notifications
 * and to AppSettings, saves it, then fetches fresh settings for that country. When the task
 * finishes it marks the row, hides the loading indicator, logs the chosen country and language,
 * restarts Home with the change and closes this screen. pushManager is set in onCreate before any
 * tap can run the task.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;

import com.teltario.asusapi_lib.PushNotification.PushNotificationManager;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.teltario.ia.asusapp.util.ItemClickHelper;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.Locale;

public class LangListActivity extends BaseAppbarActivity {
    private final String tag = "LangListActivity";

    private CountryList countryList;
    private LangListAdapter adapter;
    private int selectedIndex;
    private PushNotificationManager pushManager;

    public LangListActivity() {
        countryList = new CountryList();
        adapter = new LangListAdapter();
    }

    /**
     * Carries the tapped row index; onPreExecute shows the loading indicator that onPostExecute
     * hides.
     */
    private class SetLanguageTask extends BackgroundTask<Void, Void> {
        private int position;

        public SetLanguageTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            componentManager.showLoading();
        }

        @Override
        protected Void doInBackground(Void param) {
            // The locale is applied in this order: push notifications, the in-memory setting, then
            // the saved setting.
            Locale locale = countryList.getLocale(position);
            pushManager.setLanguage(locale);
            AppSettings.setLocale(locale);
            AppSettings.saveLocale(locale);
            // A failed fetch is only logged, so the new locale stays saved and Home is still
            // restarted with it.
            try {
                // Home's tabs and links come from the config of the chosen country.
                AppSettings.fetchSettings();
            } catch (Exception e) {
                LogTool.logException(tag, "SetLanguageTask", e);
            }
            try {
                // Delays completion by 300 ms; an interruption only prints its stack trace and the
                // task still returns normally.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (adapter != null) {
                adapter.setSelected(position);
            }
            componentManager.hideLoading();
            // The analytics path is built from the country and language of the locale now in
            // effect, e.g. ".../Confirm/TW/zh"; it is skipped when no locale is set.
            if (AppSettings.getLocale() != null) {
                AnalyticsTracker.logEvent("Settings_country_clicked_button",
                        "Main/Setting/UserLocation/Confirm/" +
                        AppSettings.getLocale().getCountry() + "/" +
                        AppSettings.getLocale().getLanguage());
            }
            // Home is restarted with the change before this screen finishes, so closing it does
            // not return to stale content.
            HomeActivity.startLangChanged(LangListActivity.this);
            LangListActivity.this.finish();
        }
    }

    public static void start(BaseActivity activity) {
        Intent launchIntent = new Intent(activity, LangListActivity.class);
        activity.startActivity(launchIntent);
    }

    /**
     * Starts a new task for each call; repeated taps each run their own task.
     */
    private void setLanguage(int position) {
        final String methodTag = "setLang";
        LogTool.logMethod(tag, methodTag, LogTool.InAndOut.In);
        selectedIndex = position;
        SetLanguageTask setLanguageTask = new SetLanguageTask(position);
        setLanguageTask.execute();

        LogTool.logMethod(tag, methodTag, LogTool.InAndOut.Out);
    }

    @Override
    public void onContentChanged() {
        RecyclerView list = findViewById(R.id.rv);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        // Finds the row for the current locale so the list opens with it selected and scrolled
        // into view.
        int pos = countryList.indexOf(AppSettings.getLocale());
        adapter.setItems(countryList.getList());
        adapter.setSelected(pos);
        list.scrollToPosition(pos);

        // Row taps go through ItemClickHelper on the RecyclerView and pass the adapter position
        // straight to setLanguage.
        ItemClickHelper.addTo(list).setOnItemClickListener(
                new ItemClickHelper.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView parent, int position,
                                  View v) {
                        setLanguage(position);
                        LogTool.logInfo(tag, "onClick", " onItemClicked" + position);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.langlist_activity_layout);
        // Needed by SetLanguageTask, so it must be set before a row can be tapped; setContentView
        // above makes the list tappable only once this method returns.
        pushManager = PushNotificationManager.getInstance(getAppInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getTitleResId() {
        return R.string.setting_selectcountry_txt;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this,"Settings-Country");
    }
}
