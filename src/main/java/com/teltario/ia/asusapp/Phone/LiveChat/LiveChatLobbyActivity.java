/*
 * Lists the live chat skills a user can pick and, after checking again that the chosen one is
 * still active, opens the conversation screen. setContentView in onCreate triggers
 * onContentChanged, which binds the views, the adapter and the tap handler. Every onResume then
 * calls loadData, whose two background tasks fetch the service text with the greeting and the
 * skill list. The fetched list is filtered into availableSkills, which the adapter shows and the
 * tap handler indexes by position. A tap by a logged-in user stores the choice in LiveChatManager
 * and runs startOnlineChat, which fetches the list again before launching the chat with
 * greetingWord.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.exception.ApiException;
import com.teltario.api.exception.ServiceUnavailableException;
import com.teltario.api.request.ServiceInfoRequest;
import com.teltario.api.request.SkillListRequest;
import com.teltario.ia.asusapp.R;
import core.base.app.LocalizedText;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChatLobbyActivity extends BaseActivity {
    private final String TAG = "LiveChatLobbyActivity";
    private ListView skillListView;
    private TextView skillInfoText;
    private TextView outOfServiceText;
    private RelativeLayout outOfServiceLayout;
    private RelativeLayout loadingLayout;
    /**
     * Holds the full parsed list from the last successful load in loadData, active and inactive
     * skills alike.
     */
    private ArrayList<Skill> skillList = new ArrayList<>();
    /**
     * Holds only the active skills. It is the same list object handed to the adapter, so a row
     * position here is the row position on screen.
     */
    private ArrayList<Skill> availableSkills = new ArrayList<>();
    private SkillAdapter skillAdapter;
    /**
     * Filled from the "chat_a1" field of the service info. It stays empty until that request
     * succeeds, and it is what the conversation screen receives as its greeting.
     */
    private String greetingWord = "";

    /**
     * Shows one row per skill with its description as the text. Ids are row positions, so they are
     * valid only for the list currently set.
     */
    class SkillAdapter extends BaseAdapter {
        private ArrayList<Skill> skills = new ArrayList<>();
        private Context context;

        //初始化
        public SkillAdapter (Context context) {
            this.context = context;
        }
        //刷新資料用
        public void setSkills (ArrayList<Skill> skills) {
            // Keeps the passed list itself rather than a copy, so the rows always reflect whatever
            // that list holds at the time the ListView next asks for them.
            this.skills = skills;
            notifyDataSetChanged();
        }
        //取得總筆數
        @Override
        public int getCount() {
            return skills.size();
        }
        //取得當選項目
        @Override
        public Object getItem(int position) {
            return skills.get(position);
        }
        //以position為id
        @Override
        public long getItemId(int position) {
            return position;
        }
        //設置ListView內容
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            //參考緩存
            ViewHolder viewHolder;
            // A null view means there is no recycled row to reuse. The holder stored in the tag
            // saves repeating findViewById when a row is recycled.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.livechat_skilllistitem, null);
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) view.findViewById(R.id.tv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.nameText.setText(skills.get(position).description);
            return view;
        }

        class ViewHolder {
            TextView nameText;
        }
    }


    /**
     * Builds one Skill per array element from the keys "Name", "Description" and "Active", which
     * must be an int. A single element without these keys throws JSONException and drops the whole
     * result, not just that element.
     */
    private ArrayList<Skill> parseSkills(JSONArray skillArray) throws JSONException {
        LogTool.trace(TAG, "getSkillList", InAndOut.In);
        ArrayList<Skill> skills = new ArrayList<>();
        for (int i = 0; i < skillArray.length(); i++) {
            JSONObject skillJson = skillArray.getJSONObject(i);
            skills.add(new Skill(skillJson.getString("Name"), skillJson.getString("Description"), skillJson.getInt("Active")));
        }
        return skills;
    }

    /**
     * Clears availableSkills and refills it in place with the skills whose active flag is set,
     * keeping their order, then reports whether any were kept. For example, three skills where
     * only the second is active leave one entry and return true. An empty input returns false.
     */
    private boolean filterAvailableSkills(ArrayList<Skill> skills) {
        boolean hasAvailableSkill = false;
        availableSkills.clear();
        for (int i = 0; i < skills.size(); i++) {
            if (skills.get(i).active) {
                availableSkills.add(skills.get(i));
            }
        }
        if (availableSkills.size() > 0) hasAvailableSkill = true;
        return hasAvailableSkill;
    }

    /**
     * Starts two independent tasks one after the other. Either may finish first, so the skill list
     * can appear before the info text and greeting are set.
     */
    private void loadData(){
        new AsyncTask<Void,Integer,JSONObject>(){
            @Override
            protected JSONObject doInBackground(Void... voids) {
                // Stays null if the request throws. onPostExecute then fails on its first
                // getString, and the catch there clears the info text.
                JSONObject result = null;
                try {
                    ServiceInfoRequest request = new ServiceInfoRequest();
                    result = ApiClient.requestObject(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogTool.error(TAG, "loadSkillApi", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject jsonResult) {
                try {
                    // The "Available" and "servicetime" strings are joined before formatting. The
                    // movement method set next makes any links in the formatted text respond to
                    // taps.
                    skillInfoText.setText(
                            LocalizedText.format(
                                    jsonResult.getString("Available") + jsonResult.getString("servicetime")
                            )
                    );
                    skillInfoText.setMovementMethod(LinkMovementMethod.getInstance());
                    // Reached only when both earlier lookups succeed, because getString throws on
                    // a missing key. A failed response therefore leaves the previous greeting in
                    // place.
                    greetingWord = jsonResult.getString("chat_a1");
                } catch (Exception e) {
                    e.printStackTrace();
                    skillInfoText.setText("");
                }
            }
        }.execute();

        new AsyncTask<Void, Integer, Boolean>(){
            @Override
            protected void onPreExecute() {
                // The loading overlay covers the list for the whole fetch and is hidden first
                // thing in onPostExecute, whatever the outcome.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean isSuccess;
                try {
                    SkillListRequest request = new SkillListRequest();
                    JSONArray jsonResult = ApiClient.requestArray(request);
                    // Assigned only after parsing fully succeeds. A failed request or parse keeps
                    // the previous list.
                    skillList = parseSkills(jsonResult);
                    isSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogTool.error(TAG, "loadSkillApi", e);
                    isSuccess = false;
                }
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                loadingLayout.setVisibility(View.GONE);
                // There are three outcomes. A successful load with active skills shows the list. A
                // successful load with none active shows the out-of-service text. A failed load
                // shows the server failure text instead.
                if (aBoolean){
                if (filterAvailableSkills(skillList)) {
                    skillAdapter.setSkills(availableSkills);
                    skillListView.setVisibility(View.VISIBLE);
                    outOfServiceLayout.setVisibility(View.GONE);
                } else {
                    skillListView.setVisibility(View.GONE);
                    outOfServiceLayout.setVisibility(View.VISIBLE);
                    outOfServiceText.setText(R.string.out_of_service);
                }
                }
                else{
                    skillListView.setVisibility(View.GONE);
                    outOfServiceLayout.setVisibility(View.VISIBLE);
                    outOfServiceText.setText(R.string.server_return_fail);
                }
            }
        }.execute();
    }

    /**
     * Checks the chosen skill against a freshly fetched list, so a skill that went inactive after
     * the lobby loaded does not open a chat.
     */
    private void startOnlineChat() {
        //開轉轉圖
        LogTool.trace(TAG, "startOnlineChat", InAndOut.In);
        new AsyncTask<Void,Integer,Boolean>(){
            private ArrayList<Skill> fetchedSkills = new ArrayList<>();
            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    SkillListRequest request = new SkillListRequest();
                    JSONArray jsonResult = ApiClient.requestArray(request);
                    fetchedSkills = parseSkills(jsonResult);
                    for (int i = 0; i < fetchedSkills.size(); i++) {
                        // Matches on description, not name, and the first match decides the
                        // result. If the chosen skill is missing from the new list, the method
                        // returns false.
                        if (fetchedSkills.get(i).description.equals(LiveChatManager.getInstance().selectedSkill.description)) {
                            return fetchedSkills.get(i).active;
                        }
                    }
                    return false;
                }catch (ServiceUnavailableException e) {
                    e.printStackTrace();
                    LogTool.error(TAG, "startOnlineChat", e);
                    DialogUtil.showMessage(activity, R.string.out_of_service);
                    return false;
                }catch (ApiException e) {
                    e.printStackTrace();
                    LogTool.error(TAG, "startOnlineChat", e);
                    DialogUtil.showApiError(activity);
                    return false;
                }catch (Exception e) {
                    e.printStackTrace();
                    LogTool.error(TAG, "startOnlineChat", e);
                    DialogUtil.showError(activity);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean serviceOn) {
                progressDialog.dismiss();
                // Skips the launch if the lobby began finishing while the request was running.
                if (!isFinishing()) {
                    if (serviceOn) {
                        Intent intent = new Intent(activity, LiveChatConversationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // Passes whatever greeting the info request has produced by now. This may
                        // still be the empty string if that request has not finished or failed.
                        intent.putExtra("onlineChatGreetingWord", greetingWord);
                        activity.startActivity(intent);
                    }
                }
            }
        }.execute();

        LogTool.trace(TAG, "startOnlineChat", InAndOut.Out);
    }

    /**
     * Called from setContentView in onCreate, so these views and the adapter exist before onResume
     * calls loadData.
     */
    @Override
    public void onContentChanged() {
        skillListView = (ListView) findViewById(R.id.skill_lv);
        skillInfoText = (TextView) findViewById(R.id.skill_info);
        outOfServiceText = (TextView) findViewById(R.id.out_of_service);
        outOfServiceLayout = (RelativeLayout) findViewById(R.id.out_of_service_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        skillAdapter = new SkillAdapter(activity);
        skillListView.setAdapter(skillAdapter);
        skillListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (LoginManager.isLoggedIn()) {
                    // Stores a new Skill copied from the tapped row as the selection. position
                    // indexes availableSkills because that is the list the adapter displays.
                    LiveChatManager.getInstance().selectedSkill = new Skill(availableSkills.get(position).name, availableSkills.get(position).description, availableSkills.get(position).active);
                    AnalyticsTracker.trackEvent("category", "selected", "ServiceMain/OnlineChat/"+availableSkills.get(position).name);
                    startOnlineChat();
                } else {
                    // If the user is not logged in, only the login prompt appears. No skill is
                    // selected and no request is made.
                    new RequestLogin_alert(activity).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livechatlobby_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LiveChatManager.getInstance();
        // A true "disconnectDialog" extra shows a notice that cannot be cancelled by back or
        // outside taps. Its single button just closes it.
        if (getIntent() != null && getIntent().getBooleanExtra("disconnectDialog", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.lc_dis_suddently);
            builder.setPositiveButton(R.string.check ,null);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.trace(TAG, "onCreateOptionsMenu", InAndOut.In);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        if (menu != null) {
            // Reuses the shared main menu's list item as the entry to chat history, giving it a
            // history title and making it visible.
            MenuItem item = menu.findItem(R.id.menu_list);
            item.setTitle(R.string.lc_history);
            item.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_list:
                AnalyticsTracker.trackEvent("icon", "clicked", "ServiceMain/OnlineChat/Record");
                Intent toList = new Intent(activity, LiveChatHistoryListActivity.class);
                // CLEAR_TOP brings an existing history screen forward and removes activities above
                // it, instead of stacking a second copy.
                toList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(toList);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from a chat or from the background shows current
        // skill availability.
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreen("OnlineChat");
    }
}
