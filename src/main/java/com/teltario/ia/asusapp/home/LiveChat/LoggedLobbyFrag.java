/*
 * Shows a live-chat lobby where a signed-in user picks a service from a spinner and is then sent
 * either to a robot chat or to a human chat queue. When the fragment resumes on the right tab, a
 * plain thread loads display strings into infoList while a GetChannelSkillList task loads the
 * service list into the shared MyGlobalVars.skillCategory, and the two may finish in either order.
 * setAdapter filters that shared list in place and fills the spinner, so spinner positions index
 * skillList directly. The submit handler reads the chosen entry and replaces this fragment with
 * the next one, passing on the email and phone from this fragment's arguments.
 */
package com.teltario.ia.asusapp.home.LiveChat;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.selderio.http.CheckInternet;

import java.util.ArrayList;
import java.util.HashMap;

public class LoggedLobbyFrag extends Fragment {
    private final String className = LoggedLobbyFrag.class.getSimpleName();
    private Spinner        livechatSpinner;
    private Button         submit;
    private TextView       livechat_title;
    private TextView       title1;
    private TextView       title2;
    private TextView       skilllist_title;
    private TextView       noService;
    private RelativeLayout skilllist_layout;

    /**
     * Host used as context for the dialog, the connectivity check, toasts and UI-thread posts.
     */
    private TabGroupActivity parentActivity;

    private String Name;
    private String Description;

    private String userEmail;
    private String userPhone;

    private CheckInternet        checkInternet;
    private LoadingProgressDialog loadingDialog;

    /**
     * After setAdapter this refers to the same list object as MyGlobalVars.skillCategory, so
     * filtering and clearing affect both.
     */
    private ArrayList<HashMap<String, String>> skillList = new ArrayList<HashMap<String, String>>();
    /**
     * Starts empty rather than null so the first getLiveChatInfoStr call fetches the strings from
     * the API.
     */
    private HashMap<String, String>            infoList = new HashMap<String, String>();

    /**
     * Index into skillList of the chosen service; -1 until the adapter is set or an item is
     * picked, which the submit guard rejects.
     */
    private int onSelectedService = -1;

    /**
     * Written by the skill task's onPostExecute and read by the info thread, so whichever finishes
     * second can show the no-service text.
     */
    private boolean outOfServiceTime = false;

