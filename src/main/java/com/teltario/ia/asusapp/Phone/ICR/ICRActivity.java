/*
 * Runs a server-driven menu tree as a chat. Each page is a tree node returned by ApiClient, and
 * tapping an item sends that item's value as a chat message. The reply is either a new list of
 * child items or an answer, which may carry a resolved/unresolved survey. Network calls run one at
 * a time on a single-thread executor. Each reply is cached in historyList by tree id, so back
 * navigation can redraw a page at once from the cache while a sync message keeps the server at the
 * same node. currentTreeId marks the page the user wants, and replies for any other tree id are
 * dropped. Failures and nodes with IVR turned off lead to a full-screen "not available" overlay.
 * The background setup started in onCreate (root tree id, executor, tenant texts) must finish
 * before the navigation flows can work.
 */
package com.teltario.ia.asusapp.Phone.ICR;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.ivr.ApiClient;
import com.teltario.ivr.exception.ChatExpiredException;
import com.teltario.ivr.request.CloseChatRequest;
import com.teltario.ivr.request.SendMessageRequest;
import com.teltario.ivr.request.StartChatRequest;
import com.teltario.ivr.request.TenantInfoRequest;
import core.base.app.LocalizedText;
import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.PermissionUtil;
import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatUtils;
import com.teltario.ia.asusapp.Phone.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.Phone.Repair.ProductRepairActivity;
import com.teltario.ia.asusapp.Phone.ServiceCenter.ServiceCenterActivity;
import com.teltario.ia.asusapp.Phone.SupportInquiry.SupportInquiryActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.RejectRuntimePermissionActivity;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TextTagHandler;
import com.teltario.ia.asusapp.UIComponent.TypingText;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view changes happen on the UI thread. Network work runs either on the executor or in the
 * AsyncTask started by onCreate, and those threads reach the views only through runOnUiThread or
 * the Handler fields below.
 */
public class ICRActivity extends BaseActivity2 {

    /**
     * Request code passed to requestPermissions by service-center deep links and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_SERVICE_CENTER = 105;

    private String logTag = "ICRActivity";
    /**
     * setStartMaskAnims and setRemoveMaskAnims rebuild these before each overlay transition.
     * fadeOutAnim and fadeInAnim are shared by both sets, with 300 ms durations when the overlay
     * opens and 100 ms when it closes.
     */
    private ScaleAnimation maskStartAnim;
    private ScaleAnimation maskRemoveAnim;
    private AlphaAnimation fadeOutAnim;
    private AlphaAnimation fadeInAnim;
    private ListView listView;
    private ImageView surveyThanksImg, notAvailableImg;
    private LinearLayout surveyThanksLayout, notAvailableLayout;
    private TypingText greetingText, surveyThanksText, notAvailableText;
    private View maskView, divider;
    private RelativeLayout greetingLayout, icrBtnLayout, progressBarLayout,toolbarLayout;
    private ScrollView answerLayout;
    private TextView surveyText, resolvedText, unresolvedText, answerText, onlineChatBtnText, mailToCsBtnText, backToMainText;
    private FrameLayout resolvedBtn, unresolvedBtn, onlineChatBtn, mailToCsBtn, backToMainBtn;
    private AnimationDrawable talkingAnim, thanksAnim;
    private MenuAdapter menuAdapter;
    /**
     * This is the same list instance that MenuAdapter holds. loadIcrList clears and refills it in
     * place, and setItems(menuItems) then only triggers the refresh.
     */
    private ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();
    /**
     * Cache of full server replies, with at most one entry per tree id (see addToHistory). Back
     * navigation looks pages up here by tree id or by HistoryEntry.path.
     */
    private ArrayList<HistoryEntry> historyList = new ArrayList<HistoryEntry>();
    /**
     * An empty chatId means no chat session is open yet; the item click handler then starts one
     * with enqueueStartTreeId. rootTreeId is set once in onCreate's background task, and
     * currentTreeId changes on each navigation step.
     */
    private String chatId = "",rootTreeId = "",currentTreeId = "",serviceGroup = "";
    public String surveyPreWords = "", surveyThanksWord = "", inputUnsatisfyReasonHint="";
    /**
     * Filled by getSurveyWords from the answer reply. The *Value strings are the chat messages
     * sent when a survey button is tapped, and the *Desc strings are the button labels.
     */
    private String resolvedValue = "",unresolvedValue= "",resolvedDesc = "",unresolvedDesc = "";
    /**
     * hasSurvey decides whether the survey row is shown under an answer. surveyFeedback decides
     * whether "unresolved" opens the feedback dialog or goes straight to the thanks animation.
     */
    private Boolean hasSurvey = false, surveyFeedback = true;

    /**
     * A single thread, so queued requests reach the server in the order the user acted.
     * backPressWhileLoading replaces it after shutdownNow, and onDestroy shuts it down.
     */
    private ExecutorService executor;
    private String loadingTreeId = ""; //紀錄傳給API的treeId
    /**
     * Last known value of nodeInfo.enabledAgent. The button-layout methods fall back to it when a
     * reply cannot be parsed.
     */
    private Boolean enabledAgent = false;
    /**
     * Messages sent to the server to move its position to the root (backToTopValue) or one level
     * up (backToUpValue) after the UI has already been redrawn from the cache.
     */
    private String backToTopValue = "";
    private String backToUpValue = "";

    /**
     * Row data for the menu. The three-argument form is used on sub pages and leaves productLine,
     * serviceTime and nodeCode null. getView reads those fields only in the root layout, and only
     * after a null check.
     */
    class MenuItem2 {
        public String description,value,treeId,productLine,nodeCode,serviceTime;

        public MenuItem2(String description, String value, String treeId) {
            this.description = description;
            this.value = value;
            this.treeId = treeId;
        }

        public MenuItem2(String description, String value, String treeId, String productLine, String serviceTime, String nodeCode) {
            this.description = description;
            this.value = value;
            this.treeId = treeId;
            this.productLine = productLine;
            this.serviceTime = serviceTime;
            this.nodeCode = nodeCode;
        }
    }

    /**
     * Builds the rows for listView. The layout depends on the activity-wide currentTreeId rather
     * than on the items, so every row switches layout together when the page changes.
     */
    public class MenuAdapter extends BaseAdapter {
        private ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

        public MenuAdapter(ArrayList<MenuItem2> items) {
            this.items = items;
        }

