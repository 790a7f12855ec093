/*
 * Shows the live-chat lobby: on each resume it fetches the skill list from the server, choosing
 * all skills or only those for the chosen language by an app flag, keeps only the available ones,
 * and shows them in a list or shows an out-of-service message. The language comes from the launch
 * intent's "livechatLang" extra, or the app locale if the extra is missing, and onNewIntent
 * refreshes it before onResume reloads. A tap needs a login; it then re-fetches the list in the
 * background and opens the chat room only if the tapped skill is still available. The skills field
 * holds the last full parsed list, and availableSkills holds the filtered subset that backs both
 * the adapter and the tap lookup.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.AppFlags;
import com.teltario.api.ApiClient;
import core.base.app.api.member.LoginState;
import core.base.app.api.skill.AllSkillsRequest;
import core.base.app.api.skill.ChannelSkillItem;
import core.base.app.api.skill.LanguageSkillRequest;
import core.base.app.settings.AppSettings;

import com.teltario.asusapi_lib.AsusApi.CustomException.NoDataException;
import com.teltario.asusapi_lib.AsusApi.CustomException.ResultCodeErrorException;
import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Conversation.LiveChatRoomActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.tasks.BackgroundTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

public class LiveChatLobbyActivity extends BaseAppbarActivity {
    private final String TAG = "LiveChatLobbyActivity";

    private ListView skillList;
    private TextView outOfServiceText;
    private RelativeLayout outOfServiceLayout;
    private RelativeLayout loadingLayout;
    /**
     * Replaced as a whole by each load task on the background thread, then read in onPostExecute
     * to filter it.
     */
    private ArrayList<ChannelSkillItem> skills = new ArrayList<>();
    /**
     * Taps read this list by position, so it must hold the same items, in the same order, as the
     * adapter shows.
     */
    private ArrayList<ChannelSkillItem> availableSkills = new ArrayList<>();
    private SkillAdapter skillAdapter = new SkillAdapter();

    /**
     * Nothing in this class assigns it after initialization; it is handed unchanged to the chat
     * room.
     */
    private String chatTopic = "";
    /**
     * Only a starting value; onCreate overwrites it from the launch intent.
     */
    private Locale language = AppSettings.getLocale();

    /**
     * Clears and refills availableSkills in place and keeps the input order. For example, three
     * skills of which only the second is available leave a one-item list and return true; an empty
     * input returns false.
     */
    private boolean filterAvailableSkills(ArrayList<ChannelSkillItem> allSkills) {
        availableSkills.clear();
        for (int i = 0; i < allSkills.size(); i++) {
            if (allSkills.get(i).isAvailable())
                availableSkills.add(allSkills.get(i));
        }
        return availableSkills.size() > 0;
    }

    @Override
    public void onContentChanged() {
        // Runs when setContentView installs the layout, so these views exist before onResume
        // starts a load task that touches them.
        skillList = findViewById(R.id.skill_lv);
        outOfServiceText = findViewById(R.id.out_of_service);
        outOfServiceLayout = findViewById(R.id.out_of_service_layout);
        loadingLayout = findViewById(R.id.loading_layout);

        skillList.setAdapter(skillAdapter);
        skillList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a login, no fetch happens and only the login prompt is shown.
                if (LoginState.isLoggedIn()) {
                    // The position indexes availableSkills, which is valid only while the adapter
                    // holds that same list.
                    ChannelSkillItem skillItem = availableSkills.get(position);
                    startOnlineChat(skillItem);
                }
                else {
                    RequestLogin_alert dialog = new RequestLogin_alert(getActivity());
                    dialog.show();
                }
            }
        });
    }

    private Locale readLanguageExtra(Intent intent) {
        // A missing extra casts to null, which falls back to the app locale below.
        Locale lang = (Locale)intent.getSerializableExtra("livechatLang");
        if (lang == null)
            lang = AppSettings.getLocale();
        return lang;
    }

    public static void launch(FragmentActivity callerActivity) {
        Intent intent = new Intent(callerActivity, LiveChatLobbyActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a lobby already on the stack is reused and receives
        // onNewIntent instead of a new instance being made.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Passes the app locale explicitly, so a reused lobby is reset to it even if an earlier
        // launch chose another language.
        intent.putExtra("livechatLang", AppSettings.getLocale());
        callerActivity.startActivity(intent);
    }

    /**
     * Like launch, but the caller chooses the chat language.
     */
    public static void launchWithLanguage(FragmentActivity callerActivity, Locale lang) {
        Intent intent = new Intent(callerActivity, LiveChatLobbyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("livechatLang", lang);
        callerActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.logMethod(TAG, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.livechatlobby_activity);

        // Read before onResume, which then loads the skills in this language.
        language = readLanguageExtra(getIntent());

        LogTool.logMethod(TAG, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused lobby takes the new launch's language; onResume then reloads the skills in it.
        setIntent(intent);
        language = readLanguageExtra(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.logMethod(TAG, "onCreateOptionsMenu", LogTool.InAndOut.In);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each array element must be a JSON object, or getAsJsonObject throws, which the calling task
     * catches as a failed load. An empty array gives an empty list.
     */
    private ArrayList<ChannelSkillItem> parseSkills(JsonArray skills) {
        LogTool.logMethod(TAG, "getSkillList", LogTool.InAndOut.In);
        ArrayList<ChannelSkillItem> skillInfoList = new ArrayList<>();

        for (int index = 0; index < skills.size(); index++) {
            JsonObject jSkill = skills.get(index).getAsJsonObject();
            skillInfoList.add(new ChannelSkillItem(jSkill));
        }
        return skillInfoList;
    }

    private void loadAllSkills() {
        LogTool.debug("Robin", "loadSkillApi");
        (new BackgroundTask<Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void idontcare) {
                try {
                    JsonObject result = ApiClient.getJson(new AllSkillsRequest());

                    // Gson returns null when "Skills" is absent, so parseSkills then throws on
                    // size() and the catch below turns the load into a failure.
                    JsonArray jSkillArray = result.getAsJsonArray("Skills");
                    skills = parseSkills(jSkillArray);
                    return true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    LogTool.logException(TAG, "loadSkillApi", e);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean loadedOK) {
                loadingLayout.setVisibility(View.GONE);
                LogTool.debug("Robin", "showSkillList: " + availableSkills.size());

                // There are three outcomes: a loaded list with an available skill shows the list;
                // a loaded list with none available shows the out-of-service text, formatted with
                // the live-chat title; a failed request shows the server-failure text.
                if(loadedOK) {
                    if (filterAvailableSkills(skills)) {
                        skillAdapter.setItems(availableSkills);
                        skillList.setVisibility(View.VISIBLE);
                        outOfServiceLayout.setVisibility(View.GONE);
                    }
                    else {
                        skillList.setVisibility(View.GONE);
                        outOfServiceLayout.setVisibility(View.VISIBLE);
                        outOfServiceText.setText(String.format(getString(R.string.out_of_service), getString(R.string.phone_home_livechat)));
                    }
                }
                else {
                    skillList.setVisibility(View.GONE);
                    outOfServiceLayout.setVisibility(View.VISIBLE);
                    outOfServiceText.setText(R.string.server_return_fail);
                }
            }
        }).execute();
    }

    /**
     * Same flow and screen states as loadAllSkills, but the request is built from the current
     * language field.
     */
    private void loadSkillsForLanguage() {
        (new BackgroundTask<Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void idontcare) {
                try {
                    // Reads language when the task runs, so a value set by onNewIntent before
                    // onResume is used.
                    JsonObject result = ApiClient.getJson(new LanguageSkillRequest(language));

                    JsonArray jSkillArray = result.getAsJsonArray("Skills");
                    skills = parseSkills(jSkillArray);
                    return true;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    LogTool.logException(TAG, "loadSkillApi", e);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean loadedOK) {
                loadingLayout.setVisibility(View.GONE);

                if(loadedOK) {
                    if (filterAvailableSkills(skills)) {
                        skillAdapter.setItems(availableSkills);
                        skillList.setVisibility(View.VISIBLE);
                        outOfServiceLayout.setVisibility(View.GONE);
                    }
                    else {
                        skillList.setVisibility(View.GONE);
                        outOfServiceLayout.setVisibility(View.VISIBLE);
                        outOfServiceText.setText(String.format(getString(R.string.out_of_service), getString(R.string.phone_home_livechat)));
                    }
                }
                else {
                    skillList.setVisibility(View.GONE);
                    outOfServiceLayout.setVisibility(View.VISIBLE);
                    outOfServiceText.setText(R.string.server_return_fail);
                }
            }
        }).execute();
    }

    /**
     * The list may be stale by the time of the tap, so the skill list is fetched again before the
     * room opens.
     */
    private void startOnlineChat(final ChannelSkillItem skillItem) {
        LogTool.logMethod(TAG, "startOnlineChat", LogTool.InAndOut.In);

        (new BackgroundTask<Void, Boolean>() {
            // Local to this task, so the re-check leaves skills, availableSkills and the shown
            // list untouched.
            private ArrayList<ChannelSkillItem> loadedSkills = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void idontcare) {
                try {
                    // Asks the same list the screen shows: every skill with the all-skills flag.
                    JsonObject result =
                        ApiClient.getJson(AppFlags.isAllSkillsEnabled() ? new AllSkillsRequest() : new LanguageSkillRequest(language));
                    JsonArray jSkillArray = result.getAsJsonArray("Skills");
                    loadedSkills = parseSkills(jSkillArray);

                    // The chat only starts if the chosen skill is still available
                    for (int i = 0; i < loadedSkills.size(); i++) {
                        // Matches by equal skillId and current availability. For example, if the
                        // tapped skill is still listed but now unavailable, the loop finds no
                        // match and the result is false.
                        if (loadedSkills.get(i).skillId.equals(skillItem.skillId) && loadedSkills.get(i).isAvailable())
                            return true;
                    }
                    return false;
                }
                catch(ResultCodeErrorException e) {
                    e.printStackTrace();
                    LogTool.logException(TAG, "startOnlineChat", e);
                }
                catch (NoDataException e) {
                    e.printStackTrace();
                    LogTool.logException(TAG, "startOnlineChat", e);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    LogTool.logException(TAG, "startOnlineChat", e);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean hasSkill) {
                progressDialog.dismiss();
                // If the lobby is closing, or the skill is gone or unavailable, the dialog is
                // dismissed and no room opens, with no message shown.
                if (isFinishing() || !hasSkill) {
                    return;
                }
                // The room gets the lobby's current language and the skill item from the tap, not
                // the re-fetched copy.
                LiveChatRoomActivity.startLiveChat(LiveChatLobbyActivity.this, skillItem, chatTopic, language);
            }
        }).execute();

        // Logged as soon as the task is queued, before the availability check has finished.
        LogTool.logMethod(TAG, "startOnlineChat", LogTool.InAndOut.Out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the chat room, so the list and its
        // availability are refreshed each time.
        if (AppFlags.isAllSkillsEnabled())
            loadAllSkills();
        else
            loadSkillsForLanguage();
    }

    @Override
    protected int getTitleResId() {
        return R.string.phone_home_livechat;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

}