    @Override
    public void onAttach(Activity activity) {
        LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In);
        // Expects the hosting activity to be nested inside a TabGroupActivity; the cast fails at
        // runtime if its parent is some other type.
        parentActivity = (TabGroupActivity) activity.getParent();
        checkInternet = new CheckInternet(parentActivity);
        loadingDialog = new LoadingProgressDialog(parentActivity);
        super.onAttach(activity);
        LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
        View v = inflater.inflate(R.layout.livechat_logged_lobby, container, false);
        // findView must run before setListener, which attaches handlers to the submit button and
        // spinner found here.
        findView(v);
        getBundleData();
        setListener();
        LogTool.FunctionReturn(className, "onCreateView");
        return v;
    }

    @Override
    public void onResume() {
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        super.onResume();
        // Reloads only while the main tab host is on tab index 4; on any other tab neither the
        // strings nor the skill list are fetched.
        if (MyGlobalVars.mMain.MainTabHost.getCurrentTab() == 4) {
            // Both loads run off the UI thread and are not ordered against each other.
            getLiveChatInfoStr();
            getChannelSkillList();
        }
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    public void onDestroyView() {
        LogTool.FunctionInAndOut(className, "onDestroyView", LogTool.InAndOut.In);

        LogTool.FunctionInAndOut(className, "onDestroyView", LogTool.InAndOut.Out);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);

        // Clearing the shared list also empties skillList once setAdapter has pointed it at this
        // object.
        MyGlobalVars.skillCategory.clear();

        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
        super.onDestroy();
    }

    private void getBundleData() {
        LogTool.FunctionInAndOut(className, "getBundleData", LogTool.InAndOut.In);
        Bundle getBundle = getArguments();
        // Empty strings are used only when there is no arguments bundle at all; a bundle missing a
        // key still gives null from getString.
        if (getBundle != null) {
            userEmail = getBundle.getString("email");
            userPhone = getBundle.getString("phone");
        } else {
            userEmail = "";
            userPhone = "";
        }
        LogTool.FunctionInAndOut(className, "getBundleData", LogTool.InAndOut.Out);
    }

    private void findView(View v) {
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);

        livechatSpinner = (Spinner) v.findViewById(R.id.livechat_spinner);
        submit = (Button) v.findViewById(R.id.submit);
        livechat_title = (TextView) v.findViewById(R.id.livechat_title);
        title1 = (TextView) v.findViewById(R.id.lc_pad_open1);
        title2 = (TextView) v.findViewById(R.id.lc_pad_open2);
        skilllist_title = (TextView) v.findViewById(R.id.list_title);
        noService = (TextView) v.findViewById(R.id.noService);
        skilllist_layout = (RelativeLayout) v.findViewById(R.id.skilllist_layout);

        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }

    private boolean isInfoStrExist(String key) {
        LogTool.FunctionInAndOut(className, "loadapi", LogTool.InAndOut.In);
        boolean rtn = true;

        // Returns false for a null map, an empty map or an absent key, so callers check before
        // each get.
        if ((null == infoList) || (infoList.size() <= 0) || !infoList.containsKey(key)) {
            LogTool.FunctionReturn(className, "isInfoStrExist", 1);
            rtn = false;
        } else {
            LogTool.FunctionReturn(className, "isInfoStrExist", 0);
        }

        return rtn;
    }

    private void getLiveChatInfoStr() {
        LogTool.FunctionInAndOut(className, "getLiveChatInfoStr", LogTool.InAndOut.In);

        Thread InfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetches once and reuses the result on later resumes; an empty result is
                    // fetched again next time.
                    if ((null == infoList) || (0 == infoList.size())) {

                        infoList = MyGlobalVars.Api.GetLiveChatInfoApi();
                    }

                    // The labels can only be changed on the UI thread, so the updates are posted
                    // there after the network call.
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (isInfoStrExist("title")) {
                                livechat_title.setText(infoList.get("title"));
                            }
                            if (isInfoStrExist("Available")) {
                                title1.setText(infoList.get("Available"));
                            }
                            if (isInfoStrExist("servicetime")) {
                                title2.setText(infoList.get("servicetime"));
                            }
                            if (isInfoStrExist("pcaty")) {
                                skilllist_title.setText(infoList.get("pcaty"));
                            }
                            // Only sets the text if the skill task has already reported
                            // out-of-service time; if the task finishes later, its status 1 branch
                            // sets the same text, so either order shows the message.
                            if (outOfServiceTime && isInfoStrExist("no_service1")) {
                                noService.setText(infoList.get("no_service1"));
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any failure, including in the API call, is only logged, and the labels keep
                    // their layout text.
                    LogTool.FunctionException(className, "getLiveChatInfoStr", ex);
                }
            }

        });
        InfoThread.start();
        LogTool.FunctionInAndOut(className, "getLiveChatInfoStr", LogTool.InAndOut.Out);
    }

    private void getChannelSkillList() {
        LogTool.FunctionInAndOut(className, "getChannelSkillList", LogTool.InAndOut.In);
        new GetChannelSkillList().execute();
        LogTool.FunctionInAndOut(className, "getChannelSkillList", LogTool.InAndOut.Out);
    }

    private void startOnlineChat(Bundle args) {
        LogTool.FunctionInAndOut(className, "startOnlineChat", LogTool.InAndOut.In);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fm = new QueueingFrag();
        fm.setArguments(args);
        ft.replace(R.id.user_guest, fm, "QueueingFrag");
        // Adding to the back stack lets back navigation return from the queue to this lobby.
        ft.addToBackStack(null);
        ft.commit();
        LogTool.FunctionInAndOut(className, "startOnlineChat", LogTool.InAndOut.Out);
    }

    private void goToZennyChat(Bundle args) {
        LogTool.FunctionInAndOut(className, "goToZennyChat", LogTool.InAndOut.In);
        Fragment f = new ZennyChatFrag();
        f.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.user_guest, f, "ZennyChatFrag");
        // No back stack entry here, unlike startOnlineChat, so this transaction is not reversed by
        // back navigation.
        ft.commit();
        LogTool.FunctionInAndOut(className, "goToZennyChat", LogTool.InAndOut.Out);
    }

    private void setListener() {
        LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.In);

        // Submit button
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range check also covers a filtered list that became empty: setAdapter sets
                // the index to 0, but 0 < 0 fails, so nothing happens.
                if (checkInternet.checkInternetConnection() && onSelectedService >= 0
                        && onSelectedService < skillList.size()) {
                    Name = skillList.get(onSelectedService).get("Name");
                    Description = skillList.get(onSelectedService).get("Description");

                    Bundle args = new Bundle();
                    args.putString("Name", Name);
                    args.putString("Description", Description);
                    args.putString("email", userEmail);
                    args.putString("phone", userPhone);

                    // Every entry must carry an i_robot value; "1" opens the robot chat and any
                    // other value joins the human queue.
                    if (skillList.get(onSelectedService).get("i_robot").equals("1")) {
                        goToZennyChat(args);
                    } else {
                        startOnlineChat(args);
                    }
                }
            }
        });
        // Spinner onSelected
        livechatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from skillList in order, so this position is also the
                // skillList index.
                onSelectedService = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.Out);
    }

    // Set spinner adapter
    public void setAdapter() {
        LogTool.FunctionInAndOut(className, "setAdapter", LogTool.InAndOut.In);
        // This takes the shared list itself, not a copy, so the removals below change
        // MyGlobalVars.skillCategory too.
        skillList = MyGlobalVars.skillCategory;
        if (skillList.size() == 0) {
            Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection),
                    Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> serviceList = new ArrayList<String>();

            // Drop non-robot services that are not active
            int i;
            for (i = 0; i < skillList.size(); i++) {
                // An entry is dropped only when both i_robot and Active are "0"; robot entries
                // stay even if inactive.
                if (skillList.get(i).get("i_robot").equals("0")
                        && skillList.get(i).get("Active").equals("0")) {
                    skillList.remove(i);
                    // Stepping back re-checks the element that shifted into slot i. For example,
                    // with A and B both inactive non-robot entries followed by C: A is removed at
                    // i=0, i becomes -1 and then 0, B is checked and removed, and C is then
                    // checked at 0 and kept.
                    i--;
                }
            }

            for (i = 0; i < skillList.size(); i++) {
                // Descriptions are added at the same indices as the filtered skillList, keeping
                // spinner positions and list indices in step.
                serviceList.add(i, skillList.get(i).get("Description"));
            }
            ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout,
                    serviceList);
            mArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            livechatSpinner.setAdapter(mArrayAdapter);
            // Selects the first service by default, matching the spinner's initial item without
            // waiting for a selection event.
            onSelectedService = 0;
        }
        LogTool.FunctionInAndOut(className, "setAdapter", LogTool.InAndOut.Out);
    }

    /**
     * Loads the service list in the background behind a loading dialog and maps the outcome to a
     * status code: 0 for loaded, 1 for outside service hours, 2 for any other failure.
     */
    class GetChannelSkillList extends AsyncTask<Void, Void, Integer> {
        private final String className = GetChannelSkillList.class.getSimpleName();

        @Override
        protected void onPreExecute() {
            LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.In);
            loadingDialog.show();
            super.onPreExecute();
            LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.Out);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            LogTool.FunctionInAndOut(className, "doInBackground", LogTool.InAndOut.In);
            Integer rtnStatus;
            try {
                // Replaces the global list with a fresh object; setAdapter picks it up on success.
                MyGlobalVars.skillCategory = MyGlobalVars.Api.getChannelSkill();
                LogTool.FunctionReturn(className, "doInBackground", 0);
                rtnStatus = 0;
            } catch (Exception ex) {
                LogTool.FunctionException(className, "doInBackground", ex);

                // Status 1 depends only on the exception text containing this phrase; any other
                // exception gives 2.
                if (ex.toString().contains("out of service time")) {
                    LogTool.FunctionReturn(className, "doInBackground", 1);
                    rtnStatus = 1;
                } else {
                    ex.printStackTrace();
                    LogTool.FunctionReturn(className, "doInBackground", 2);
                    rtnStatus = 2;
                }
            }
            return rtnStatus;
        }

        @Override
        protected void onPostExecute(Integer result) {
            LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.In);
            loadingDialog.dismiss();
            // doInBackground only returns 0, 1 or 2, so the default branch below is never taken.
            outOfServiceTime = (result == 1);

            switch (result) {
                case 0:
                    setAdapter();
                    break;

                case 1:
                    skilllist_layout.setVisibility(View.GONE);
                    noService.setVisibility(View.VISIBLE);
                    // If the info strings have not loaded yet, the text is left for the info
                    // thread, which checks outOfServiceTime.
                    if (isInfoStrExist("no_service1"))
                        noService.setText(infoList.get("no_service1"));
                    break;

                case 2:
                    skilllist_layout.setVisibility(View.GONE);
                    noService.setVisibility(View.VISIBLE);
                    // Any other failure shows the connection-check message in place of the service
                    // list.
                    noService.setText(parentActivity.getResources().getString(R.string.check_connection));
                    break;

                default:
                    break;
            }
            super.onPostExecute(result);
            LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.Out);
        }
    }
}
