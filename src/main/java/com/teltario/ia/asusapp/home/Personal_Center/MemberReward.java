/*
 * Fetches the member's reward data on a background thread and shows it as four sections of rows:
 * space usage, actions, jobs and lottery. onAttach stores the enclosing TabGroupActivity and
 * builds a loading dialog. onCreateView inflates the layout, binds the four row containers, then
 * starts the fetch. When the fetch succeeds, a runnable posted to the UI thread dismisses the
 * dialog and fills each section from the shared reward_list map. onResume resets the main
 * activity's action bar each time the fragment comes to the front.
 */
package com.teltario.ia.asusapp.home.Personal_Center;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each section is read from reward_list under a fixed key ("space", "action", "job", "lottery"),
 * and each key maps to a list of string maps, one map per row.
 */
public class MemberReward extends Fragment {

    // parent activity
    private TabGroupActivity parentActivity;

    // variables
    private HashMap<String, ArrayList<HashMap<String, String>>> reward_list = new HashMap<String, ArrayList<HashMap<String, String>>>();
    private final String className = MemberReward.class.getSimpleName();
    /**
     * HTML shown in place of rows when a section has no reward; it is loaded as data into a
     * WebView, so its markup and inline styles must stay valid HTML.
     */
    private final String rewardEmptyComment = "<span class='red' style='color: #6a6a6a;line-height: 25px;'>[目前尚未有任何獎勵達成，獎勵方法詳見</span><a href=https://account.rewards.example/tw/member-benefits/ style=text-decoration:none;color:#009af1>雲端空間獎勵作為對照表</a><span class='red' style='color: #6a6a6a;line-height: 25px;'>]</span>";

    // UIComponent
    private LoadingProgressDialog loadingDialog;

    // views
    private RelativeLayout space_rl;
    /**
     * Rows are appended to these containers with addView; onCreateView inflates a fresh layout, so
     * each new view starts with empty containers.
     */
    private LinearLayout action_rl, job_rl, lottery_rl;

    @Override
    public void onAttach(Activity activity) {
        LogTool.FunctionInAndOut(className, "onAttach", InAndOut.In);

        // The host activity must be nested inside a TabGroupActivity, or this cast throws
        // ClassCastException; parentActivity is then the Context for inflating rows and the target
        // of runOnUiThread.
        parentActivity = (TabGroupActivity) (getActivity()).getParent();
        // The dialog is built once per attach and reused by every getRewardList call.
        loadingDialog = new LoadingProgressDialog(parentActivity);
        super.onAttach(activity);

        LogTool.FunctionInAndOut(className, "onAttach", InAndOut.Out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);

        LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.member_reward, container, false);

        // findView must run before getRewardList, because the posted UI runnable adds rows to the
        // containers that findView binds.
        findView(v);
        getRewardList();

