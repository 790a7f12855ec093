/*
 * Sends an incoming link URI to the matching screen once startup data is loaded. startInit reads
 * the URI from the launching intent and derives a language index from its last path segment. It
 * saves that index and starts a background login refresh and notification registration, then runs
 * loadData on an AsyncTask. URIs containing "livechat" are handed to LiveChatUtils.openLiveChat
 * along with routeHandler, whose message codes pick the chat screen; other URIs are matched by
 * substring in createDeeplinkIntent. URIs containing "service-center" also need the two location
 * permissions, and a granted permission request runs startInit again.
 */
package com.teltario.ia.asusapp.Phone.Init;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.ICR.ICRActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatConversationActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatLobbyActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatUtils;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.Phone.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.Phone.Repair.ProductRepairActivity;
import com.teltario.ia.asusapp.Phone.ServiceCenter.ServiceCenterActivity;
import com.teltario.ia.asusapp.Phone.SupportInquiry.SupportInquiryActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.RejectRuntimePermissionActivity;
import com.teltario.ia.asusapp.UIComponent.LayoutUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.PermissionUtil;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.ia.asusapp.notify.NotifyHelper;

import java.util.Locale;

public class HandleDeeplinkActivity extends BaseInitActivity {
    private final String tag = "HandleDeeplinkActivity";

    /**
     * Stays null until startInit reads it, which is why setupViews and needsPermission check it
     * for null before use.
     */
    private Uri deeplinkUri;
    /**
     * Computed once in startInit before either branch, so both handleLiveChat and handleDeeplink
     * apply the same value.
     */
    private int languageIndex;