        /**
         * Callers pass the shared menuItems list, so this mainly calls notifyDataSetChanged after
         * loadIcrList has refilled it.
         */
        public void setItems(ArrayList<MenuItem2> itemList) {
            items = itemList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Every row reports id 0. The click listener in onCreate reads menuItems by position
         * instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Picks the icon by the suffix of nodeCode; the first matching suffix wins. For example, a
         * code ending in "Phone" gets the mobile icon, and a code matching none of the suffixes
         * gets pic_menu_others.
         */
        public static int getIconRes(String nodeCode) {
            return nodeCode.endsWith("Desktop") ? R.drawable.pic_menu_pc :
                    nodeCode.endsWith("Phone") ? R.drawable.pic_menu_mobile :
                            nodeCode.endsWith("Pad") ? R.drawable.pic_menu_pad :
                                    nodeCode.endsWith("Notebook") ? R.drawable.pic_menu_nb :
                                            nodeCode.endsWith("Network") ? R.drawable.pic_menu_router :
                                                    nodeCode.endsWith("MotherBoard") ? R.drawable.pic_menu_mb :
                                                            nodeCode.endsWith("Wearable") ? R.drawable.pic_menu_wearable_devices :
                                                                    nodeCode.endsWith("SmartHome") ? R.drawable.pic_menu_smart_home :
                                                                            nodeCode.endsWith("Monitor") ? R.drawable.pic_menu_wearable_screen :
                                                                                    nodeCode.endsWith("Server") ? R.drawable.pic_menu_server :
                                                                                            nodeCode.endsWith("Service") ? R.drawable.pic_menu_service :
                                                                                                    nodeCode.endsWith("AllInOne") ? R.drawable.pic_menu_allinone :
                                                                                                            R.drawable.pic_menu_others;
        }

        /**
         * Inflates a new row view on every call, without reusing convertView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Root-page rows show a title, an optional service-time subtitle and a product icon.
            // Deeper pages show only the description text.
            if (currentTreeId.equals(rootTreeId)) {
                v = LayoutInflater.from(activity).inflate(R.layout.icr_main_item, null);
                TextView tvTitle = (TextView) v.findViewById(R.id.title);
                TextView tvSubtitle = (TextView) v.findViewById(R.id.subtitle);
                ImageView imgIcon =(ImageView) v.findViewById(R.id.img);
            
                tvTitle.setText(items.get(position).description);
                String serviceTime = items.get(position).serviceTime;
                // The subtitle is collapsed with GONE, not hidden, when there is no service time,
                // so the title row does not keep an empty second line.
                if (serviceTime != null && !serviceTime.isEmpty()) {
                    tvSubtitle.setVisibility(View.VISIBLE);
                    tvSubtitle.setText(serviceTime);
                } else {
                    tvSubtitle.setVisibility(View.GONE);
                }


                String nodeCode = items.get(position).nodeCode;
                // When nodeCode is null or empty, the icon is left as the layout defines it.
                if (nodeCode != null && !nodeCode.isEmpty()) {
                    imgIcon.setImageResource(getIconRes(nodeCode));
                }
            } else {
                v = LayoutInflater.from(activity).inflate(R.layout.icr_lvitem, null);
                TextView tv = (TextView) v.findViewById(R.id.tv);
                tv.setText(items.get(position).description);
            }
            return v;
        }
    }

    /**
     * Sets enabledAgent to true only when nodeInfo.enabledAgent is exactly "Y". If nodeInfo or the
     * key is missing, the error is logged and the previous value is kept.
     */
    private void setEnabledAgent(JSONObject jobInfo) {
        LogTool.trace(logTag, "setEnabledAgent", LogTool.InAndOut.In);
        try {
            JSONObject nodeInfo = jobInfo.getJSONObject("nodeInfo");
            Boolean et = nodeInfo.getString("enabledAgent").equals("Y");
            enabledAgent = et;
        } catch (JSONException e) {
            e.printStackTrace();
            LogTool.error(logTag, "setEnabledAgent", e);
        }
        LogTool.trace(logTag, "setEnabledAgent", LogTool.InAndOut.Out);
    }

    /**
     * Reads the two navigation messages from the root reply. The JSON error is rethrown, so
     * onCreate's background task stops before createExecutor and addToHistory, and the activity
     * falls to the not-available state.
     */
    private void loadBackToTopValues(JSONObject jobInfo) throws JSONException {
        LogTool.trace(logTag, "getBackToUpAndTopValue", LogTool.InAndOut.In);
        try {
            backToTopValue = jobInfo.getJSONObject("backToTop").getString("value");
            backToUpValue = jobInfo.getJSONObject("backToUp").getString("value");
        } catch (JSONException e) {
            e.printStackTrace();
            LogTool.error(logTag, "getBackToUpAndTopValue", e);
            throw e;
        }
        LogTool.trace(logTag, "getBackToUpAndTopValue", LogTool.InAndOut.Out);
    }

    /**
     * Linear search that returns the first entry with an equal treeId, or null when none matches
     * or the list is empty. treeId must not be null, because equals is called on it.
     */
    private HistoryEntry findHistoryByTreeId(String treeId) {
        LogTool.trace(logTag, "findHistoryHolderByTreeId", LogTool.InAndOut.In);
        if (historyList == null || historyList.isEmpty()) {
            LogTool.traceReturn(logTag, "findHistoryHolderByTreeId", 1);
            return null;
        }

        for (HistoryEntry he : historyList) {
            if (treeId.equals(he.treeId)) {
                LogTool.traceReturn(logTag, "findHistoryHolderByTreeId", 0);
                return he;
            }
        }

        LogTool.traceReturn(logTag, "findHistoryHolderByTreeId", 1);
        return null;
    }

    /**
     * Compares with ArrayList.equals, which matches when the two lists hold the same Integers in
     * the same order. For example, [0, 2] matches an entry whose path is [0, 2], but not one whose
     * path is [2, 0].
     */
    private HistoryEntry findHistoryByPath(ArrayList<Integer> path) {
        LogTool.trace(logTag, "findHistoryHolderByArrayList", LogTool.InAndOut.In);
        if (historyList == null || historyList.isEmpty()) {
            LogTool.traceReturn(logTag, "findHistoryHolderByArrayList", 1);
            return null;
        }

        for (HistoryEntry he : historyList) {
            if (path.equals(he.path)) {
                LogTool.traceReturn(logTag, "findHistoryHolderByArrayList", 0);
                return he;
            }
        }

        LogTool.traceReturn(logTag, "findHistoryHolderByArrayList", 1);
        return null;
    }

    /**
     * Replaces the field with a new single-thread executor. Any tasks still queued on the old one
     * are not carried over.
     */
    private void createExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Binds the views and their listeners. The survey buttons start disabled until
     * showAnswerLayout enables them, and the talking animation starts at once. The mail button's
     * listener is set separately, in onCreate.
     */
    private void findViews() {
        LogTool.trace(logTag, "findView", LogTool.InAndOut.In);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        progressBarLayout = (RelativeLayout) findViewById(R.id.progressBarLayout);
        backToMainBtn = (FrameLayout) findViewById(R.id.back_to_main);
        backToMainBtn.setOnClickListener(backToMainClickListener);
        backToMainText =  (TextView) findViewById(R.id.back_to_main_text);

        greetingLayout = (RelativeLayout) findViewById(R.id.icr_greeting_layout);
        ImageView talkingImg = (ImageView) findViewById(R.id.icr_talking_img);
        talkingAnim = (AnimationDrawable) talkingImg.getBackground();
        talkingAnim.start();
        greetingText = (TypingText) findViewById(R.id.icr_greeting);
        answerLayout = (ScrollView) findViewById(R.id.answer_layout);
        icrBtnLayout = (RelativeLayout) findViewById(R.id.icr_btn_layout);
        surveyText = (TextView) findViewById(R.id.survey);
        answerText = (TextView) findViewById(R.id.answer);
        listView = (ListView) findViewById(R.id.lv);
        // The adapter holds the shared menuItems list from here on.
        menuAdapter = new MenuAdapter(menuItems);
        listView.setAdapter(menuAdapter);
         maskView = findViewById(R.id.maskView);
        surveyThanksLayout=(LinearLayout) findViewById(R.id.survey_thanks_layout);
        surveyThanksText=(TypingText) findViewById(R.id.survey_thanks_text);
        surveyThanksImg = (ImageView) findViewById(R.id.survey_thanks_img);
        thanksAnim = (AnimationDrawable) surveyThanksImg.getBackground();
        notAvailableLayout=(LinearLayout) findViewById(R.id.icr_not_available_layout);
        notAvailableText=(TypingText) findViewById(R.id.icr_not_available_text);
        notAvailableImg = (ImageView) findViewById(R.id.icr_not_available_img);
        divider = findViewById(R.id.divider);
        onlineChatBtn = (FrameLayout) findViewById(R.id.onlinechat_btn);
        onlineChatBtnText = (TextView) findViewById(R.id.onlinechat_btn_tv);
        onlineChatBtn.setOnClickListener(onlineChatClickListener);
        mailToCsBtn = (FrameLayout) findViewById(R.id.mail_to_cs_btn);
        mailToCsBtnText = (TextView) findViewById(R.id.mail_to_cs_btn_tv);
        toolbarLayout = (RelativeLayout) findViewById(R.id.icr_toolbar);
        resolvedText = (TextView) findViewById(R.id.resolvedText);
        unresolvedText = (TextView) findViewById(R.id.unresolvedText);
        resolvedBtn = (FrameLayout) findViewById(R.id.resolvedBtn);
        unresolvedBtn = (FrameLayout) findViewById(R.id.unresolvedBtn);
        resolvedBtn.setOnClickListener(resolvedClickListener);
        unresolvedBtn.setOnClickListener(unresolvedClickListener);
        resolvedBtn.setEnabled(false);
        unresolvedBtn.setEnabled(false);
        LogTool.trace(logTag, "findView", LogTool.InAndOut.Out);
    }

    /**
     * Can be called from executor threads, so the views are changed inside runOnUiThread. On the
     * root page the button bar is hidden and the list gets no bottom margin. On other pages it
     * shows back-to-main plus either the online-chat button (enabledAgent "Y") or the mail button.
     * The flag is also stored in enabledAgent for later fallbacks.
     */
    private void setIcrButtonLayout(final JSONObject jobInfo) {
        LogTool.trace(logTag, "setICRBtnLayout", LogTool.InAndOut.In);
        if ((activity != null) && !activity.isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    JSONObject nodeInfo;
                    try {
                        nodeInfo = jobInfo.getJSONObject("nodeInfo");
                        String treeId = nodeInfo.getString("treeId");
                        divider.setVisibility(View.VISIBLE);

                        // The page is chosen by the treeId in the reply, not by currentTreeId. The
                        // catch branch below uses currentTreeId only because the reply could not
                        // be read.
                        if (treeId.equals(rootTreeId)) {
                            icrBtnLayout.setVisibility(View.GONE);
                            setListBottomMargin(listView, 0);
                        } else {
                            icrBtnLayout.setVisibility(View.VISIBLE);
                            setListBottomMargin(listView, (int) getResources().getDimension(R.dimen.icr_shadow_margin));
                            backToMainBtn.setVisibility(View.VISIBLE);
                            fitTextWidth(backToMainText);

                            Boolean et = nodeInfo.getString("enabledAgent").equals("Y");
                            if (et) {
                                enabledAgent = true;
                                onlineChatBtn.setVisibility(View.VISIBLE);
                                mailToCsBtn.setVisibility(View.GONE);
                                fitTextWidth(onlineChatBtnText);
                            } else {
                                enabledAgent = false;
                                onlineChatBtn.setVisibility(View.GONE);
                                mailToCsBtn.setVisibility(View.VISIBLE);
                                fitTextWidth(mailToCsBtnText);
                            }
                        }
                    } catch (JSONException e) {
                        // Fallback when nodeInfo or its fields are missing. It uses currentTreeId
                        // to choose the page type and the cached enabledAgent to choose the
                        // button, so the bar still matches the last known state.
                        e.printStackTrace();
                        LogTool.error(logTag, "setICRBtnLayout", e);
                        divider.setVisibility(View.VISIBLE);

                        if (currentTreeId.equals(rootTreeId)) {
                            icrBtnLayout.setVisibility(View.GONE);
                            setListBottomMargin(listView, 0);
                        } else {
                            icrBtnLayout.setVisibility(View.VISIBLE);
                            setListBottomMargin(listView, (int) getResources().getDimension(R.dimen.icr_shadow_margin));
                            backToMainBtn.setVisibility(View.VISIBLE);
                            fitTextWidth(backToMainText);

                            if (enabledAgent) {
                                onlineChatBtn.setVisibility(View.VISIBLE);
                                mailToCsBtn.setVisibility(View.GONE);
                                fitTextWidth(onlineChatBtnText);
                            } else {
                                onlineChatBtn.setVisibility(View.GONE);
                                mailToCsBtn.setVisibility(View.VISIBLE);
                                fitTextWidth(mailToCsBtnText);
                            }
                        }
                    }
                }
            });
        }
        LogTool.trace(logTag, "setICRBtnLayout", LogTool.InAndOut.Out);
    }

    /**
     * Takes a value in the units the caller chose and scales it by MyGlobalVars.density. Because
     * bottom is an int, the compound assignment truncates: 8 with density 2.75 gives 22. The
     * result is set on listView, whatever view was passed in.
     */
    private void setListBottomMargin(View v, int bottom) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        bottom *= MyGlobalVars.density;
        mlp.bottomMargin = bottom;
        listView.setLayoutParams(mlp);
    }

    /**
     * After a short delay, rebuilds the label with explicit newlines at the line ends the current
     * layout chose, so the wrapping becomes part of the text itself. Views that are not VISIBLE
     * are left untouched.
     */
    private void fitTextWidth(final TextView textView) {
        LogTool.trace(logTag, "makeTextViewFitWidth", LogTool.InAndOut.In);
        if(textView.getVisibility()==View.VISIBLE) {
            Handler handler = new Handler();
            // The 10 ms delay lets the view lay out its new text first, so getLayout and
            // getLineCount describe the current wrapping.
            handler.postDelayed(new Runnable() {
                public void run() {
                    StringBuilder textWithBreaks = new StringBuilder();
                    Layout sLayout = textView.getLayout();
                    String rawText = textView.getText().toString();
                    int lineEndAt = 0;
                    for (int i = 0; i < textView.getLineCount(); i++) {
                        int lineStartAt = lineEndAt;
                        lineEndAt = sLayout.getLineEnd(i);
                        // A break is added only between lines, and only if the previous piece does
                        // not already end in one. For example, "Contact our" + "team" becomes
                        // "Contact our\nteam", while a piece ending in "\n" gets no second break.
                        if (i != 0 && !textWithBreaks.toString().endsWith("\n"))
                            textWithBreaks.append("\n");
                        textWithBreaks.append(rawText.substring(lineStartAt, lineEndAt));
                    }
                    textView.setText(textWithBreaks);
                }
            }, 10);
        }
        LogTool.trace(logTag, "makeTextViewFitWidth", LogTool.InAndOut.Out);
    }

    /**
     * Keeps only the first reply seen for a tree id. A later reply for the same id, for example
     * after the server redraws a page, is not stored, so cached pages show the first version.
     */
    private void addToHistory(String treeId, JSONObject jobInfo) {
        LogTool.trace(logTag, "addToHistoryList", LogTool.InAndOut.In);
        HistoryEntry he = findHistoryByTreeId(treeId);
        if (he == null) {
            he = new HistoryEntry(treeId, jobInfo);
            historyList.add(he);
        }
        LogTool.trace(logTag, "addToHistoryList", LogTool.InAndOut.Out);
    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, hides the spinner with GONE.
     * onBackPressed reads this visibility to tell whether a load is in flight.
     */
    public void setProgressBarVisibility(final int visibility) {
        LogTool.trace(logTag, "setProgressbarVisibility", LogTool.InAndOut.In);
        if ((activity != null) && !activity.isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (visibility == View.VISIBLE) {
                        progressBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        progressBarLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        LogTool.trace(logTag, "setProgressbarVisibility", LogTool.InAndOut.Out);
    }

    /**
     * Runs on the executor. sendMsgUpdateList draws the reply, so this is used when the page is
     * not cached yet.
     */
    public class ForegroundWorkTask implements Runnable {
        private String msg;

        public ForegroundWorkTask(String msg) {
            this.msg = msg;
        }

        public void run() {
            LogTool.debug(logTag, "Run ForegroundWork: msg=" + msg);
            sendMsgUpdateList(msg);
        }
    }

    /**
     * Runs on the executor. sendMsgInBackground only updates the server-side position and a few
     * fields, and does not redraw, because the page was already drawn from the cache.
     */
    public class BackgroundWorkTask implements Runnable {
        private String msg;

        public BackgroundWorkTask(String msg) {
            this.msg = msg;
        }

        public void run() {
            LogTool.debug(logTag, "Run BackgroundWork: msg=" + msg);
            sendMsgInBackground(msg);
        }
    }

    /**
     * Runs on the executor to open the first chat session at a tree id when no chatId exists yet.
     */
    public class StartTreeIdTask implements Runnable {
        private String treeId;

        public StartTreeIdTask(String treeId) {
            this.treeId = treeId;
        }

        public void run() {
            LogTool.debug(logTag, "Run StartTreeIdWork: treeId=" + treeId);
            startIcrFromTreeId(treeId);
        }
    }

    /**
     * Queued on a new executor by backPressWhileLoading to clear chatId, so the next item click
     * opens a fresh chat through enqueueStartTreeId.
     */
    public class StopWorkTask implements Runnable {
        public void run() {
            LogTool.debug(logTag, "Run StopWork");
            chatId = "";
        }
    }

    /**
     * Rebuilds menuItems and refreshes the list on the UI thread, then jumps back to the first
     * row. If the reply cannot be parsed, jobInfo goes to icrExceptionHandler, which shows the
     * not-available overlay.
     */
    private void updateIcrList(final JSONObject jobInfo) {
        LogTool.trace(logTag, "updateICRList", LogTool.InAndOut.In);
        if ((activity != null) && !activity.isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        loadIcrList(jobInfo);
                        menuAdapter.setItems(menuItems);
                        if (menuItems.size() > 0) {
                            listView.setSelection(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogTool.error(logTag, "updateICRList", e);
                        // The Handler hands the reply to the UI thread. The not-available state
                        // then reads the button flags from it.
                        Message msg = Message.obtain();
                        msg.obj = jobInfo;
                        icrExceptionHandler.sendMessage(msg);
                    }
                }
            });
        }
        LogTool.trace(logTag, "updateICRList", LogTool.InAndOut.Out);
    }

    /**
     * Labels the back-to-main button from backToTop.description and enables it. If the reply has
     * no backToTop object, the button is disabled. A parse error inside backToTop leaves the
     * enabled state as it was.
     */
    private void setBackToTopText(final JSONObject jobInfo) {
        LogTool.trace(logTag, "setBackToTopText", LogTool.InAndOut.In);
        if ((activity != null) && !activity.isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (jobInfo.has("backToTop")) {
                        try {
                            backToMainText.setText(jobInfo.getJSONObject("backToTop").getString("description"));
                            backToMainBtn.setEnabled(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogTool.error(logTag, "setBackToTopText", e);
                        }
                    } else {
                        backToMainBtn.setEnabled(false);
                    }
                }
            });
        }
        LogTool.trace(logTag, "setBackToTopText", LogTool.InAndOut.Out);
    }

    /**
     * currentTreeId is set before the request is queued, so startIcrFromTreeId can tell whether
     * the user has moved elsewhere by the time the reply arrives.
     */
    private void enqueueStartTreeId(String treeId) {
        LogTool.debug(logTag, "addStartTreeIdToSyncQueue: treeId=" + treeId);
        setProgressBarVisibility(View.VISIBLE);
        currentTreeId = treeId;
        executor.execute(new StartTreeIdTask(treeId));
    }

    /**
     * Shows the spinner because the reply will be drawn once it arrives. enqueueSyncMessage shows
     * none, since its page is already on screen.
     */
    private void enqueueForegroundMessage(String msg) {
        LogTool.debug(logTag, "addUIThreadToSyncQueue: msg=" + msg);
        setProgressBarVisibility(View.VISIBLE);
        executor.execute(new ForegroundWorkTask(msg));
    }

    private void enqueueSyncMessage(String msg) {
        LogTool.debug(logTag, "addToSyncQueue: msg=" + msg);
        executor.execute(new BackgroundWorkTask(msg));
    }

    /**
     * Sends the message on the current chat and records the reply's service group and tree id,
     * without touching the views. It returns true on success or after a successful restart, and
     * false on any other failure.
     */
    private Boolean sendMsgInBackground(String msg) {
        LogTool.trace(logTag, "sendMsgInBackground", LogTool.InAndOut.In);
        Boolean retValue = true;
        try {
            JSONObject jresp = ApiClient.request(new SendMessageRequest(chatId, msg));
            JSONObject jobInfo = jresp.getJSONObject("ivrInfo");
            updateServiceGroup(jobInfo);
            parseTreeId(jobInfo);
            LogTool.traceReturn(logTag, "sendMsgInBackground", 0);
        } catch (ChatExpiredException apiEx) {
            LogTool.traceReturn(logTag, "sendMsgInBackground", 1);
            // An expired chat is reopened at loadingTreeId and the same message is sent again, so
            // the server ends at the node the user expects.
            retValue = restartInBackground(msg);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.error(logTag, "sendMsgInBackground", e);
            retValue = false;
        }
        return retValue;
    }

    /**
     * Opens a new chat at the last tree id the server reported (loadingTreeId), stores its chatId,
     * and resends msg. Any failure only returns false.
     */
    private Boolean restartInBackground(String msg) {
        LogTool.trace(logTag, "restartInBackground", LogTool.InAndOut.In);
        Boolean retValue = true;
        try {
            JSONObject jresp = ApiClient.request(new StartChatRequest(loadingTreeId, false));
            chatId = jresp.getString("chatId");
            jresp = ApiClient.request(new SendMessageRequest(chatId, msg));
            JSONObject jobInfo = jresp.getJSONObject("ivrInfo");
            updateServiceGroup(jobInfo);
            parseTreeId(jobInfo);
            retValue = true;
            LogTool.traceExit(logTag, "restartInBackground");
        } catch (Exception e) {
            LogTool.error(logTag, "restartInBackground", e);
            e.printStackTrace();
            retValue = false;
        }

        return retValue;
    }


    /**
     * Steps back one level when the current page is cached. The parent is found by dropping the
     * last element of the current entry's path, redrawn from the cache at once, and the server is
     * then told to move as well. If the current page is not cached yet, it is still loading and
     * backPressWhileLoading takes over.
     */
    private void backPress() {
        LogTool.trace(logTag, "backPress", LogTool.InAndOut.In);
        HistoryEntry he = findHistoryByTreeId(currentTreeId);
        if (he != null) {

            ArrayList<Integer> path = new ArrayList<Integer>();
            path.clear();
            path.addAll(he.path);
            // For example, a current path of [0, 2, 1] looks up the parent entry with path [0, 2].
            path.remove(path.size() - 1);

            HistoryEntry heParent = findHistoryByPath(path);

           if (heParent != null) {
                LogTool.debug(logTag, "currentTreeId change from" + currentTreeId + " to " + heParent.treeId);
                currentTreeId = heParent.treeId;
                loadHistoryList(heParent.response);
            }

            // Defaults to "Y". If the reply has no backToUp.isOnTop, the server is sent
            // backToTopValue.
            String isOnTop = "Y";
            try {
                JSONObject jobInfo = he.response.getJSONObject("ivrInfo");
                isOnTop = jobInfo.getJSONObject("backToUp").getString("isOnTop");
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.error(logTag, "backPress", e);
            }

            // "N" means the server can move one level up with backToUpValue. Any other value sends
            // backToTopValue instead.
            if (isOnTop.equals("N")) {
                enqueueSyncMessage(backToUpValue);
            } else {
                enqueueSyncMessage(backToTopValue);
            }
        } else {
            backPressWhileLoading();
        }
        LogTool.trace(logTag, "backPress", LogTool.InAndOut.Out);
    }

    /**
     * Handles Back while the spinner shows. It computes the parent of the page being loaded from
     * its tree id, redraws that parent from the cache, and either abandons the pending start (when
     * no chat exists) or queues a sync message so the server follows.
     */
    private void backPressWhileLoading() {
        LogTool.trace(logTag, "backPressWhileLoading", LogTool.InAndOut.In);
        LogTool.debug(logTag, "Loading TreeId=" + (currentTreeId));
        // The initial load has not finished yet, so there is no page to step back to: Back leaves,
        // as it does at the root.
        if (executor == null || currentTreeId.isEmpty()) {
            finish();
            LogTool.trace(logTag, "backPressWhileLoading", LogTool.InAndOut.Out);
            return;
        }

        // find the parent entry of the tree id being loaded
        ArrayList<Integer> path = new ArrayList<Integer>();
        path.clear();
        // HistoryEntry.toPath turns the tree id being loaded into a path, and dropping its last
        // element gives the parent's path. If no cached entry has that path, currentTreeId is left
        // unchanged and nothing is redrawn.
        path.addAll(HistoryEntry.toPath(currentTreeId));
        path.remove(path.size() - 1);
        HistoryEntry heLoadingParent = findHistoryByPath(path);
        if (heLoadingParent != null) {
            LogTool.debug(logTag, "change " + currentTreeId + " to " + heLoadingParent.treeId);
            currentTreeId = heLoadingParent.treeId;
        }
        LogTool.debug(logTag, "Backward Page TreeId=" + (currentTreeId));

        // Returning to the root before any chat exists means the only pending work is a start
        // request.
        if (currentTreeId.equals(rootTreeId)) {
            if (chatId == null || chatId.isEmpty()) {
                LogTool.debug(logTag, "no chatId");
                // shutdownNow interrupts the running start request and drops queued tasks.
                // startIcrFromTreeId catches InterruptedIOException quietly for this case, so no
                // not-available screen appears.
                executor.shutdownNow();
                createExecutor();
                if (heLoadingParent != null) {
                    loadHistoryList(heLoadingParent.response);
                    executor.execute(new StopWorkTask());
                }
            } else {
                // A chat already exists, so after the cached root is redrawn the server is told to
                // move up too, keeping its position in step with the screen.
                if (heLoadingParent != null) {
                    loadHistoryList(heLoadingParent.response);
                    enqueueSyncMessage(backToUpValue);
                }
            }
        } else {
            if (heLoadingParent != null) {
                loadHistoryList(heLoadingParent.response);
                enqueueSyncMessage(backToUpValue);
            }
        }

        LogTool.trace(logTag, "backPressWhileLoading", LogTool.InAndOut.Out);
    }

    /**
     * If the root reply is cached, the root is redrawn at once and the server is sent
     * backToTopValue in the background. Otherwise the same message is sent as a foreground
     * request, and its reply is drawn when it arrives.
     */
    private void backToMain() {
        LogTool.trace(logTag, "backToMain", LogTool.InAndOut.In);
        HistoryEntry he = findHistoryByTreeId(rootTreeId);
        if (he != null) {
            LogTool.debug(logTag, "currentTreeId change from" + currentTreeId + " to " + he.treeId);
            currentTreeId = he.treeId;
            loadHistoryList(he.response);
            enqueueSyncMessage(backToTopValue);
        } else {
            enqueueForegroundMessage(backToTopValue);
        }
        LogTool.trace(logTag, "backToMain", LogTool.InAndOut.Out);
    }

    /**
     * Redraws a page from a cached full reply (with "ivrInfo" and "dataType"). It changes
     * menuItems and the adapter directly, so it must run on the UI thread; every caller here runs
     * from a click or Back handler. A dataType of "answer" shows the answer with its survey, and
     * any other dataType shows the item list.
     */
    private void loadHistoryList(JSONObject jresp) {
        LogTool.trace(logTag, "loadHistoryList", LogTool.InAndOut.In);
        setProgressBarVisibility(View.VISIBLE);
        try {
            JSONObject jobInfo = jresp.getJSONObject("ivrInfo");
            // The answer text is read before any view changes, so a reply missing
            // answer.description fails before the page is half redrawn.
            Boolean hasAns = jresp.getString("dataType").equals("answer");
            String answer = "";
            if (hasAns) {
                JSONObject answerObj = jobInfo.getJSONObject("answer");
                answer = answerObj.getString("description");
            }
            setIcrButtonLayout(jobInfo);
            startAnimForGreetingWords(getGreetingWords(jobInfo));
            if (hasAns) {
                getSurveyWords(jobInfo);
                showAnswerLayout(answer);
            } else {
                loadIcrList(jobInfo);
                menuAdapter.setItems(menuItems);
                if (menuItems.size() > 0) {
                    listView.setSelection(0);
                }
                answerLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            setProgressBarVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.error(logTag, "loadHistoryList", e);
            setProgressBarVisibility(View.GONE);
        }
        LogTool.trace(logTag, "loadHistoryList", LogTool.InAndOut.Out);
    }

    /**
     * Replaces every URLSpan whose URL starts with the app's own android-app prefix with a
     * ClickableSpan that opens the matching screen inside the app. Other links keep their URLSpan
     * and open through LinkMovementMethod as usual.
     */
    private void setDeepLinkSpans(TextView textView) {
        LogTool.trace(logTag, "setDeepLinkSpan", LogTool.InAndOut.In);
        SpannableStringBuilder ssb = new SpannableStringBuilder(textView.getText());
        final URLSpan[] urlSpans = ssb.getSpans(0, ssb.length(), URLSpan.class);
        for (final URLSpan span : urlSpans) {
            final String url = span.getURL();
            if (url != null && url.startsWith("android-app://com.teltario.ia.asusapp/")) { //deep link format
                int start = ssb.getSpanStart(span);
                int end = ssb.getSpanEnd(span);
                ssb.removeSpan(span);

                ssb.setSpan(new ClickableSpan() {
                    public void onClick(View view) {
                        // Service-center links ask for storage, account and location permissions
                        // first. onRequestPermissionsResult opens the screen only when all of them
                        // are granted.
                        if (url.contains("service-center")) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    REQUEST_SERVICE_CENTER);
                        } else {
                            activity.startActivity(createDeepLinkIntent(url));
                        }
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Resets the text after each replacement so the view carries the new span. ssb was
                // built from the original text, so every replacement builds on the same builder.
                textView.setText(ssb);
            }
        }
        LogTool.trace(logTag, "setDeepLinkSpan", LogTool.InAndOut.Out);
    }

    /**
     * Maps a deep-link URL to an in-app screen by substring, checked in order, so the first match
     * wins. For example, a URL containing both "support-inquiry" and "home" opens
     * SupportInquiryActivity. FLAG_ACTIVITY_NO_ANIMATION suppresses the transition animation.
     */
    private Intent createDeepLinkIntent(String urlStr) {
        LogTool.trace(logTag, "setDeepLinkIntent", LogTool.InAndOut.In);
        Intent intent = new Intent();
        if (urlStr.contains("support-inquiry")) {
            intent.setClass(activity, SupportInquiryActivity.class);
        } else if (urlStr.contains("product-register")) {
            intent.setClass(activity, ProductsRegiActivity.class);
        } else if (urlStr.contains("product-repair")) {
            intent.setClass(activity, ProductRepairActivity.class);
        } else if (urlStr.contains("service-center")) {
            intent.setClass(activity, ServiceCenterActivity.class);
        } else if (urlStr.contains("home")) {
            intent.setClass(activity, HomeActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        LogTool.traceReturn(logTag, "setDeepLinkIntent", 0);
        return intent;
    }

    /**
     * Covers the page with the mask: the mask grows downward from its top edge (Y scale 0 to 1
     * over 600 ms) while the greeting fades out over 300 ms. Once the mask has finished, the
     * not-available image fades in and the error text is typed out.
     */
    private void startNotAvailableAnim() {
        LogTool.trace(logTag, "startZennyGoToSchoolAnim", LogTool.InAndOut.In);
        // View.setElevation exists only from API 21, so older devices skip it. The two
        // overlay-removal methods restore 4 dp of elevation.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            toolbarLayout.setElevation(0);
        }
        maskView.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.GONE);
        surveyThanksText.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        setStartMaskAnims();
        maskView.startAnimation(maskStartAnim);
        greetingLayout.startAnimation(fadeOutAnim);
        Handler handler = new Handler();
        // 600 ms matches maskStartAnim's duration, so the content appears once the mask fully
        // covers the page.
        handler.postDelayed(new Runnable() {
            public void run() {
                notAvailableLayout.setVisibility(View.VISIBLE);
                notAvailableImg.setVisibility(View.VISIBLE);
                notAvailableText.setVisibility(View.VISIBLE);
                notAvailableImg.startAnimation(fadeInAnim);
                notAvailableText.startTyping(getResources().getString(R.string.ivr_error));
            }
        }, 600); //0.6s delay 
        LogTool.trace(logTag, "startZennyGoToSchoolAnim", LogTool.InAndOut.Out);
    }

    /**
     * Safe to call from any thread, because the work is posted to the UI thread. A null jobInfo
     * skips the button setup. An empty JSONObject, as passed after an early request failure, makes
     * the button setup fall back to the cached enabledAgent.
     */
    private void showNotAvailableState(final JSONObject jobInfo) {
        LogTool.trace(logTag, "handleZennyGoToSchoolAnim", LogTool.InAndOut.In);
        if ((activity != null) && !activity.isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    setProgressBarVisibility(View.GONE);
                    if (jobInfo != null) {
                        setNotAvailableButtonLayout(jobInfo);
                    }
                    startNotAvailableAnim();
                }
            });
        }
        LogTool.trace(logTag, "handleZennyGoToSchoolAnim", LogTool.InAndOut.Out);
    }

    /**
     * The not-available bar drops back-to-main and the divider and keeps a single contact button:
     * online chat when enabledAgent is "Y", otherwise mail. The bar is shown before parsing, so it
     * stays visible even when the reply lacks nodeInfo.
     */
    private void setNotAvailableButtonLayout(JSONObject jobInfo) {
        LogTool.trace(logTag, "setICRNotAvaliableBtnLayout", LogTool.InAndOut.In);
        JSONObject nodeInfo;
        try {
            icrBtnLayout.setVisibility(View.VISIBLE);
            setListBottomMargin(listView, (int) getResources().getDimension(R.dimen.icr_shadow_margin));
            backToMainBtn.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

            nodeInfo = jobInfo.getJSONObject("nodeInfo");
            Boolean et = nodeInfo.getString("enabledAgent").equals("Y");
            if (et) {
                enabledAgent = true;
                onlineChatBtn.setVisibility(View.VISIBLE);
                mailToCsBtn.setVisibility(View.GONE);
                fitTextWidth(onlineChatBtnText);
            } else {
                enabledAgent = false;
                onlineChatBtn.setVisibility(View.GONE);
                mailToCsBtn.setVisibility(View.VISIBLE);
                fitTextWidth(mailToCsBtnText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogTool.error(logTag, "setICRNotAvaliableBtnLayout", e);

            if (enabledAgent) {
                onlineChatBtn.setVisibility(View.VISIBLE);
                mailToCsBtn.setVisibility(View.GONE);
                fitTextWidth(onlineChatBtnText);
            } else {
                onlineChatBtn.setVisibility(View.GONE);
                mailToCsBtn.setVisibility(View.VISIBLE);
                fitTextWidth(mailToCsBtnText);
            }
        }
        LogTool.trace(logTag, "setICRNotAvaliableBtnLayout", LogTool.InAndOut.Out);
    }

    /**
     * Loads the survey texts and option values from an answer reply. hasSurvey becomes true only
     * when the pre-words and both option labels are non-empty. Any missing key leaves hasSurvey
     * false and clears those three texts.
     */
    private void getSurveyWords(JSONObject jobInfo) {
        LogTool.trace(logTag, "getSurveyWords", LogTool.InAndOut.In);
        hasSurvey = false;
        try {
            JSONObject surveyConfig = jobInfo.getJSONObject("surveyConfig");
            surveyPreWords = surveyConfig.getString("surveryPreWords");
            surveyFeedback = surveyConfig.getBoolean("surveyFeedback");
            JSONArray options = jobInfo.getJSONArray("surveyForOption");
            for (int i = 0; i < options.length(); i++) {
                JSONObject o = options.getJSONObject(i);
                // Options are matched by their "type" field. Types other than "resolved" and
                // "unresolved" are ignored, and a later option of the same type overwrites an
                // earlier one.
                if (o.get("type").equals("resolved")) {
                    resolvedDesc = o.getString("description");
                    resolvedValue = o.getString("value");
                } else {
                    if (o.get("type").equals("unresolved")) {
                        unresolvedDesc = o.getString("description");
                        unresolvedValue = o.getString("value");
                    }
                }
            }

            // For example, a reply with a resolved option but no unresolved option leaves
            // unresolvedDesc empty, so no survey row appears.
            if (resolvedDesc.isEmpty() || unresolvedDesc.isEmpty() || surveyPreWords.isEmpty()) {
                hasSurvey = false;
            } else {
                hasSurvey = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            resolvedDesc = "";
            unresolvedDesc = "";
            surveyPreWords = "";
            LogTool.error(logTag, "getSurveyWords", e);
        }
        LogTool.trace(logTag, "getSurveyWords", LogTool.InAndOut.Out);
    }

    /**
     * Builds new animation objects each time, because the fade fields are shared with
     * setRemoveMaskAnims at a different duration. setFillAfter keeps each view at its end state
     * when the animation stops.
     */
    private void setStartMaskAnims() {
        LogTool.trace(logTag, "setStartMaskAnim", LogTool.InAndOut.In);
        // X stays at full scale while Y grows from 0 to 1, pivoting on the view's own top-left
        // corner, so the mask appears to drop down from the top.
        maskStartAnim = new ScaleAnimation(1.0f, 1.0f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        maskStartAnim.setDuration(600);
        maskStartAnim.setFillAfter(true);

        fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(300);
        fadeOutAnim.setFillAfter(true);

        fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setDuration(300);
        fadeInAnim.setFillAfter(true);
        LogTool.trace(logTag, "setStartMaskAnim", LogTool.InAndOut.Out);
    }

    /**
     * The reverse set, at 100 ms: the mask shrinks upward from 1 to 0 in Y, and the fades swap
     * direction.
     */
    private void setRemoveMaskAnims() {
        LogTool.trace(logTag, "setRemoveMaskAnim", LogTool.InAndOut.In);
        maskRemoveAnim = new ScaleAnimation(1.0f, 1.0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        maskRemoveAnim.setDuration(100);
        maskRemoveAnim.setFillAfter(true);

        fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(100);
        fadeOutAnim.setFillAfter(true);

        fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setDuration(100);
        fadeInAnim.setFillAfter(true);
        LogTool.trace(logTag, "setRemoveMaskAnim", LogTool.InAndOut.Out);
    }

    /**
     * Slides the greeting from 5 dp above its place to its place over 400 ms while the new
     * greeting types out. The work is posted to the UI thread because executor threads call this.
     */
    private void startAnimForGreetingWords(final String greetingWords) {
        LogTool.trace(logTag, "startAnimForGreetingWords", LogTool.InAndOut.In);
        if ((activity != null) && !activity.isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(greetingText, "translationY", -5 * MyGlobalVars.density, 0);
                    anim.setDuration(400);
                    anim.start();
                    greetingText.startTyping(LocalizedText.format(greetingWords));
                }
            });
        }
        LogTool.trace(logTag, "startAnimForGreetingWords", LogTool.InAndOut.Out);
    }

    /**
     * Switches from the list to the answer page. The survey row is shown and its buttons
     * re-enabled only when hasSurvey is set, so getSurveyWords must run before this.
     */
    private void showAnswerLayout(final String answer) {
        LogTool.trace(logTag, "showAnswerLayout", LogTool.InAndOut.In);
        if ((activity != null) && !activity.isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    answerLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    if (hasSurvey) {
                        surveyText.setVisibility(View.VISIBLE);
                        resolvedBtn.setVisibility(View.VISIBLE);
                        unresolvedBtn.setVisibility(View.VISIBLE);
                        surveyText.setText(surveyPreWords);
                        resolvedText.setText(resolvedDesc);
                        unresolvedText.setText(unresolvedDesc);
                        setSurveyButtonsEnabled(true);
                    } else {
                        surveyText.setVisibility(View.GONE);
                        resolvedBtn.setVisibility(View.GONE);
                        unresolvedBtn.setVisibility(View.GONE);
                    }
                    // setDeepLinkSpans reads the spans from the text just set, so it has to follow
                    // setText.
                    answerText.setText(LocalizedText.formatWithTags(answer, new TextTagHandler()));
                    setDeepLinkSpans(answerText);
                    // Without LinkMovementMethod the ClickableSpan and URLSpan objects in the
                    // answer would not receive taps.
                    answerText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            });
        }
        LogTool.trace(logTag, "showAnswerLayout", LogTool.InAndOut.Out);
    }

    /**
     * Switches colours and enabled state together. The survey buttons are disabled after one tap,
     * so only one survey option is sent per answer.
     */
    private void setSurveyButtonsEnabled(Boolean eb) {
        LogTool.trace(logTag, "setSurveyBtnEnable", LogTool.InAndOut.In);
        if (eb) {
            resolvedText.setTextColor(ContextCompat.getColor(activity, R.color.icr_surveyBtn_enable));
            unresolvedText.setTextColor(ContextCompat.getColor(activity, R.color.icr_surveyBtn_enable));
            surveyText.setTextColor(ContextCompat.getColor(activity, R.color.black));
            resolvedBtn.setEnabled(true);
            unresolvedBtn.setEnabled(true);
        } else {
            resolvedText.setTextColor(ContextCompat.getColor(activity, R.color.icr_surveyBtn_disable));
            unresolvedText.setTextColor(ContextCompat.getColor(activity, R.color.icr_surveyBtn_disable));
            surveyText.setTextColor(ContextCompat.getColor(activity, R.color.icr_surveyBtn_disable));
            resolvedBtn.setEnabled(false);
            unresolvedBtn.setEnabled(false);
        }
        LogTool.trace(logTag, "setSurveyBtnEnable", LogTool.InAndOut.Out);
    }

    /**
     * Plays the thanks animation and queues resolvedValue on the executor, so it is sent after any
     * earlier pending requests.
     */
    View.OnClickListener resolvedClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            startThanksAnim();
            setSurveyButtonsEnabled(false);
            executor.execute(new SurveyOptionTask(resolvedValue));        }
    };

    /**
     * Queues unresolvedValue first. When surveyFeedback is on, a SurveyDialog is then shown with
     * two handlers: sendSurveyMessageHandler queues the dialog's text and plays the thanks
     * animation, and skipSurveyHandler queues the literal "null".
     */
    View.OnClickListener unresolvedClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            setSurveyButtonsEnabled(false);
            executor.execute(new SurveyOptionTask(unresolvedValue));
            if (surveyFeedback) {
                SurveyDialog surveyDialog = new SurveyDialog(activity, sendSurveyMessageHandler, skipSurveyHandler,inputUnsatisfyReasonHint);
                surveyDialog.show();
            } else {
                startThanksAnim();
            }
        }
    };


    /**
     * Runs on the executor so the survey option goes out in order after any pending navigation
     * requests.
     */
    public class SurveyOptionTask implements Runnable {
        private String msg;

        public SurveyOptionTask(String msg) {
            this.msg = msg;
        }

        public void run() {
            LogTool.debug(logTag, "Run SurveyOptionWork: msg=" + msg);
            sendSurveyOption(msg);
        }
    }

    /**
     * Runs on the executor to send the free-text feedback, or "null" when skipped, after the
     * unresolved option queued before it.
     */
    public class SurveyMessageTask implements Runnable {
        private String msg;

        public SurveyMessageTask(String msg) {
            this.msg = msg;
        }

        public void run() {
            LogTool.debug(logTag, "Run SurveyMessageWork: msg=" + msg);
            sendSurveyMessage(msg);
        }
    }
    /**
     * Does nothing while there is no chat session. An expired chat is reopened by
     * restartSurveyOption, and other failures show an error dialog.
     */
    private void sendSurveyOption(String msg) {
        LogTool.trace(logTag, "sendSurveyOption",LogTool.InAndOut.In);
        if (chatId.isEmpty() == false) {
            try {
                ApiClient.send(new SendMessageRequest(chatId, msg));
            } catch (ChatExpiredException bb) {
                restartSurveyOption(msg);
            } catch (Exception e) {
                DialogUtil.showError(activity);
                e.printStackTrace();
                LogTool.error(logTag, "sendSurveyOption", e);
            }
        }
        LogTool.trace(logTag, "sendSurveyOption", LogTool.InAndOut.Out);
    }

    /**
     * Same flow as sendSurveyOption, but an expired chat goes to restartSurveyMessage, which also
     * resends the unresolved option.
     */
    private void sendSurveyMessage(String msg) {
        LogTool.trace(logTag, "sendSurveyMessage", LogTool.InAndOut.In);
        if (chatId.isEmpty() == false) {
            try {
                ApiClient.send(new SendMessageRequest(chatId, msg));
            } catch (ChatExpiredException bb) {
                restartSurveyMessage(msg);
            } catch (Exception e) {
                DialogUtil.showError(activity);
                e.printStackTrace();
                LogTool.error(logTag, "sendSurveyMessage", e);
            }
        }
        LogTool.trace(logTag, "sendSurveyMessage", LogTool.InAndOut.Out);
    }

    /**
     * Same mask transition as the not-available overlay. After 600 ms the talking animation is
     * swapped for the thanks animation and surveyThanksWord, loaded from tenant info, is typed
     * out.
     */
    private void startThanksAnim() {
        LogTool.trace(logTag, "startThanksForSurveyAnim", LogTool.InAndOut.In);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            toolbarLayout.setElevation(0);
        }
        maskView.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.GONE);
        surveyThanksText.setVisibility(View.GONE);
        setStartMaskAnims();
        maskView.startAnimation(maskStartAnim);
        greetingLayout.startAnimation(fadeOutAnim);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                talkingAnim.stop();
                thanksAnim.start();
                surveyThanksLayout.setVisibility(View.VISIBLE);
                surveyThanksImg.setVisibility(View.VISIBLE);
                surveyThanksText.setVisibility(View.VISIBLE);
                surveyThanksImg.startAnimation(fadeInAnim);
                surveyThanksText.startTyping(surveyThanksWord);
            }
        }, 600); //0.6s delay
        LogTool.trace(logTag, "startThanksForSurveyAnim", LogTool.InAndOut.Out);
    }

    /**
     * Reverses the thanks overlay and shows the list again. The views are set to GONE right after
     * their 100 ms animations start. Callers that want the answer page back, such as
     * onBackPressed, hide the list again afterwards.
     */
    private void removeMaskAnim() {
        LogTool.trace(logTag, "removeMaskAnim", LogTool.InAndOut.In);
        listView.setVisibility(View.VISIBLE);
        setRemoveMaskAnims();
        talkingAnim.start();
        thanksAnim.stop();
        maskView.startAnimation(maskRemoveAnim);
        greetingLayout.startAnimation(fadeInAnim);
        surveyThanksImg.startAnimation(fadeOutAnim);
        maskView.setVisibility(View.GONE);
        surveyThanksImg.setVisibility(View.GONE);
        surveyThanksLayout.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            toolbarLayout.setElevation(4 * MyGlobalVars.density);
        }
        LogTool.trace(logTag, "removeMaskAnim", LogTool.InAndOut.Out);
    }

    /**
     * Reverses the not-available overlay the same way, without touching the talking and thanks
     * animations, since startNotAvailableAnim does not change them.
     */
    private void removeNotAvailableMaskAnim() {
        LogTool.trace(logTag, "removeNotAvalibleMaskAnim", LogTool.InAndOut.In);
        listView.setVisibility(View.VISIBLE);
        setRemoveMaskAnims();
        maskView.startAnimation(maskRemoveAnim);
        greetingLayout.startAnimation(fadeInAnim);
        notAvailableImg.startAnimation(fadeOutAnim);
        maskView.setVisibility(View.GONE);
        notAvailableImg.setVisibility(View.GONE);
        notAvailableLayout.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            toolbarLayout.setElevation(4 * MyGlobalVars.density);
        }
        LogTool.trace(logTag, "removeNotAvalibleMaskAnim", LogTool.InAndOut.Out);
    }


    /**
     * Clears menuItems and refills it from childNodes. A JSON error is rethrown after some rows
     * may already have been added, so callers treat any throw as a failed page.
     */
    private void loadIcrList(JSONObject jresp) throws JSONException {
        LogTool.trace(logTag, "getICRList", LogTool.InAndOut.In);
        try {
            JSONObject nodeInfo = jresp.getJSONObject("nodeInfo");
            String treeId = nodeInfo.getString("treeId");
            JSONArray childNodes = jresp.getJSONArray("childNodes");
            menuItems.clear();

            for (int i = 0; i < childNodes.length(); i++) {
                JSONObject childNode = childNodes.getJSONObject(i);

                // The layout is chosen from the reply's own tree id: root children become rich
                // items with icon and service time, and all other children become plain text rows.
                if (rootTreeId.equals(treeId)) {
                    addMainIcrItem(childNode);
                } else {
                    menuItems.add(new MenuItem2(childNode.getString("description"),
                            childNode.getString("value"),
                            childNode.getString("treeId"))
                    );
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogTool.error(logTag, "getICRList", e);
            throw e;
        }
        LogTool.trace(logTag, "getICRList", LogTool.InAndOut.Out);
    }

    /**
     * Runs on the executor. It opens a chat at treeId, and only if IVR is enabled and the reply
     * still matches currentTreeId does it cache the reply, store the chatId and draw the page. An
     * early return skips the final spinner reset; on the not-available path showNotAvailableState
     * hides the spinner itself.
     */
    private void startIcrFromTreeId(String treeId) {
        LogTool.trace(logTag, "startICRFromTreeId", LogTool.InAndOut.In);
        JSONObject jobInfo = new JSONObject();
        setProgressBarVisibility(View.VISIBLE);
        try {
            // The true argument is used only for this first start; the restart paths pass false.
            JSONObject jresp = ApiClient.request(new StartChatRequest(treeId, true));
            jobInfo = jresp.getJSONObject("ivrInfo");
            if (checkIvrAvailable(jobInfo) == false) {
                showNotAvailableState(jobInfo);
                return;
            }
            String treeIdFromAPI = parseTreeId(jobInfo);
            LogTool.debug(logTag, "treeIdFomAPI=" + treeIdFromAPI + "\n" + "currentTreeId=" + currentTreeId);
            // currentTreeId may have changed while the request ran (for example, Back during
            // loading). A reply for an older target is then dropped without touching chatId or the
            // screen.
            if (treeIdFromAPI.equals(currentTreeId) == false) {
                return;
            }
            updateServiceGroup(jobInfo);
            addToHistory(treeIdFromAPI, jresp);
            chatId = jresp.getString("chatId");
            setIcrButtonLayout(jobInfo);
            startAnimForGreetingWords(getGreetingWords(jobInfo));
            updateIcrList(jobInfo);
        } catch (InterruptedIOException e) {
            // An InterruptedIOException is expected when backPressWhileLoading calls shutdownNow
            // on the executor, so it is only logged.
            e.printStackTrace();
            LogTool.error(logTag, "startICRFromTreeId", e);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.error(logTag, "startICRFromTreeId", e);
            // jobInfo is still the empty object if the request itself failed, and the
            // not-available buttons then fall back to cached flags.
            showNotAvailableState(jobInfo);
        }
        setProgressBarVisibility(View.GONE);
        LogTool.trace(logTag, "startICRFromTreeId", LogTool.InAndOut.Out);
    }

    /**
     * Runs on the executor. It sends msg on the open chat, caches the reply, and draws either the
     * answer page or the new list, unless the IVR is off at the root or the user has already moved
     * to another page. An expired chat is handled by restartIcr, which comes back here with a new
     * chatId.
     */
    private void sendMsgUpdateList(String msg) {
        LogTool.trace(logTag, "sendMsgUpdateList", LogTool.InAndOut.In);
        JSONObject jobInfo = new JSONObject();
        Boolean hasAns = false;
        String answer = "";
        try {
            JSONObject jresp = ApiClient.request(new SendMessageRequest(chatId, msg));
            jobInfo = jresp.getJSONObject("ivrInfo");
            hasAns = jresp.getString("dataType").equals("answer");

            if (hasAns) {
                JSONObject answerObj = jobInfo.getJSONObject("answer");
                answer = answerObj.getString("description");
            }

            JSONObject nodeInfo = jobInfo.getJSONObject("nodeInfo");
            String treeId = nodeInfo.getString("treeId");
            // The reply is cached before the stale check, so a page the user left before it
            // arrived is still available to later navigation from history.
            addToHistory(treeId, jresp);
            updateServiceGroup(jobInfo);

            // The IVR-enabled check applies only while the user is on the root page.
            if (currentTreeId.equals(rootTreeId) && checkIvrAvailable(jobInfo) == false) {
                showNotAvailableState(jobInfo);
                return;
            }

            String treeIdFromAPI = parseTreeId(jobInfo);
            LogTool.debug(logTag, "treeIdFomAPI=" + treeIdFromAPI + "\n" + "currentTreeId=" + currentTreeId);
            // A reply for a page other than currentTreeId is dropped, and so is a reply whose tree
            // id could not be parsed, since parseTreeId then returns "".
            if (treeIdFromAPI.equals(currentTreeId) == false) {
                return;
            }

            setIcrButtonLayout(jobInfo);
            startAnimForGreetingWords(getGreetingWords(jobInfo));
            if (hasAns) {
                getSurveyWords(jobInfo);
                showAnswerLayout(answer);
            } else {
                updateIcrList(jobInfo);
                if ((activity != null) && !activity.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            answerLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            setProgressBarVisibility(View.GONE);
        } catch (ChatExpiredException apiEx) {
            // The message is passed on so the new chat repeats the step the user took.
            restartIcr(msg);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.error(logTag, "sendMsgUpdateList", e);
            showNotAvailableState(jobInfo);
        }
        LogTool.trace(logTag, "sendMsgUpdateList", LogTool.InAndOut.Out);
    }

    /**
     * Stores nodeInfo.serviceGroup for the online-chat button. If the key is missing, the previous
     * group is kept.
     */
    private void updateServiceGroup(JSONObject jobInfo) {
        LogTool.trace(logTag, "getServiceGroup", LogTool.InAndOut.In);
        try {
            JSONObject nodeInfo = jobInfo.getJSONObject("nodeInfo");
            serviceGroup = nodeInfo.getString("serviceGroup");

        } catch (Exception e) {
            e.printStackTrace();
            LogTool.error(logTag, "getServiceGroup", e);
        }

        LogTool.trace(logTag, "getServiceGroup", LogTool.InAndOut.Out);
    }

    /**
     * Runs in onCreate's background task. It stores the survey thanks text and the feedback hint,
     * and takes the online-chat button label from the link text inside applyAgentText, posting the
     * label to the UI thread.
     */
    private void updateTenantInfo(JSONObject jresp) {
        LogTool.trace(logTag, "getTenantInfo", LogTool.InAndOut.In);

        try {

            JSONObject tenantInfo = jresp.getJSONObject("tenantInfo");
            String applyAgentText = tenantInfo.getString("applyAgentText");
            surveyThanksWord = tenantInfo.getString("surveyThanksWord");
            inputUnsatisfyReasonHint=tenantInfo.getString("inputUnsatisfyReasonHint");

            // "<a.*>" is greedy and "(.+?)" lazy. For "Tap <a href='x'>【Live chat】</a> now", group
            // 1 is "【Live chat】", which becomes "Live chat" after the brackets are stripped. With
            // several links, the greedy prefix makes the last one match.
            final String regex = "<a.*>(.+?)</a>";
            final Pattern p = Pattern.compile(regex);
            Matcher matcher = p.matcher(applyAgentText);
            if (matcher.find()) {
                String txt = matcher.group(1);
                if (txt != null && txt.isEmpty() == false) {
                    txt = txt.replaceAll("[【】]", ""); // strip the bracket characters
                    final String label = txt;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            onlineChatBtnText.setText(label);
                        }
                    });
                    LogTool.debug(logTag, "applyAgentText=" + txt);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogTool.error(logTag, "getTenantInfo", e);
        }

        LogTool.trace(logTag, "getTenantInfo", LogTool.InAndOut.Out);
    }

    /**
     * Returns true only when nodeInfo.enabledIVR is exactly "Y". A missing nodeInfo or key counts
     * as unavailable.
     */
    private Boolean checkIvrAvailable(JSONObject jobInfo) {
        LogTool.trace(logTag, "checkIVRavaliable", LogTool.InAndOut.In);

        Boolean ivrAvailable = false;

        try {
            JSONObject nodeInfo = jobInfo.getJSONObject("nodeInfo");
            String ivr = nodeInfo.getString("enabledIVR");
            ivrAvailable = ivr.equals("Y") ? true : false;
        } catch (Exception e) {
            ivrAvailable = false;
            e.printStackTrace();
            LogTool.error(logTag, "checkIVRavaliable", e);
        }

        LogTool.traceExit(logTag, "checkIVRavaliable");
        return ivrAvailable;
    }

    /**
     * Returns "" when greetingWords is absent or unreadable, so the typing animation then shows an
     * empty greeting.
     */
    private String getGreetingWords(JSONObject jobInfo) {
        LogTool.trace(logTag, "getGreetingWords", LogTool.InAndOut.In);

        if (jobInfo.has("greetingWords")) {
            try {
                LogTool.traceReturn(logTag, "getGreetingWords", 0);
                return jobInfo.getString("greetingWords");

            } catch (JSONException e) {
                e.printStackTrace();
                LogTool.traceReturn(logTag, "getGreetingWords", 1);
                return "";
            }
        } else {
            LogTool.traceReturn(logTag, "getGreetingWords", 2);
            return "";
        }
    }

    /**
     * Also records the tree id in loadingTreeId, which restartInBackground reopens at. Returns ""
     * when nodeInfo or treeId is missing.
     */
    private String parseTreeId(JSONObject jobInfo) {
        LogTool.trace(logTag, "getTreeIdFromAPI", LogTool.InAndOut.In);
        String treeId = "";
        try {
            JSONObject nodeInfo = jobInfo.getJSONObject("nodeInfo");
            treeId = nodeInfo.getString("treeId");
            LogTool.debug(logTag, "LoadingTreeId change from " + loadingTreeId + " to " + treeId);
            loadingTreeId = treeId;
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.error(logTag, "getTreeIdFromAPI", e);
        }
        LogTool.traceExit(logTag, "getTreeIdFromAPI");
        return treeId;
    }

    /**
     * Hands the current chatId to the live chat. MyGlobalVars.skipServiceGroup decides whether the
     * service group from the latest reply is passed along.
     */
    View.OnClickListener onlineChatClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (MyGlobalVars.skipServiceGroup) {
                LiveChatUtils.startChat(activity, chatId);
            } else {
                LiveChatUtils.startChatWithGroup(activity, chatId, serviceGroup);
            }
        }
    };

    /**
     * When the thanks overlay is up it is removed as well, so the root list is not left hidden
     * under the mask.
     */
    View.OnClickListener backToMainClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (surveyThanksLayout.getVisibility() == View.VISIBLE) {
                backToMain();
                removeMaskAnim();

            } else {
                backToMain();
            }

        }
    };

    /**
     * Created on the UI thread with the activity, so handleMessage runs there. msg.obj must be the
     * feedback String.
     */
    private final Handler sendSurveyMessageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            LogTool.trace(logTag, "sendSurveyICR", LogTool.InAndOut.In);
            executor.execute(new SurveyMessageTask((String) msg.obj));
            startThanksAnim();
            LogTool.trace(logTag, "sendSurveyICR", LogTool.InAndOut.Out);
        }
    };

    /**
     * Sends the literal text "null" as the feedback message when the user skips the dialog.
     */
    private final Handler skipSurveyHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            LogTool.trace(logTag, "skipSurveyICR", LogTool.InAndOut.In);
            executor.execute(new SurveyMessageTask("null"));
            LogTool.trace(logTag, "skipSurveyICR", LogTool.InAndOut.Out);
        }
    };

    /**
     * Lets UI-thread code hand a reply to the not-available state. updateIcrList uses it when a
     * list reply cannot be parsed.
     */
    private final Handler icrExceptionHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            LogTool.trace(logTag, "handleICRException", LogTool.InAndOut.In);
            try {
                showNotAvailableState((JSONObject) msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.error(logTag, "handleICRException", e);
            }
            LogTool.trace(logTag, "handleICRException", LogTool.InAndOut.Out);
        }
    };

    /**
     * Reopens a chat at currentTreeId after an expired-chat error, stores the new chatId and
     * service group, and resends msg through sendMsgUpdateList, which draws the reply.
     */
    private void restartIcr(String msg) {
        LogTool.trace(logTag, "reStartICR", LogTool.InAndOut.In);
        setProgressBarVisibility(View.VISIBLE);
        JSONObject jobInfo = new JSONObject();
        try {
            LogTool.debug(logTag, "Restart currentTreeId=" + currentTreeId);
            JSONObject jresp = ApiClient.request(new StartChatRequest(currentTreeId, false));
            chatId = jresp.getString("chatId");
            jobInfo = jresp.getJSONObject("ivrInfo");
            updateServiceGroup(jobInfo);
            sendMsgUpdateList(msg);
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.error(logTag, "reStartICR", e);
            showNotAvailableState(jobInfo);
        }

        LogTool.trace(logTag, "reStartICR", LogTool.InAndOut.Out);
    }

    /**
     * Reopens the chat at currentTreeId and resends the survey option. Errors show the error
     * dialog.
     */
    private void restartSurveyOption(String msg) {
        LogTool.trace(logTag, "reStartICRSurveyOption", LogTool.InAndOut.In);
        try {
            JSONObject jresp = ApiClient.request(new StartChatRequest(currentTreeId, false));
            chatId = jresp.getString("chatId");
            ApiClient.request(new SendMessageRequest(chatId, msg));
        } catch (Exception e) {
            DialogUtil.showError(activity);
            e.printStackTrace();
            LogTool.error(logTag, "reStartICRSurveyOption", e);
        }

        LogTool.trace(logTag, "reStartICRSurveyOption", LogTool.InAndOut.Out);
    }
    /**
     * Reopens the chat at currentTreeId. Because the new session has not received the unresolved
     * option, it is sent first, followed by the feedback text.
     */
    private void restartSurveyMessage(String msg) {
        LogTool.trace(logTag, "reStartICRSurveyMessage", LogTool.InAndOut.In);
        try {
            JSONObject jresp = ApiClient.request(new StartChatRequest(currentTreeId, false));
            chatId = jresp.getString("chatId");
            ApiClient.request(new SendMessageRequest(chatId, unresolvedValue));
            ApiClient.request(new SendMessageRequest(chatId, msg));
        } catch (Exception e) {
            DialogUtil.showError(activity);
            e.printStackTrace();
            LogTool.error(logTag, "reStartICRSurveyMessage", e);
        }
        LogTool.trace(logTag, "reStartICRSurveyMessage", LogTool.InAndOut.Out);
    }
    /**
     * currentTreeId is set first so the reply can be checked against it. A cached page is drawn at
     * once with a background sync; otherwise the reply is fetched and drawn in the foreground.
     */
    private void clickListItem(String msg, String treeId) {
        LogTool.trace(logTag, "clickICRListItem", LogTool.InAndOut.In);
        LogTool.debug(logTag, "currentTreeId change from" + currentTreeId + " to " + treeId);
        currentTreeId = treeId;
        HistoryEntry he = findHistoryByTreeId(currentTreeId);
        if (he != null) {
            loadHistoryList(he.response);
            enqueueSyncMessage(msg);
        } else {
            enqueueForegroundMessage(msg);
        }
        LogTool.trace(logTag, "clickICRListItem", LogTool.InAndOut.Out);
    }

    /**
     * Builds a root-page item. customInfo is a JSON object encoded as a string and is parsed only
     * when non-empty, leaving productLine "" otherwise. The other fields are required, and a
     * missing one rethrows so loadIcrList fails.
     */
    private void addMainIcrItem(JSONObject childNode) throws JSONException {
        LogTool.trace(logTag, "addMainICRList", LogTool.InAndOut.In);

        try {
            // A missing customInfo key throws here, before the emptiness check below is reached.
            String customInfoRaw = childNode.getString("customInfo");
            String productLine = "";
            if (customInfoRaw != null && customInfoRaw.isEmpty() == false) {
                JSONObject customInfo = new JSONObject(customInfoRaw);
                productLine = customInfo.getString("productline");
            }

            String serviceTime = childNode.getString("serviceTime");
            String nodeCode = childNode.getString("nodeCode");
            String treeId = childNode.getString("treeId");
            String value = childNode.getString("value");
            String description = childNode.getString("description");

            menuItems.add(new MenuItem2(description, value, treeId, productLine, serviceTime, nodeCode));

        } catch (JSONException e) {
            e.printStackTrace();
            LogTool.error(logTag, "addMainICRList", e);
            throw e;
        }
        LogTool.trace(logTag, "addMainICRList", LogTool.InAndOut.Out);

    }

    /**
     * Back is handled in priority order: an in-flight load, the thanks overlay, the not-available
     * overlay, the root page (which closes the activity), and finally a normal step back.
     */
    @Override
    public void onBackPressed() {
        if (progressBarLayout.getVisibility() == View.VISIBLE) {
            backPressWhileLoading();
        } else if (surveyThanksLayout.getVisibility() == View.VISIBLE) {
            // removeMaskAnim shows the list, so it is hidden again here and the answer page the
            // survey belonged to comes back.
            removeMaskAnim();
            listView.setVisibility(View.GONE);
            answerLayout.setVisibility(View.VISIBLE);
        } else if (notAvailableLayout.getVisibility() == View.VISIBLE) {
            // Navigates back and then clears the overlay, so the parent page is visible
            // underneath.
            backPress();
            removeNotAvailableMaskAnim();
        } else if (currentTreeId.equals(rootTreeId)) {
            super.onBackPressed(); //結束ICR
        } else {
            backPress();
        }
    }


    /**
     * Binds the views, then loads the root page in an AsyncTask. The root reply arrives as a JSON
     * string in the "nodeInfo" extra. The executor is created inside that task, so executor-based
     * flows depend on it having finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogTool.trace(logTag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icr_activity);

        findViews();

        // Opens the support inquiry screen and closes this activity, so onDestroy closes the chat.
        mailToCsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, SupportInquiryActivity.class);
                activity.startActivity(intent);
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                String value = menuItems.get(position).value;
                String treeId = menuItems.get(position).treeId;
                // With no chat open yet, the tap starts one at the item's tree id. Otherwise the
                // item's value is sent on the existing chat.
                if (chatId == null || chatId.isEmpty()) {
                    enqueueStartTreeId(treeId);
                } else {
                    clickListItem(value, treeId);
                }
            }
        });

        final AsyncTask<Void, Void, Boolean> loadIcrAsyncTask = new AsyncTask<Void, Void, Boolean>() {
            JSONObject jobInfo;

            @Override
            protected Boolean doInBackground(Void... voids) {
                Boolean result = false;
                try {
                    Intent intent = getIntent();
                    Bundle bundle = intent.getExtras();
                    // Any failure here, such as a missing extra, bad JSON or a failed tenant
                    // request, makes the task return false and shows the not-available state.
                    String jsonStr = bundle.getString("nodeInfo");
                    JSONObject jsonRes = new JSONObject(jsonStr);
                    JSONObject jresp = ApiClient.request(new TenantInfoRequest());
                    jobInfo=jsonRes.getJSONObject("ivrInfo");
                    updateTenantInfo(jresp);
                    // The first page shown is the root; every later currentTreeId is compared
                    // against this value.
                    currentTreeId = parseTreeId(jobInfo);
                    rootTreeId = currentTreeId;
                    updateServiceGroup(jobInfo);
                    loadBackToTopValues(jobInfo);
                    setEnabledAgent(jobInfo);
                    // Created only after all parsing succeeds. If anything before it throws,
                    // executor stays null, which backPressWhileLoading checks.
                    createExecutor();
                    addToHistory(currentTreeId, jsonRes);
                    LogTool.debug(logTag, "currentTreeId=" + currentTreeId);
                    // The result decides whether onPostExecute draws the root list or the
                    // not-available overlay.
                    result = checkIvrAvailable(jobInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
                return result;
            }

            // Runs on the UI thread, so it can refill menuItems directly. A parse failure while
            // building the list also ends in the not-available overlay.
            @Override
            protected void onPostExecute(Boolean available) {
                try {
                    if (available) {
                        loadIcrList(jobInfo);
                        menuAdapter.setItems(menuItems);
                        if (menuItems.size() > 0) {
                            listView.setSelection(0);
                        }
                        setBackToTopText(jobInfo);
                        startAnimForGreetingWords(getGreetingWords(jobInfo));
                    } else {
                        showNotAvailableState(jobInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showNotAvailableState(jobInfo);
                }
                // Hides the spinner shown in onPreExecute on every outcome.
                setProgressBarVisibility(View.GONE);
            }

            @Override
            protected void onPreExecute() {
                setProgressBarVisibility(View.VISIBLE);
            }
        };
        loadIcrAsyncTask.execute();

        LogTool.trace(logTag, "onCreate", LogTool.InAndOut.Out);
    }

    /**
     * Stops the executor first, so queued requests cannot reuse the chat, then closes the chat on
     * a new thread, because network calls are not allowed on the UI thread.
     */
    @Override
    protected void onDestroy() {
        LogTool.trace(logTag, "onDestroy", LogTool.InAndOut.In);
        //停止
        try {
            executor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
//關閉
        Thread closeChatThread = new Thread(new Runnable() {
            public void run() {
                try {
                    ApiClient.send(new CloseChatRequest(chatId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Uses the chatId current at the moment the thread runs. Failures are only printed.
        closeChatThread.start();
        super.onDestroy();
        LogTool.trace(logTag, "onDestroy", LogTool.InAndOut.Out);
    }

    /**
     * Handles the permission request made by service-center deep links. If every permission is
     * granted, the service center opens without a transition animation. Otherwise the rejection
     * screen opens with a fade.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogTool.trace(logTag, "onRequestPermissionsResult", LogTool.InAndOut.In);
        switch (requestCode) {
            case REQUEST_SERVICE_CENTER:
                if (PermissionUtil.allGranted( grantResults)) {
                    Intent intent = new Intent(activity, ServiceCenterActivity.class);
                    // in order to disable slide animation when jump to a different page
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, RejectRuntimePermissionActivity.class);
                    activity.startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
        }
        LogTool.trace(logTag, "onRequestPermissionsResult", LogTool.InAndOut.Out);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