        LogTool.FunctionReturn(className, "onCreateView");
        return v;
    }

    private void getRewardList() {
        LogTool.FunctionInAndOut(className, "getRewardList", InAndOut.In);

        // The dialog is shown before the worker starts, and both the success path and the failure
        // path dismiss it.
        loadingDialog.show();

        Thread DataThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The network call runs off the main thread, and this assignment replaces the
                    // whole map that the add methods later read.
                    reward_list = MyGlobalVars.Api.getMemberReward();

                    // Rows are built only while the fragment is still attached; if it has been
                    // detached, the result stays in reward_list and nothing is drawn.
                    if (isAdded())
                        parentActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                // Sections are filled in this order, and each add method only
                                // appends to its own container.
                                addSpace();
                                addActionJob(0);
                                addActionJob(1);
                                addLottery();
                            }
                        });
                } catch (Exception e) {
                    // This catch covers only the fetch and the posting. The row building runs
                    // later on the UI thread, outside this try.
                    parentActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    });
                    e.printStackTrace();
                    LogTool.FunctionException(className, "getRewardList", e);

                }
            }
        });

        DataThread.start();

        LogTool.FunctionInAndOut(className, "getRewardList", InAndOut.Out);
    }

    @Override
    public void onResume() {
        super.onResume();

        LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);

        // action bar UI
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        // The flag for the settings entry is set before invalidateOptionsMenu, which asks the
        // platform to recreate the options menu.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.pc_member_reward));

        LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
    }

    private void addLottery() {
        LogTool.FunctionInAndOut(className, "addLottery", InAndOut.In);

        ArrayList<HashMap<String, String>> list = reward_list.get("lottery");

        // no reward, then show comment on the layout
        if (list.size() == 1 && list.get(0).get("ActionComment").equals("")) {
            View v = LayoutInflater.from(parentActivity).inflate(R.layout.action_item, null);
            // The row is inflated with a null root, so the layout params of its XML root are
            // dropped and must be set here: full width, height wrapping its content.
            AbsListView.LayoutParams trparams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(trparams);

            WebView w = (WebView) v.findViewById(R.id.action_comment);
            w.loadDataWithBaseURL(null, rewardEmptyComment, "text/html", "UTF-8", null);

            lottery_rl.addView(v);
        } else { // have reward, then show on the layout
            LayoutInflater inflater = LayoutInflater.from(parentActivity);
            for (int i = 0; i < list.size(); i++) {
                View v = inflater.inflate(R.layout.lottery_item, null);
                AbsListView.LayoutParams trparams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(trparams);

                WebView w = (WebView) v.findViewById(R.id.action_comment);
                // The rewritten comment is stored back into the row's map, so reward_list itself
                // is changed. replaceAll takes a regex, but "color: red" has no special
                // characters, so it matches literally.
                list.get(i).put("ActionComment", parseAddComment(list.get(i).get("ActionComment")));
                list.get(i).put("ActionComment", list.get(i).get("ActionComment").replaceAll("color: red", "color: #505050"));
                w.loadDataWithBaseURL(null, list.get(i).get("ActionComment"), "text/html", "UTF-8", null);

                TextView desc = (TextView) v.findViewById(R.id.desc);
                desc.setText(list.get(i).get("ActionDesc"));

                TextView result = (TextView) v.findViewById(R.id.result);
                result.setText(list.get(i).get("ActionResult"));

                // The last row hides its bottom_line divider, so the section does not end with a
                // separator.
                if (i == list.size() - 1) {
                    v.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                }
                lottery_rl.addView(v);
            }
        }

        LogTool.FunctionInAndOut(className, "addLottery", InAndOut.Out);
    }

    /**
     * An index of 0 reads "action" into action_rl, and any other index reads "job" into job_rl.
     */
    private void addActionJob(int index) {
        LogTool.FunctionInAndOut(className, "addActionJob", InAndOut.In);

        ArrayList<HashMap<String, String>> list;
        if (index == 0) {
            list = reward_list.get("action");
        } else {
            list = reward_list.get("job");
        }

        // no reward, then show comment on the layout
        if (list.size() == 1 && list.get(0).get("ActionComment").equals("")) {
            // When empty, the actions section uses the benefit_item layout and the jobs section
            // uses action_item. Both show rewardEmptyComment.
            if (index == 0) { // benefits
                View v = LayoutInflater.from(parentActivity).inflate(R.layout.benefit_item, null);
                AbsListView.LayoutParams trparams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(trparams);

                WebView w = (WebView) v.findViewById(R.id.action_comment);
                w.loadDataWithBaseURL(null, rewardEmptyComment, "text/html", "UTF-8", null);

                action_rl.addView(v);
            } else { // jobs
                View v = LayoutInflater.from(parentActivity).inflate(R.layout.action_item, null);
                AbsListView.LayoutParams trparams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(trparams);

                WebView w = (WebView) v.findViewById(R.id.action_comment);
                w.loadDataWithBaseURL(null, rewardEmptyComment, "text/html", "UTF-8", null);

                job_rl.addView(v);
            }
        } else { // have reward, then show on the layout
            LayoutInflater inflater = LayoutInflater.from(parentActivity);
            for (int i = 0; i < list.size(); i++) {
                View v = inflater.inflate(R.layout.action_item, null);
                AbsListView.LayoutParams trparams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(trparams);

                // The comment is logged before and after the rewrite, so the server text can be
                // compared with the HTML actually loaded.
                LogTool.Message(Log.DEBUG, "Dev", "ActionComment1:" + list.get(i).get("ActionComment"));
                WebView w = (WebView) v.findViewById(R.id.action_comment);
                list.get(i).put("ActionComment", parseAddComment(list.get(i).get("ActionComment")));
                list.get(i).put("ActionComment", list.get(i).get("ActionComment").replaceAll("color: red", "color: #505050"));
                LogTool.Message(Log.DEBUG, "Dev", "ActionComment2:" + list.get(i).get("ActionComment"));
                w.loadDataWithBaseURL(null, list.get(i).get("ActionComment"), "text/html", "UTF-8", null);

                TextView endTime = (TextView) v.findViewById(R.id.end_time);
                // Each time label is followed by a newline and then the value, so the label and
                // the value sit on two lines.
                endTime.setText(parentActivity.getResources().getString(R.string.end_time) + "\n" + list.get(i).get("MerchandiseEndTime"));
                TextView actionTime = (TextView) v.findViewById(R.id.action_time);
                actionTime.setText(parentActivity.getResources().getString(R.string.action_time) + "\n" + list.get(i).get("ActionTime"));

                TextView size = (TextView) v.findViewById(R.id.size);
                TextView status = (TextView) v.findViewById(R.id.status);
                ImageView status_img = (ImageView) v.findViewById(R.id.check);
                size.setText(list.get(i).get("ExchangedSpace"));
                // An empty ActionTime marks the row as unfinished: the time and the check image
                // are hidden and the "unfinished" text is shown. Otherwise only the check image is
                // shown.
                if (list.get(i).get("ActionTime").equals("")) {
                    actionTime.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                    status_img.setVisibility(View.GONE);
                    status.setText(parentActivity.getResources().getString(R.string.unfinished));
                } else {
                    status.setVisibility(View.GONE);
                    status_img.setVisibility(View.VISIBLE);
                }

                // An empty MerchandiseEndTime hides the end-time view, but the row itself is still
                // added.
                if (list.get(i).get("MerchandiseEndTime").equals("")) {
                    endTime.setVisibility(View.GONE);
                }

                if (i == list.size() - 1) {
                    v.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                }

                if (index == 0) {
                    action_rl.addView(v);
                } else {
                    job_rl.addView(v);
                }
            }
        }

        LogTool.FunctionInAndOut(className, "addActionJob", InAndOut.Out);
    }

    /**
     * Wraps the first "<br>"-separated piece in a grey 18px span. For example, "A<br>B" becomes
     * the span around A, then "<br>B". With three pieces, "A<br>B<br>C" keeps only A and B. split
     * drops trailing empty strings, so "A<br>" gives one piece, and the whole "A<br>" is wrapped.
     */
    private String parseAddComment(String ori) {
        LogTool.FunctionInAndOut(className, "parseAddComment", InAndOut.In);

        String[] tmp = ori.split("<br>");
        if (tmp.length < 2) {
            // The logged return codes 0 and 1 tell which branch produced the result.
            LogTool.FunctionReturn(className, "parseAddComment", 0);
            return "<span class='red' style='color: #6a6a6a;font-size: 18px;line-height: 25px;'>" + ori + "</span>";
        } else {
            LogTool.FunctionReturn(className, "parseAddComment", 1);
            return "<span class='red' style='color: #6a6a6a;font-size: 18px;line-height: 25px;'>" + tmp[0] + "</span>" + "<br>" + tmp[1];
        }
    }

    private void addSpace() {
        LogTool.FunctionInAndOut(className, "addSpace", InAndOut.In);

        // This section counts as empty only when the list has no entries at all, not when it holds
        // a single blank entry like the other sections.
        ArrayList<HashMap<String, String>> list = reward_list.get("space");

        // have reward, then show on the layout; otherwise show comment
        if (list.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(parentActivity);
            for (int i = 0; i < list.size(); i++) {
                View v = inflater.inflate(R.layout.space_item, null);
                // The row is a fixed 96dp tall, converted to pixels by MyGlobalVars.dpi / 160. At
                // 320 dpi that is 96 * 2 = 192 pixels.
                AbsListView.LayoutParams trparams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) (96.0 * (MyGlobalVars.dpi / 160.0)));
                v.setLayoutParams(trparams);

                TextView lastweek_add = (TextView) v.findViewById(R.id.lastweek);
                lastweek_add.setText(list.get(i).get("lastwk"));

                TextView total = (TextView) v.findViewById(R.id.total);
                TextView total2 = (TextView) v.findViewById(R.id.total2);
                total.setText(list.get(i).get("total"));
                // The same total is written into two separate text views of the row.
                total2.setText(list.get(i).get("total"));

                TextView use = (TextView) v.findViewById(R.id.use);
                use.setText(list.get(i).get("used"));

                TextView userate = (TextView) v.findViewById(R.id.use_rate);
                userate.setText(parentActivity.getResources().getString(R.string.use_rate) + list.get(i).get("usedrate"));

                ProgressBar add_bar = (ProgressBar) v.findViewById(R.id.add_progressBar);

                // The last two characters of lastwk and total are cut off and the rest is parsed
                // as a double. With 5 added and a total of 50, the bar gets (5 / 50) * 100 = 10.
                // The cast truncates, so 9.9 becomes 9.
                double add_number = Double.valueOf(list.get(i).get("lastwk").substring(0, list.get(i).get("lastwk").length() - 2));
                double total_number = Double.valueOf(list.get(i).get("total").substring(0, list.get(i).get("total").length() - 2));
                // If total parses to 0, the quotient is Infinity or NaN, and the int cast gives
                // Integer.MAX_VALUE or 0.
                add_bar.setProgress((int) ((add_number / total_number) * 100));

                // Only the final character of usedrate is cut off before parsing. A value of 12.7
                // then sets the bar to 12, because the cast truncates.
                double use_rate = Double.valueOf(list.get(i).get("usedrate").substring(0, list.get(i).get("usedrate").length() - 1));
                ProgressBar use_bar = (ProgressBar) v.findViewById(R.id.total_progressBar);
                use_bar.setProgress((int) use_rate);

                space_rl.addView(v);
            }
        } else {
            // An empty space list shows rewardEmptyComment in one action_item row instead.
            LayoutInflater inflater = LayoutInflater.from(parentActivity);
            View v = inflater.inflate(R.layout.action_item, null);
            AbsListView.LayoutParams trparams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(trparams);

            WebView w = (WebView) v.findViewById(R.id.action_comment);
            w.loadDataWithBaseURL(null, rewardEmptyComment, "text/html", "UTF-8", null);

            space_rl.addView(v);
        }

        LogTool.FunctionInAndOut(className, "addSpace", InAndOut.Out);
    }

    /**
     * The casts must match the view types in member_reward: a RelativeLayout for space, and
     * LinearLayouts for the other three sections.
     */
    private void findView(View v) {
        LogTool.FunctionInAndOut(className, "findView", InAndOut.In);

        space_rl = (RelativeLayout) v.findViewById(R.id.space_rl);
        action_rl = (LinearLayout) v.findViewById(R.id.action_rl);
        job_rl = (LinearLayout) v.findViewById(R.id.job_rl);
        lottery_rl = (LinearLayout) v.findViewById(R.id.lottery_rl);

        LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
    }

}