    /**
     * Built as a field initializer while the activity is being constructed, so it binds to the
     * main thread's looper and handleMessage runs on the UI thread. Codes 1 to 4 each open one
     * screen with the shared flags and then finish this activity; any other code does nothing.
     */
    private Handler routeHandler = new Handler() {
        // NEW_TASK together with CLEAR_TASK empties the existing task, so the opened screen
        // becomes its root and the back stack holds nothing from this startup flow.
        private int intentFlags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK;

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1: //Chat Room
                    Intent intent = new Intent(activity, LiveChatConversationActivity.class);
                    intent.setFlags(intentFlags);
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case 2: //Enter ICR with node info
                    Intent intent1 = new Intent(activity, ICRActivity.class);
                    intent1.setFlags(intentFlags);
                    // Code 2 requires msg.obj to be non-null, because its string form is passed on
                    // as the "nodeInfo" extra.
                    intent1.putExtra("nodeInfo", msg.obj.toString());
                    activity.startActivity(intent1);
                    activity.finish();
                    break;
                case 3: //Open Chat lobby directly
                    Intent intent2 = new Intent(activity, LiveChatLobbyActivity.class);
                    intent2.setFlags(intentFlags);
                    activity.startActivity(intent2);
                    activity.finish();
                    break;
                case 4: //Enter Support Inquiry directly
                    Intent intent3 = new Intent(activity, SupportInquiryActivity.class);
                    intent3.setFlags(intentFlags);
                    activity.startActivity(intent3);
                    activity.finish();
                    break;
            }
        }
    };

    /**
     * Worked case: a URI whose last segment is "en" passes "en" to
     * CountryUtility.getLanguageIndex. A URI with no path segment is treated as "none" and takes
     * the first branch, as does a last segment that is literally "none". The result may be -1 only
     * if the helpers return -1.
     */
    private int getLanguageFromUri(Uri deeplinkUri) {
        LogTool.log(tag, "checkDeepLinkLang", InAndOut.In);
        int langIndex = -1;
        String langTwo = deeplinkUri.getLastPathSegment();
        if (langTwo == null)
            langTwo = "none";
        LogTool.log(Log.DEBUG, "ysc", "MyGlobalVars.language = " + MyGlobalVars.language);
        LogTool.log(Log.DEBUG, "ysc", "langTwo = " + langTwo);

        // This value is only logged; each branch below assigns langIndex again.
        langIndex = CountryUtility.getLanguageIndex(langTwo);
        LogTool.log(Log.DEBUG, "ysc", "Index = " + langIndex);


        // When there is no segment, MyGlobalVars.language is used. If it is still -1 (unset), it
        // is first filled from the device's default country and language; applyLanguage persists
        // it later.
        if (langTwo.equalsIgnoreCase("none")) {
            if (MyGlobalVars.language == -1)
                MyGlobalVars.language = CountryUtility.returnLocaleIndex(Locale.getDefault().getCountry(), Locale.getDefault().getLanguage());

            LogTool.log(tag, "checkDeepLinkLang", 0);
            langIndex = MyGlobalVars.language;

        } else if (CountryUtility.getLanguageIndex(langTwo) == 23 && MyGlobalVars.language != -1) {
            // index 23 keeps the current language when one is set
            langIndex = MyGlobalVars.language;

        } else {
            // use the language from the link
            LogTool.logDebug(tag, "checkDeepLinkLang");
            langIndex = CountryUtility.getLanguageIndex(langTwo);

        }

        return langIndex;
    }

    /**
     * Writes the global and the persisted "language" key, which getSavedLanguage reads back, then
     * starts registerMcNotify. It returns without waiting for that thread.
     */
    private void applyLanguage(int language) {
        LogTool.log(tag, "updateLocaleAndMsgCenter", InAndOut.In);
        MyGlobalVars.language = language;
        MyGlobalVars.saveInt("language", MyGlobalVars.language);
        registerMcNotify();
        LogTool.log(tag, "updateLocaleAndMsgCenter", InAndOut.Out);
    }

    /**
     * The layout is set before the task is created so that the final progressBar can be captured
     * by the anonymous AsyncTask.
     */
    private void handleLiveChat() {
        LogTool.log(tag, "handleLiveChat", InAndOut.In);
        applyLanguage(languageIndex);

        setContentView(R.layout.myasus_init_layout);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb);

        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }

            @Override
            protected Exception doInBackground(Void... params) {
                Exception ex = null;
                try {
                    // Any exception from loadData is caught and returned instead of thrown, so
                    // onPostExecute always runs.
                    loadData();
                } catch (Exception e) {
                    ex = e;
                }
                return ex;
            }

            @Override
            protected void onPostExecute(Exception result) {
                progressBar.setVisibility(ProgressBar.GONE);
                // Runs whether or not loadData failed. The actual navigation happens later, when
                // routeHandler receives a message from the live chat helper.
                LiveChatUtils.openLiveChat(progressBar, routeHandler);
            }
        }.execute();
        LogTool.log(tag, "handleLiveChat", InAndOut.Out);
    }

    /**
     * Unlike handleLiveChat, this sets the layout inside onPreExecute. That still happens on the
     * main thread, right after execute() is called.
     */
    private void handleDeeplink() {
        LogTool.log(tag, "handleDeeplink", InAndOut.In);
        applyLanguage(languageIndex);

        new AsyncTask<Void, Void, Exception>() {
            private ProgressBar progressBar;

            @Override
            protected void onPreExecute() {
                setContentView(R.layout.myasus_init_layout);
                progressBar = (ProgressBar) findViewById(R.id.pb);
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }

            @Override
            protected Exception doInBackground(Void... params) {
                Exception ex = null;
                try {
                    loadData();
                } catch (Exception e) {
                    ex = e;
                }
                return ex;
            }

            // finish runs after startActivity succeeds. If no activity matches, the exception
            // is printed and this screen is finished as well.
            @Override
            protected void onPostExecute(Exception result) {
                progressBar.setVisibility(ProgressBar.GONE);
                try {
                    // The target intent is built only now, after loadData has finished, from the
                    // deeplinkUri that startInit stored.
                    activity.startActivity(createDeeplinkIntent());
                    finish();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        }.execute();
        LogTool.log(tag, "handleDeeplink", InAndOut.Out);
    }

    /**
     * Substrings are tested in order and the first match wins. For example, a URI containing both
     * "home" and "service-center" opens ServiceCenterActivity. If nothing matches, no class is
     * set, and the ActivityNotFoundException that startActivity raises is caught in
     * handleDeeplink.
     */
    private Intent createDeeplinkIntent() {
        Intent intent = new Intent();
        if (deeplinkUri.toString().contains("support-inquiry")) {
            intent.setClass(activity, SupportInquiryActivity.class);
        } else if (deeplinkUri.toString().contains("product-register")) {
            intent.setClass(activity, ProductsRegiActivity.class);
        } else if (deeplinkUri.toString().contains("product-repair")) {
            intent.setClass(activity, ProductRepairActivity.class);
        } else if (deeplinkUri.toString().contains("service-center")) {
            intent.setClass(activity, ServiceCenterActivity.class);
        } else if (deeplinkUri.toString().contains("home")) {
            intent.setClass(activity, HomeActivity.class);
        }
        // Uses the same flag set as routeHandler, so every routed screen starts as the root of a
        // cleared task.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Runs on a plain background thread so that the caller returns at once. The login refresh
     * happens only for a logged-in user. Both registrations share one try block, so if registerGcm
     * throws, registerAsus is skipped; the failure is logged and never reaches the caller.
     */
    private void registerMcNotify() {
        LogTool.log(tag, "RegisterMCNotify", InAndOut.In);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (LoginManager.isLoggedIn())
                    LoginManager.getInstance().refresh();
                try {
                    NotifyHelper.registerGcm();
                    NotifyHelper.registerAsus();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogTool.log(tag, "RegisterGCMandASUS", e);
                }
            }
        }).start();
        LogTool.log(tag, "RegisterMCNotify", InAndOut.Out);
    }

    /**
     * Every finish here, including those in routeHandler, turns off the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 0);
    }

    /**
     * Requires the launching intent to carry a data URI, because getLanguageFromUri and the
     * "livechat" check both dereference it. finishInit is called right after the AsyncTask starts,
     * so it runs before the background work completes.
     */
    @Override
    protected void startInit() {
        LogTool.log(tag, "startInit", InAndOut.In);
        deeplinkUri = getIntent().getData();
        languageIndex = getLanguageFromUri(deeplinkUri);
        if (deeplinkUri.toString().contains("livechat")) {
            LogTool.log(Log.DEBUG, "MyASUS", "Init from DeepLink LiveChat");
            handleLiveChat();
            finishInit();

            // The "url" extra is tracked only when it parses to a non-empty query. For example,
            // "…/page?src=x" has the query "src=x" and is tracked, while "…/page" yields a null
            // query and is skipped.
            String liveChatRefer = getIntent().getStringExtra("url");
            if (liveChatRefer != null && !liveChatRefer.isEmpty()) {
                String refers = Uri.parse(liveChatRefer).getQuery();
                if (refers != null && !refers.isEmpty()) {
                    AnalyticsTracker.trackEvent("LiveChatForDeeplink", liveChatRefer);
                }
            }

        } else {
            LogTool.log(Log.DEBUG, "MyASUS", "Init from DeepLink");
            LogTool.log(Log.DEBUG, "MyASUS", "URi = " + deeplinkUri.toString());
            handleDeeplink();
            finishInit();
        }
        LogTool.log(tag, "startInit", InAndOut.Out);
    }

    /**
     * Returns -1 when no language has been saved under the "language" key written by
     * applyLanguage.
     */
    @Override
    protected int getSavedLanguage() {
        return MyGlobalVars.getInt("language", -1);
    }

    /**
     * The button and the ll container share the same fraction of the screen width. The request
     * codes 102 and 103 must match the cases in onRequestPermissionsResult.
     */
    @Override
    protected void setupViews() {
        setContentView(R.layout.root_layout);
        Button button = (Button) findViewById(R.id.btn);
        LayoutUtil.setViewWidth(button, (int)(MyGlobalVars.screenWidth * 0.7222222222222222));
        LayoutUtil.setViewWidth(findViewById(R.id.ll), (int)(MyGlobalVars.screenWidth * 0.7222222222222222));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deeplinkUri != null && deeplinkUri.toString().contains("service-center")) {
                    ActivityCompat.requestPermissions(activity, new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, 103);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.GET_ACCOUNTS
                    }, 102);
                }
            }
        });
    }

    /**
     * Returns true if any permission in the set is not granted. The set must stay in step with the
     * one setupViews requests for the same URI, or a grant would never satisfy this check.
     */
    @Override
    protected boolean needsPermission() {
        return (deeplinkUri != null && deeplinkUri.toString().contains("service-center")
                ? ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) !=
                        PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED
                :
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) !=
                        PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Both codes are handled the same way: when isGranted accepts the results, startInit runs.
     * Otherwise RejectRuntimePermissionActivity opens with a fade, and this activity is not
     * finished. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogTool.log(tag, "onRequestPermissionsResult", InAndOut.In);
        switch (requestCode) {
            case 102:
            case 103: {
                if (PermissionUtil.isGranted(grantResults)) {
                    startInit();
                } else {
                    Intent intent = new Intent(activity, RejectRuntimePermissionActivity.class);
                    activity.startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            }
        }
        LogTool.log(tag, "onRequestPermissionsResult", InAndOut.Out);
    }
}
