/*
 * Runs an automated support chat as a Fragment hosted by a Pad_Lobby activity, whose parent
 * TabGroupActivity supplies resources, dialogs and child screens. Each chat row is a HashMap of
 * strings in listData, drawn by ChatAdapter; "identity" is "0" for user rows, "1" for agent rows
 * and "2" for system rows, and "type" picks the row kind. User text is added to the list, then
 * sent to MyGlobalVars.Api.ZennyRobot on a background thread, and the answer plus an optional
 * survey row are posted back on the UI thread. A survey vote can return numbered service
 * suggestions, which are resolved through serviceEventMaps by the server's function_num. When
 * logged in, earlier history is shown first and the transcript is saved when the view is
 * destroyed.
 */
package com.teltario.ia.asusapp.home.LiveChat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.ZennyStartOtherServiceActivity;
import com.teltario.ia.asusapp.Phone.Home.MarketEvent.MarketEventActivity;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.Products.ProductsActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.UIComponent.LiveChatHistory;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.Video.VideoActivity;
import com.teltario.ia.asusapp.home.FAQ.FAQActivity;
import com.teltario.ia.asusapp.home.HomeActivity;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterActivity;
import com.teltario.ia.asusapp.more.NewNews.NewsActivity;
import com.teltario.ia.asusapp.support.MyRepair.MyRepairActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.BaiduServiceCenterActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.MasterServiceCenterActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.ServiceCenterDataLoader;
import com.teltario.ia.asusapp.support.SupportInquiry.SupportInquiryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZennyChatFrag extends Fragment {

    /**
     * Used only as the tag passed to LogTool for entry, exit and exception logging.
     */
    private final String className = ZennyChatFrag.class.getSimpleName();
    /**
     * Set in onAttach from the host activity's parent; resource lookups, dialogs, runOnUiThread
     * and startChildActivity all go through it, so it must be set before onCreateView runs.
     */
    private TabGroupActivity parentActivity;
    /**
     * Built in onCreateView with the logged-in customer id; opening() reads it and
     * addMsgToHistoryList() writes to it.
     */
    private LiveChatHistory LCH;
    private LoadingProgressDialog loadingDialog;
    /**
     * The host activity itself; used to set the window's soft input mode and to disconnect the
     * client on leave.
     */
    private Pad_Lobby PLA;
    private ListView clv;
    private EditText message;
    /**
     * Filled from the fragment arguments in findView and forwarded to QueueingFrag;
     * skill_description is also the value matched against the "Description" of each channel skill.
     */
    private String skill_name, email, skill_description, phone;
    private ChatAdapter adapter;
    /**
     * Self reference set in onAttach and handed to ChatAdapter.
     */
    private ZennyChatFrag zcf;
    /**
     * Chat rows in display order, shared with the adapter, so each change is followed by
     * notifyDataSetChanged. Rows are added only on the UI thread: from the send click, opening()
     * and runOnUiThread callbacks.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
    /**
     * Built in onAttach with entries at indexes 0 to 22; the server's function_num selects an
     * entry by index, and addStartOtherServiceLink writes its title and url. The same list is
     * given to the adapter.
     */
    private ArrayList<ServiceEventItem> serviceEventMaps = new ArrayList<ServiceEventItem>();
    private ServiceCenterDataLoader serviceCenterDataLoader;

    /**
     * Pairs a display label with the click action for one suggested service; title and url are
     * filled in only when the server suggests that service.
     */
    public class ServiceEventItem {
        public String service;
        public ClickableSpan intentEvent;
        /**
         * Starts empty, so the fallback branches that test isEmpty() do nothing until a suggestion
         * supplies a URL.
         */
        public String url = "";
        public String title = "";

        public ServiceEventItem(String service,ClickableSpan intentEvent)
        {
            this.service = service;
            this.intentEvent = intentEvent;
        }

    }


    /**
     * The activity must be a Pad_Lobby whose getParent() is a TabGroupActivity, or one of the
     * casts throws ClassCastException. The service map is built here, before onCreateView creates
     * the adapter that receives it.
     */
    @Override
    public void onAttach(Activity activity) {
        LogTool.FunctionInAndOut(className,"onAttach",LogTool.InAndOut.In);
        super.onAttach(activity);
        parentActivity =(TabGroupActivity)activity.getParent();
        loadingDialog = new LoadingProgressDialog(parentActivity);
        PLA = (Pad_Lobby) activity;
        zcf = this;
        createOtherServiceEventMap();
        LogTool.FunctionInAndOut(className,"onAttach",LogTool.InAndOut.Out);
    }



    /**
     * The order matters. findView assigns clv and message, LCH must exist before opening() reads
     * history, and the adapter must be attached before rows are added. The welcome string is then
     * sent as the first question, so the bot's reply appears after the greeting row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className,"onCreateView",LogTool.InAndOut.In);
        View v = inflater.inflate(R.layout.zennychat, container, false);
        findView(v);
        LCH = new LiveChatHistory(parentActivity, MyGlobalVars.loginData.get("Cus_id"));
        adapter = new ChatAdapter(parentActivity,zcf, listData,serviceEventMaps);
        clv.setAdapter(adapter);
        opening();
        queryZennyRobot(parentActivity.getResources().getString(R.string.welcometozenny));
        LogTool.FunctionReturn(className,"onCreateView");
        return v;

    }

    /**
     * History is saved before the adapter's cache is cleared and before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        LogTool.FunctionInAndOut(className,"onDestroyView",LogTool.InAndOut.In);
        addMsgToHistoryList();
        if(adapter != null)
        {
            adapter.clearCache();
        }
        super.onDestroyView();
        LogTool.FunctionInAndOut(className,"onDestroyView",LogTool.InAndOut.Out);
    }

    /**
     * Saves the transcript only when logged in. A row without a "type" key is skipped, and so is
     * any row of type "4" or "5" (the survey and suggestion rows from addSurveyDialog and
     * addStartOtherServiceLink). The copy still holds the earlier history rows and the type "1"
     * separator that opening() put into listData, then one closing system row is added.
     */
    private void addMsgToHistoryList()
    {
        LogTool.FunctionInAndOut(className,"addMsgToHistoryList",LogTool.InAndOut.Out);
        if (MyGlobalVars.checkLogin) {
            ArrayList<HashMap<String,String>> history = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < listData.size(); i++) {
                // Key check first, so get("type") is never null when equals is called.
                if ((listData.get(i).containsKey("type")) && (!listData.get(i).get("type").equals("5")) && (!listData.get(i).get("type").equals("4"))) {
                    history.add(listData.get(i));
                }
            }
            // Closing system row: date stamp from getDataforSys, a newline, then the history
            // label.
            HashMap<String, String> _params = new HashMap<String, String>();
            _params.put("identity", "2");
            _params.put("message", getDataforSys() + "\n" + parentActivity.getResources().getString(R.string.phone_home_history));
            _params.put("type", "0");

            history.add(_params);

            if (LCH != null) {
                // updateJSONArray returns false when the save does not succeed; nothing is done
                // with that result here.
                if (!LCH.updateJSONArray(history)) {

                }
            }
        }
        LogTool.FunctionInAndOut(className,"addMsgToHistoryList",LogTool.InAndOut.Out);
    }


    /**
     * Hides the soft keyboard through message's window token; this relies on findView having set
     * message.
     */
    @Override
    public void onPause() {
        LogTool.FunctionInAndOut(className,"onPause",LogTool.InAndOut.In);
        InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(message.getWindowToken(),0);
        super.onPause();
        LogTool.FunctionInAndOut(className,"onPause",LogTool.InAndOut.Out);
    }

    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className,"onStop",LogTool.InAndOut.In);
        super.onStop();
        LogTool.FunctionInAndOut(className,"onStop",LogTool.InAndOut.Out);
    }



    /**
     * Sets up the shared action bar in MainActivity: hides all buttons, turns on only the leave
     * entry, rebuilds the menu through invalidateOptionsMenu, and sets the live chat title with no
     * subtitle.
     */
    @Override
    public void onResume() {
        LogTool.FunctionInAndOut(className,"onStop",LogTool.InAndOut.In);
        super.onResume();
        // Must come before the flag is set and the menu invalidated, so only the leave entry ends
        // up visible.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_leave] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_livechat));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        LogTool.FunctionInAndOut(className,"onStop",LogTool.InAndOut.Out);

    }

    /**
     * Asks for confirmation. The positive button runs lc_Leave, and the negative button has no
     * listener, so it only dismisses the dialog.
     */
    public void disconnectedByUser() {
        LogTool.FunctionInAndOut(className,"disconnectedByUser",LogTool.InAndOut.In);

        AlertDialog pnddialog = new AlertDialog.Builder(
                parentActivity).setMessage(R.string.quit_lc)
                .setPositiveButton(R.string.check, lc_Leave).setNegativeButton(R.string.cancel, null).create();
        pnddialog.show();
        LogTool.FunctionInAndOut(className,"disconnectedByUser",LogTool.InAndOut.Out);
    }

    /**
     * Confirmed leave: the host disconnects the client, and the main tab host goes back to its
     * first tab.
     */
    private DialogInterface.OnClickListener lc_Leave = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogTool.FunctionInAndOut(className,"lc_Leave",LogTool.InAndOut.In);

            PLA.clientDisconnect();
            MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
            LogTool.FunctionInAndOut(className,"lc_Leave",LogTool.InAndOut.Out);
        }
    };

    /**
     * Reads the arguments "Name", "Email", "Tel" and "Description"; startOnlineChat forwards them
     * to QueueingFrag under the keys "Name", "email", "phone" and "Description".
     */
    private void findView(View v) {
        LogTool.FunctionInAndOut(className,"findView",LogTool.InAndOut.In);

        // getArguments() must hold a Bundle here, or this line throws.
        skill_name = getArguments().getString("Name");
        email = getArguments().getString("Email");
        phone = getArguments().getString("Tel");
        skill_description = getArguments().getString("Description");

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input row and the list
        // stay visible.
        PLA.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        clv = (ListView)v.findViewById(R.id.chatlistview);
        // ALWAYS_SCROLL keeps the list at the bottom whenever the adapter reports new data.
        clv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        clv.setClickable(false);


        TextView skill_type = (TextView) v.findViewById(R.id.type2);
        // This local shadows the field, so the header always shows "Zenny" while the field keeps
        // the argument value.
        TextView skill_name = (TextView) v.findViewById(R.id.name);
        skill_name.setText("Zenny");
        skill_type.setText(skill_description);

        Button onlinechat_btn = (Button)v.findViewById(R.id.onlinechat_btn);
        onlinechat_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startOnlineChat();
            }
        });


        message = (EditText)v.findViewById(R.id.message);
        ImageButton send = (ImageButton)v.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty input is ignored. The text is captured before the box is cleared, so the
                // query still gets it.
                String question =  message.getText().toString();
                if (question.length() > 0) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("identity", "0");
                    params.put("message", message.getText().toString());
                    params.put("time", getTime());
                    // Status "0" marks the row as pending; MessageSent sets it to "1" once any
                    // reply arrives.
                    params.put("status", "0");
                    params.put("type", "0");

                    // The adapter reads isSingleLine as "1" when the text fits on one measured
                    // line and "0" otherwise.
                    if (getTextViewLineCount(parentActivity, (message.getText().toString())) > 1) {
                        params.put("isSingleLine", "0");
                    } else {
                        params.put("isSingleLine", "1");
                    }

                    listData.add(params);
                    adapter.notifyDataSetChanged();
                    // The new row is at index size - 1.
                    clv.smoothScrollToPosition(listData.size() - 1);
                    message.setText("");
                    // Runs asynchronously; the reply is added later through runOnUiThread.
                    queryZennyRobot(question);
                }
            }
        });
        LogTool.FunctionInAndOut(className,"findView",LogTool.InAndOut.Out);

    }


    /**
     * Posts the vote off the UI thread. Index 2 with status "SUCCEED" shows the suggestion list
     * only when "suggest" is non-empty, so an empty array adds no row. Any other index or status
     * adds the returned message as a plain agent row. Exceptions are logged, and no row is added.
     */
    public void sendZennySurvey(final int index, final String voteId)
    {
        LogTool.FunctionInAndOut(className,"sendZennySurvey",LogTool.InAndOut.In);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jobj = MyGlobalVars.Api.InputSurveyRecord(index,voteId);
                    final String message =  MyGlobalVars.Api.tryGetStringInJSONObj(jobj, "message");
                    String status = MyGlobalVars.Api.tryGetStringInJSONObj(jobj, "status");
                    // status must be non-null here, or the NullPointerException falls into the
                    // catch below.
                    if (status.equals("SUCCEED") && (index == 2))
                    {
                        //node suggest
                        final JSONArray jArray = MyGlobalVars.Api.tryGetJArrayInJSONObj(jobj, "suggest");
                        // Rows and adapter changes must be made on the UI thread.
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (jArray != null && jArray.length() > 0) {
                                    addStartOtherServiceLink(jArray,message);
                                }
                            }
                        });
                    }
                    else {
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addAfterSurveyDialog(message);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogTool.FunctionException(className,"sendZennySurvey",e);
                }
            }
        }).start();
        LogTool.FunctionInAndOut(className,"sendZennySurvey",LogTool.InAndOut.Out);
    }


    /**
     * Adds an agent row of type "6" with the same shape as MessageReceive's, but without marking
     * user rows as sent.
     */
    private void addAfterSurveyDialog(String msg)
    {
        LogTool.FunctionInAndOut(className,"addAfterSurveyDialog",LogTool.InAndOut.In);
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("identity", "1");
        _params.put("message",msg);
        _params.put("type", "6");
        _params.put("time", getTime());
        _params.put("agent_name", parentActivity.getResources().getString(R.string.zenny_agent));
        if(getTextViewLineCount(parentActivity, msg)>1)
        {
            _params.put("isSingleLine", "0");
        }else
        {
            _params.put("isSingleLine", "1");
        }
        listData.add(_params);
        adapter.notifyDataSetChanged();
        clv.smoothScrollToPosition(listData.size()-1);
        LogTool.FunctionInAndOut(className,"addAfterSurveyDialog",LogTool.InAndOut.Out);
    }




    /**
     * When logged in with saved history, adds those rows, then a separator row (identity "2", type
     * "1", empty message). After that it always adds the greeting system row: date stamp, newline,
     * agent name and the begin-chat text.
     */
    private void opening() {
        LogTool.FunctionInAndOut(className,"opening",LogTool.InAndOut.In);
        if (MyGlobalVars.checkLogin) {
            // Both checks must pass, so a logged-out user with stored history sees none of it.
            if (LCH.getHistory().size() > 0) {
                listData.addAll(LCH.getHistory());
                HashMap<String, String> _params = new HashMap<String, String>();
                _params.put("identity", "2");
                _params.put("message","");
                _params.put("type", "1");
                listData.add(_params);
            }
        }
        // The "\n " keeps a space at the start of the second line of the greeting.
        String sys_open = getDataforSys() + "\n " + parentActivity.getResources().getString(R.string.zenny_agent) +" " + parentActivity.getResources().getString(R.string.lc_begin_chat);
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("identity", "2");
        _params.put("message",sys_open);
        _params.put("type", "0");
        if(getTextViewLineCount(parentActivity, sys_open)>1)
        {
            _params.put("isSingleLine", "0");
        }else
        {
            _params.put("isSingleLine", "1");
        }
        listData.add(_params);

        adapter.notifyDataSetChanged();
        // setSelection jumps to the last row at once; later additions use smoothScrollToPosition
        // instead.
        clv.setSelection(listData.size()-1);
        LogTool.FunctionInAndOut(className,"opening",LogTool.InAndOut.Out);

    }

    /**
     * Each suggestion's function_num picks an entry in serviceEventMaps. Its title becomes
     * "<position>. <label>" and is appended to the message on a new line, and its url is stored
     * for the fallback handlers. Example: msg "Try:", suggest
     * [{function_num:15,url:u},{function_num:2,url:v}] gives "Try:\n1. <FAQ label>\n2. <coupon
     * label>", and entry 15 gets url u.
     */
    private void addStartOtherServiceLink(JSONArray jArray,String msg)
    {
        LogTool.FunctionInAndOut(className,"addStartOtherServiceLink",LogTool.InAndOut.In);
        String message = msg;
        for (int i =0;i<jArray.length();i++)
        {
            //append message & add url
            try {
                 // A function_num outside 0 to 22, or a malformed entry, throws and is caught
                 // below; that suggestion is skipped, but the next one still takes i+1 as its
                 // number.
                 int function_num = jArray.getJSONObject(i).getInt("function_num");
                 int function_index = i+1;
                 String url = jArray.getJSONObject(i).getString("url");
                 // Title and url live on the shared item, so a later suggestion with the same
                 // function_num overwrites them.
                 serviceEventMaps.get(function_num).title = function_index+". "+serviceEventMaps.get(function_num).service;
                 message += "\n"+serviceEventMaps.get(function_num).title ;
                 serviceEventMaps.get(function_num).url = url;

            }catch(Exception e)
            {
                e.printStackTrace();
                LogTool.FunctionException(className,"addStartOtherServiceLink",e);
            }

        }


        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("identity", "1");
        _params.put("message",message);
        _params.put("type", "5");
        _params.put("time", getTime());
        _params.put("agent_name", parentActivity.getResources().getString(R.string.zenny_agent));
        // The raw suggestion array is stored with the row as its JSON text.
        _params.put("function",jArray.toString());

        if(getTextViewLineCount(parentActivity, message)>1)
        {
            _params.put("isSingleLine", "0");
        }else
        {
            _params.put("isSingleLine", "1");
        }

        listData.add(_params);
        adapter.notifyDataSetChanged();
        clv.smoothScrollToPosition(listData.size() - 1);
        LogTool.FunctionInAndOut(className,"addStartOtherServiceLink",LogTool.InAndOut.Out);


    }


    /**
     * Adds the type "4" survey prompt, made from three joined strings. The voteId stays with the
     * row, so a vote can later be sent with it.
     */
    private void addSurveyDialog(String voteId)
    {
        LogTool.FunctionInAndOut(className,"addSurveyDialog",LogTool.InAndOut.In);
        String message = parentActivity.getResources().getString(R.string.txt_zenny_ans2)+" "+
                parentActivity.getResources().getString(R.string.txt_zenny_ans3)+" "+
                parentActivity.getResources().getString(R.string.txt_zenny_ans4);

        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("identity", "1");
        _params.put("message",message);
        _params.put("type", "4");
        _params.put("time", getTime());
        _params.put("agent_name", parentActivity.getResources().getString(R.string.zenny_agent));
        // Used later as the voteId argument of sendZennySurvey.
        _params.put("voteId",voteId);
        if(getTextViewLineCount(parentActivity, message)>1)
        {
            _params.put("isSingleLine", "0");
        }else
        {
            _params.put("isSingleLine", "1");
        }

        listData.add(_params);
        adapter.notifyDataSetChanged();
        clv.smoothScrollToPosition(listData.size() - 1);
        LogTool.FunctionInAndOut(className,"addSurveyDialog",LogTool.InAndOut.Out);

    }

    /**
     * Shows the loading dialog, then fetches channel skills in the background. The first skill
     * whose "Description" equals skill_description decides the result: true only when its "Active"
     * is "1". No match, or an exception such as a skill with a null Description, gives false. If
     * still added, true swaps QueueingFrag into R.id.user_guest, and false shows the
     * out-of-service toast.
     */
    private void startOnlineChat() {
        LogTool.FunctionInAndOut(className,"startOnlineChat",LogTool.InAndOut.In);
        new AsyncTask<Void, Void, Boolean>() {
            private ArrayList<HashMap<String,String>> skillList = new ArrayList<HashMap<String,String>>();
            @Override
            protected void onPreExecute() {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try
                {
                    // Network call, so it stays in doInBackground.
                    skillList = MyGlobalVars.Api.getChannelSkill();
                    for(int i=0;i<skillList.size();i++){
                        // Returns on the first match, so later skills with the same description
                        // are never checked.
                        if(skillList.get(i).get("Description").equals(skill_description)){
                            if (skillList.get(i).get("Active").equals("1"))
                                return true;
                            else
                                return false;
                        }

                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                    LogTool.FunctionException(className,"startOnlineChat",e);
                }

                // Reached when no skill matched or an exception was caught.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The task can finish after the fragment is detached, when getActivity() would be
                // null; in that case the result is dropped.
                if(isAdded()) {
                    if (result) {

                        Bundle args = new Bundle();
                        args.putString("Name",skill_name);
                        args.putString("email",email);
                        args.putString("phone",phone);
                        args.putString("Description",skill_description);
                        // QueueingFrag gets the same skill data that this fragment received.
                        Fragment QF= new QueueingFrag();
                        QF.setArguments(args);

                        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                        ft.replace(R.id.user_guest, QF, "QueueingFrag");
                        ft.commit();

                    } else {
                        Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.out_of_service), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }.execute();
        LogTool.FunctionInAndOut(className,"startOnlineChat",LogTool.InAndOut.Out);
    }


    /**
     * Calls the robot on a plain thread and reads "answer" and "voteId". If the fragment is still
     * added, it then posts to the UI thread: MessageReceive first, then a survey row when voteId
     * is non-null. Any exception is logged, and no row is added.
     */
    private void queryZennyRobot(final String question)
    {
        LogTool.FunctionInAndOut(className,"queryZennyRobot",LogTool.InAndOut.In);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject ansObj = MyGlobalVars.Api.ZennyRobot(question);
                    LogTool.Message(Log.DEBUG,"Dev",ansObj.toString());
                    final String ans = MyGlobalVars.Api.tryGetStringInJSONObj(ansObj,"answer");
                    final String voteId = MyGlobalVars.Api.tryGetStringInJSONObj(ansObj,"voteId");
                    // Skips posting when the fragment was detached while the call ran.
                    if(isAdded()) {
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageReceive(ans,false);
                                // A null answer still allows a survey row, because MessageReceive
                                // returns early without stopping this block.
                                if(voteId != null)
                                {
                                    addSurveyDialog(voteId);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogTool.FunctionException(className,"queryZennyRobot",e);
                }
            }
        }).start();
        LogTool.FunctionInAndOut(className,"queryZennyRobot",LogTool.InAndOut.Out);
    }

    /**
     * Every row with a "status" key gets "1". In this code only user rows carry that key, so any
     * reply marks every pending user message as sent.
     */
    private void MessageSent() {
        LogTool.FunctionInAndOut(className,"MessageSent",LogTool.InAndOut.In);
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i).containsKey("status")) {
                listData.get(i).put("status", "1");
                adapter.notifyDataSetChanged();
            }
        }
        LogTool.FunctionInAndOut(className,"MessageSent",LogTool.InAndOut.Out);
    }

    /**
     * Marks pending user rows as sent, then adds the reply as a type "6" agent row with time,
     * agent name and line-fit flag.
     */
    private void MessageReceive(String message, boolean opening) {
        LogTool.FunctionInAndOut(className,"MessageReceive",LogTool.InAndOut.In);
        // Runs before the null check, so user rows flip to sent even when no answer text came
        // back.
        MessageSent();
        if (message == null)
            return;
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("identity", "1");
        _params.put("message", message);
        _params.put("type", "6");
        _params.put("time", getTime());
        _params.put("agent_name", parentActivity.getResources().getString(R.string.zenny_agent));
        if(getTextViewLineCount(parentActivity, (message))>1)
        {
            _params.put("isSingleLine", "0");
        }else
        {
            _params.put("isSingleLine", "1");
        }
        listData.add(_params);
        adapter.notifyDataSetChanged();
        clv.smoothScrollToPosition(listData.size()-1);
        LogTool.FunctionInAndOut(className,"MessageReceive",LogTool.InAndOut.Out);

    }

    /**
     * Builds "MM/dd" in GMT+8, then the localized weekday name, then two spaces and "GMT+8:00".
     */
    private String getDataforSys() {
        LogTool.FunctionInAndOut(className,"getDataforSys",LogTool.InAndOut.In);
        Calendar c = Calendar.getInstance();
        // Setting the zone makes DAY_OF_WEEK come from GMT+8, so the weekday matches the date
        // formatted below.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String currentDateandTime = sdf.format(new Date());

        String day = null;
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                day = parentActivity.getResources().getString(R.string.lc_sunday);
                break;
            case Calendar.MONDAY:
                day = parentActivity.getResources().getString(R.string.lc_monday);
                break;
            case Calendar.TUESDAY:
                day = parentActivity.getResources().getString(R.string.lc_tuesday);
                break;
            case Calendar.WEDNESDAY:
                day = parentActivity.getResources().getString(R.string.lc_wednesday);
                break;
            case Calendar.THURSDAY:
                day = parentActivity.getResources().getString(R.string.lc_thursday);
                break;
            case Calendar.FRIDAY:
                day = parentActivity.getResources().getString(R.string.lc_friday);
                break;
            case Calendar.SATURDAY:
                day = parentActivity.getResources().getString(R.string.lc_saturday);
                break;
        }
        LogTool.FunctionInAndOut(className,"getDataforSys",LogTool.InAndOut.Out);
        // day stays null only if DAY_OF_WEEK falls outside the seven cases, and string
        // concatenation would then print "null".
        return currentDateandTime+day+"  GMT+8:00";
    }

    /**
     * Formats "HH:mm" in the device's default time zone, unlike the fixed GMT+8 zone of
     * getDataforSys.
     */
    private String getTime() {

        LogTool.FunctionInAndOut(className,"getTime",LogTool.InAndOut.In);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        LogTool.FunctionReturn(className,"getTime");
        return sdf.format(new Date());


    }

    /**
     * Measures an off-screen TextView styled like a chat bubble and returns its line count after
     * layout. Pixel sizes are dp * dpi / 160. Example: dpi 480 and sw 360 give a 242 * 3 = 726 px
     * width limit and 35 * 3 = 105 px left padding, at 16dip text.
     */
    private int getTextViewLineCount(Context context, CharSequence text) {

        LogTool.FunctionInAndOut(className,"getTextViewLineCount",LogTool.InAndOut.In);

        TextView textView = new TextView(context);
        // The left padding is taken from the measuring width, so the text gets that much less
        // room.
        textView.setPadding((int) (35 * (MyGlobalVars.dpi / 160f)), 0, 0, 0);
        textView.setText(text, TextView.BufferType.SPANNABLE);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

        int deviceWidth ;
        // Only screen widths of exactly 320 or 360 get the narrow limits; every other value uses
        // 404dp.
        if (MyGlobalVars.sw == 320){
            deviceWidth = (int) (212 * (MyGlobalVars.dpi / 160f));
        }else if(MyGlobalVars.sw == 360){
            deviceWidth = (int) (242 * (MyGlobalVars.dpi / 160f));
        }else{
            deviceWidth = (int) (404 * (MyGlobalVars.dpi / 160f));
        }

        // AT_MOST caps the width, so text longer than the cap wraps and getLineCount() rises above
        // 1.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth,
                View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);

        LogTool.FunctionReturn(className,"getTextViewLineCount");
        // The line count is valid only after measure() has run above.
        return textView.getLineCount();

    }


    // The list index of each entry is the "function_num" the server sends in its suggestions.
    private void createOtherServiceEventMap()
    {
        // res is final so the anonymous handlers can use it. The entries are added in order 0 to
        // 22, so each list position equals its index, and the handlers that read their own url
        // through serviceEventMaps.get(n) depend on that n matching.
        final Resources res = parentActivity.getResources();
        // Index 0: in countries with a store, the URL comes from the country parameter "Store";
        // otherwise the server-supplied url is used. An empty url does nothing.
        serviceEventMaps.add(0,new ServiceEventItem(res.getString(R.string.phone_home_store),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String url = "";
                if(CountryUtility.ifStore(MyGlobalVars.language))
                {
                    GetCountryParameter cp = GetCountryParameter.getInstance();
                    url = cp.getParemeter(MyGlobalVars.language).get("Store");
                }else if(serviceEventMaps.get(0).url != null)
                {
                    url = serviceEventMaps.get(0).url;
                }
                if(!url.isEmpty())
                {
                    LaunchBrowser.loadFromURL(parentActivity,url);
                }
            }
        }));
        // Index 1 opens the message center with action "fromHome" inside the tab group.
        serviceEventMaps.add(1,new ServiceEventItem(res.getString(R.string.pc_msssage),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(parentActivity, MsgCenterActivity.class);
                i.setAction("fromHome");
                parentActivity.startChildActivity(MsgCenterActivity.class.toString(),i);

            }
        }));
        // Index 2 opens the coupon page in LiveChatWeb with SSO on; the URL string also serves as
        // the intent action.
        serviceEventMaps.add(2,new ServiceEventItem(res.getString(R.string.home_asus_coupon),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(parentActivity, LiveChatWeb.class);
                i.putExtra("url",res.getString(R.string.ASUSCoupon));
                i.putExtra("supportSSO",true);
                i.setAction(res.getString(R.string.ASUSCoupon));
                parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);

            }
        }));
        serviceEventMaps.add(3,new ServiceEventItem(res.getString(R.string.phone_home_digitalschool),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String url = res.getString(R.string.digitalschool);
                Intent i = new Intent(parentActivity, LiveChatWeb.class);
                i.putExtra("url",url);
                i.putExtra("supportSSO",true);
                i.setAction(parentActivity.getResources().getString(R.string.phone_home_digitalschool));
                parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
            }
        }));
        serviceEventMaps.add(4,new ServiceEventItem(res.getString(R.string.home_rcbooking),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(parentActivity, LiveChatWeb.class);
                i.putExtra("url",res.getString(R.string.RCBookingURL));
                i.putExtra("supportSSO",true);
                i.setAction(res.getString(R.string.home_rcbooking));
                parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
            }
        }));
        serviceEventMaps.add(5,new ServiceEventItem(res.getString(R.string.pc_product_reg),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(parentActivity, ProductsRegiActivity.class);
                i.setAction(HomeActivity.class.getSimpleName());
                parentActivity.startChildActivity(ProductsRegiActivity.class.toString(), i);

            }
        }));
        // Index 6 is one of two web entries here that sets supportSSO false.
        serviceEventMaps.add(6,new ServiceEventItem(res.getString(R.string.home_asus_feed),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String url = res.getString(R.string.ASUSFeed);
                Intent i = new Intent(parentActivity, LiveChatWeb.class);
                i.putExtra("url",url);
                i.putExtra("supportSSO",false);
                i.setAction(parentActivity.getResources().getString(R.string.home_asus_feed));
                parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
            }
        }));
        // Index 7 opens the native market event screen where the language supports it; otherwise
        // it opens the server url in LiveChatWeb, and only if that url is non-empty.
        serviceEventMaps.add(7,new ServiceEventItem(res.getString(R.string.home_market_activity),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if(CountryUtility.ifMarketEvent(MyGlobalVars.language))
                {
                    Intent i = new Intent(parentActivity, MarketEventActivity.class);
                    parentActivity.startChildActivity(MarketEventActivity.class.toString(),i);
                }else if(serviceEventMaps.get(7).url != null)
                {

                    String url = serviceEventMaps.get(7).url;
                    if(!url.isEmpty())
                    {
                        Intent i = new Intent(parentActivity, LiveChatWeb.class);
                        i.putExtra("url", url);
                        i.putExtra("supportSSO", true);
                        i.setAction(parentActivity.getResources().getString(R.string.home_market_activity));
                        parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
                    }
                }
            }
        }));
        // Index 8 gets its URL from the Api at click time and opens it through LaunchBrowser's SSO
        // path.
        serviceEventMaps.add(8, new ServiceEventItem(res.getString(R.string.phone_home_zentalk), new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String url = MyGlobalVars.Api.getZentalkURL();
                LaunchBrowser.loadSupportSSOURL(parentActivity, url);
            }
        }));
        serviceEventMaps.add(9,new ServiceEventItem(res.getString(R.string.phone_home_zencare),new ClickableSpan() {
            @Override
            public void onClick(View textView) {

            }
        }));
        serviceEventMaps.add(10,new ServiceEventItem(res.getString(R.string.phone_home_products),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(parentActivity, ProductsActivity.class);
                parentActivity.startChildActivity(ProductsActivity.class.toString(),intent);
            }
        }));
        // Index 11 reuses startOnlineChat, with its skill check, where live chat is offered;
        // otherwise it opens the suggested url in LiveChatWeb.
        serviceEventMaps.add(11,new ServiceEventItem(res.getString(R.string.txt_zenny_to_onlinechat),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Checks the current language at click time, not when the suggestion arrived.
                if(CountryUtility.ifLiveChat(MyGlobalVars.language)) {
                    startOnlineChat();

                }else if(serviceEventMaps.get(11).url !=null)
                {
                    String url = serviceEventMaps.get(11).url;
                    if(!url.isEmpty())
                    {
                        Intent i = new Intent(parentActivity, LiveChatWeb.class);
                        i.putExtra("url", url);
                        i.putExtra("supportSSO", true);
                        i.setAction(parentActivity.getResources().getString(R.string.phone_home_livechat));
                        parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
                    }
                }
            }
        }));
        // Index 12 opens the hotline URL from the Api in LiveChatWeb with SSO on.
        serviceEventMaps.add(12,new ServiceEventItem(res.getString(R.string.phone_home_hotline),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                String url = MyGlobalVars.Api.getHotlineURL();
                Intent i = new Intent(parentActivity, LiveChatWeb.class);
                i.putExtra("url",url);
                i.putExtra("supportSSO",true);
                i.setAction(parentActivity.getResources().getString(R.string.phone_home_hotline));
                parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
            }
        }));
        serviceEventMaps.add(13,new ServiceEventItem(res.getString(R.string.pad_support),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(parentActivity, SupportInquiryActivity.class);
                parentActivity.startChildActivity(SupportInquiryActivity.class.toString(),i);
            }
        }));
        // Index 14 opens the service center finder.
        serviceEventMaps.add(14,new ServiceEventItem(res.getString(R.string.phone_home_sc),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Where no service center screen is offered for the language, the suggested url is
                // opened in LiveChatWeb, and only when it is non-empty.
                if(CountryUtility.ifServiceCenter(MyGlobalVars.language )) {
                    // Language CN opens the Baidu-based service center. Others open the map screen
                    // only when checkGooglePlayService() passes, and nothing happens when it
                    // fails.
                    if(MyGlobalVars.language == CountryUtility.CN)
                    {
                        Intent i = new Intent(parentActivity, BaiduServiceCenterActivity.class);
                        parentActivity.startChildActivity(BaiduServiceCenterActivity.class.toString(),i);
                    }else
                    {
                        // The loader is built and kept in the field before the static Play
                        // services check runs.
                        serviceCenterDataLoader = new ServiceCenterDataLoader(parentActivity);
                        if (ServiceCenterDataLoader.checkGooglePlayService()) {
                            Intent i = new Intent(parentActivity, MasterServiceCenterActivity.class);
                            parentActivity.startChildActivity(MasterServiceCenterActivity.class.toString(), i);
                        }
                    }

                }else if(serviceEventMaps.get(14).url != null)
                {
                    String url = serviceEventMaps.get(14).url;
                    if(!url.isEmpty())
                    {
                        Intent i = new Intent(parentActivity, LiveChatWeb.class);
                        i.putExtra("url", url);
                        i.putExtra("supportSSO", true);
                        i.setAction(parentActivity.getResources().getString(R.string.phone_home_sc));
                        parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
                    }
                }
            }
        }));
        // Index 15 opens the native FAQ where supported; otherwise it opens the suggested url in
        // LiveChatWeb.
        serviceEventMaps.add(15,new ServiceEventItem(res.getString(R.string.phone_home_faq),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if(CountryUtility.ifFAQ(MyGlobalVars.language)) {
                    Intent i = new Intent(parentActivity, FAQActivity.class);
                    parentActivity.startChildActivity(FAQActivity.class.toString(),i);
                }else if(serviceEventMaps.get(15).url != null){
                    String url = serviceEventMaps.get(15).url;
                    if(!url.isEmpty())
                    {
                        Intent i = new Intent(parentActivity, LiveChatWeb.class);
                        i.putExtra("url", url);
                        i.putExtra("supportSSO", true);
                        i.setAction(parentActivity.getResources().getString(R.string.phone_home_faq));
                        parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
                    }
                }
            }
        }));
        // Index 16 opens the video screen inside the tab group.
        serviceEventMaps.add(16,new ServiceEventItem(res.getString(R.string.phone_home_video),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(parentActivity, VideoActivity.class);
                parentActivity.startChildActivity(VideoActivity.class.toString(),i);
            }
        }));
        serviceEventMaps.add(17,new ServiceEventItem(res.getString(R.string.phone_home_news),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(parentActivity, NewsActivity.class);
                parentActivity.startChildActivity(NewsActivity.class.toString(),i);
            }
        }));
        // Index 18 uses startActivity directly, not startChildActivity, so the social app or
        // browser opens outside the tab group. CN tries a Weibo app URI and other languages a
        // Facebook page URI built from getFB_info "id".
        serviceEventMaps.add(18,new ServiceEventItem(res.getString(R.string.phone_home_fb),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent;
                if (MyGlobalVars.language == CountryUtility.CN) {
                    intent=new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse("sinaweibo://userinfo?uid=0000000000"));
                    PackageManager packageManager = parentActivity.getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // No app resolves the custom URI, so the same intent falls back to a web page
                    // URL; a failed launch is caught and only logged.
                    if (list.size() == 0) {
                        intent.setData(Uri.parse("http://weibo.com/examplebrand"));
                    }
                    try {
                        parentActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else {
                    // "id" builds the app URI, and "url" is the browser fallback when no app
                    // handles it.
                    HashMap<String, String> info = MyGlobalVars.Api.getFB_info();
                    String urlFb = "fb://page/" + info.get("id");
                    Intent intent_fb = new Intent("android.intent.action.VIEW");
                    intent_fb.setData(Uri.parse(urlFb));
                    PackageManager packageManager = parentActivity.getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent_fb, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() == 0) {
                        String urlBrowser = info.get("url");
                        intent_fb.setData(Uri.parse(urlBrowser));
                    }
                    try {
                        parentActivity.startActivity(intent_fb);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
        // Index 19 opens ZennyStartOtherServiceActivity with action "MyProduct"; indexes 21 and 22
        // use the same screen with other actions.
        serviceEventMaps.add(19,new ServiceEventItem(res.getString(R.string.pc_myProduct),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(parentActivity, ZennyStartOtherServiceActivity.class);
                i.setAction("MyProduct");
                parentActivity.startChildActivity(ZennyStartOtherServiceActivity.class.toString(),i);
            }
        }));
        // Index 20 opens the repair progress screen inside the tab group.
        serviceEventMaps.add(20,new ServiceEventItem(res.getString(R.string.pc_fix_progress),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(parentActivity, MyRepairActivity.class);
                parentActivity.startChildActivity(MyRepairActivity.class.toString(),i);

            }
        }));
        // Index 21: action "ModifyProfile" on the shared screen.
        serviceEventMaps.add(21,new ServiceEventItem(res.getString(R.string.pc_modify),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent i = new Intent(parentActivity, ZennyStartOtherServiceActivity.class);
                i.setAction("ModifyProfile");
                parentActivity.startChildActivity(ZennyStartOtherServiceActivity.class.toString(),i);
            }
        }));
        // Index 22 uses action "MemberReward" where member rewards are supported; otherwise it
        // opens the suggested url in LiveChatWeb when it is non-empty.
        serviceEventMaps.add(22,new ServiceEventItem(res.getString(R.string.pc_member_reward),new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if(CountryUtility.ifMemberReward(MyGlobalVars.language)) {
                    Intent i = new Intent(parentActivity, ZennyStartOtherServiceActivity.class);
                    i.setAction("MemberReward");
                    parentActivity.startChildActivity(ZennyStartOtherServiceActivity.class.toString(),i);
                }else if(serviceEventMaps.get(22).url != null){
                    String url = serviceEventMaps.get(22).url;
                    if(!url.isEmpty())
                    {
                        Intent i = new Intent(parentActivity, LiveChatWeb.class);
                        i.putExtra("url", url);
                        i.putExtra("supportSSO", true);
                        i.setAction(parentActivity.getResources().getString(R.string.pc_member_reward));
                        parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
                    }
                }
            }
        }));


    }

}
