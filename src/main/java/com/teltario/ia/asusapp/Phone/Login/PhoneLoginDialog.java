/*
 * Drives member sign-in for the phone UI through three routes: a password dialog, Google or
 * Facebook open-ID sign-in, and a device account-manager ticket, each ending with a session ticket
 * stored in MyGlobalVars.loginData. The entry points login, openlogin and aaclogin show a loading
 * dialog and post one of three Runnables onto a single background HandlerThread. That Runnable
 * calls the SSO API, refreshes notifications, saves loginData and posts loginPass and tab updates
 * back through a Handler on the constructing thread. Each Runnable also starts a one-second Timer
 * as a watchdog: after about 31 ticks it drops queued work and offers a retry that replays the
 * login kind recorded in nowLoginType. The refresh methods re-run a login in the background when a
 * ticket expires, updating only the stored ticket, the action bar subtitle and notifications,
 * while MyGlobalVars.checkLogin silences error messages once any login has succeeded.
 */
package com.teltario.ia.asusapp.Phone.Login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.HomeMainActivity;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatActivity;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.Lobby;
import com.teltario.ia.asusapp.Login.PadGoogleOAuthWeb;
import com.teltario.ia.asusapp.Phone.Register.PhoneRegister;
import com.teltario.ia.asusapp.Phone.Register.PhoneRegisterFrag3;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.MainTabActivity;
import com.teltario.ia.asusapp.notify.NotifyClass;
import com.selderio.http.CheckInternet;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the dialogs, background handler and watchdog timer for one sign-in helper; the Context
 * given to the constructor is used for every dialog, toast and resource lookup, and error UI
 * appears only when that Context equals MyGlobalVars.mMain.
 */
public class PhoneLoginDialog extends MainTabActivity {

    private Context mContext;
    private String userticket;
    private String uercusId;
    private String userAccount;
    /**
     * Both handler and UIthread use the no-argument Handler constructor, so they post to the
     * looper of the thread that constructs this object; the background Runnables use UIthread to
     * hand view work back, while handler carries the delayed switch to registration.
     */
    private Handler handler = new Handler();
    private Handler UIthread = new Handler();
    /**
     * Records which login last ran and is set at the start of each background Runnable: 1 for
     * account and password, 2 for open ID, 3 for the account-manager ticket. loginClk reads it to
     * repeat the same kind after a timeout, and it is also written into loginData as loginType.
     */
    private int nowLoginType = 0;
    private static final String className = PhoneLoginDialog.class
            .getSimpleName();
    /**
     * Consulted by login and aaclogin before any work is posted; openlogin skips this check.
     */
    private CheckInternet checkInternet;
    private LoadingProgressDialog loadingDialog;
    private AlertDialog infoDialog;
    /**
     * Bound to a HandlerThread started in the constructor, so every login and refresh Runnable
     * runs off the UI thread and they run one at a time in posting order; a second request waits
     * until the first has finished.
     */
    private Handler mhandler;
    /** temp value */
    private String login_account;
    /**
     * login_account and login_pwd snapshot the dialog fields, or the values from regist_to_login,
     * before rLogin is posted, so the background thread never reads the EditText views; the Cancel
     * button resets both to empty, and register uses login_account to prefill the account field.
     */
    private String login_pwd;
    /**
     * Open-ID identity with the keys "email" and "id", filled by the Google or Facebook handlers
     * or passed in through OpenIdLogin, then read by openLogin and, on result code 2, handed to
     * the registration page by changeToRegister.
     */
    private HashMap<String, String> openid_info;

    /**
     * Provider code sent along with openid_info: the callers in this class use 0 for Google and 1
     * for Facebook.
     */
    private int openID_login_type;

    /**
     * Positive button of the timeout dialog built in showDialog: it retries through the entry
     * point that started the last attempt, chosen by nowLoginType, and does nothing while that
     * value is still 0. A password retry through login re-reads the dialog fields rather than
     * reusing the earlier snapshot.
     */
    private DialogInterface.OnClickListener loginClk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogTool.FunctionInAndOut(className, "loginClk", LogTool.InAndOut.In);
            switch (nowLoginType) {
            case 1:
                login();
                break;
            case 2:
                openlogin();
                break;
            case 3:
                aaclogin();
                break;
            default:
                break;
            }
            LogTool.FunctionInAndOut(className, "loginClk", LogTool.InAndOut.Out);
        }
    };

    /**
     * Negative button of the timeout dialog; it abandons the attempt and only calls
     * MyGlobalVars.mMain.closeLog().
     */
    private DialogInterface.OnClickListener cencelAlertClk = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogTool.FunctionInAndOut(className, "cencelAlertClk", LogTool.InAndOut.In);

            MyGlobalVars.mMain.closeLog();

            LogTool.FunctionInAndOut(className, "cencelAlertClk", LogTool.InAndOut.Out);
        }
    };

    /**
     * Button of the login-error dialog raised by rLogin; expandLog is posted through UIthread
     * rather than run inline, so it runs after this click handler returns.
     */
    private DialogInterface.OnClickListener reLoginClk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogTool.FunctionInAndOut(className, "reLoginClk", LogTool.InAndOut.In);

            UIthread.post(new Runnable() {
                @Override
                public void run() {
                    MyGlobalVars.mMain.expandLog();
                }
            });

            LogTool.FunctionInAndOut(className, "reLoginClk", LogTool.InAndOut.Out);
        }
    };

    /** Login Dialog */
    private AlertDialog loginDialog;
    private EditText loginAccount;
    private EditText loginPwd;
    private ImageButton fb;
    private ImageButton google;
    private Button forgewPwd;
    private ImageButton account_manager;
    /**
     * Opens the forgot-password address from the API in whatever app handles ACTION_VIEW for it;
     * if no app can, the ActivityNotFoundException is logged and nothing else happens.
     */
    private View.OnClickListener forget = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogTool.FunctionInAndOut(className, "forget", LogTool.InAndOut.Out);
            try {
                String forgotUrl = MyGlobalVars.Api.getForgetPWDURL();
                Uri uri = Uri.parse(forgotUrl);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        uri);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                LogTool.FunctionException(className, "forget", e);
            }
            LogTool.FunctionInAndOut(className, "forget", LogTool.InAndOut.Out);
        }
    };

    // Login
    private Runnable rLogin = new Runnable() {
        // Password login, run on mhandler's background thread: it sends the snapshotted account
        // and password to ssologin, and on ResultCode "1" stores the returned ticket and customer
        // id, refreshes user data and notifications, saves loginData and posts the UI updates. Any
        // other ResultCode shows the login-error dialog. A map without ResultCode does nothing
        // here, so the loading dialog and watchdog stay up until the timeout path in timerTask
        // takes over.
        public void run() {
            LogTool.FunctionInAndOut(className, "rLogin", LogTool.InAndOut.In);
            nowLoginType = 1;
            String account = login_account;
            String pwd = login_pwd;
            MyGlobalVars.connectionAPI(mContext);
            try {
                // The watchdog starts before the blocking network call so that a hung request
                // still reaches showDialog after about 31 seconds; every exit path below calls
                // ConnectTimerCancel to stop it.
                RunConnectTimer();
                HashMap<String, String> ssoHashMap = new HashMap<String, String>();
                ssoHashMap = MyGlobalVars.Api.ssologin("w000000011", account,
                        pwd);
                if (ssoHashMap.containsKey("ResultCode")) {
                    if (ssoHashMap.get("ResultCode").equals("1")) {
                        userticket = ssoHashMap.get("ticket");
                        uercusId = ssoHashMap.get("cus_id");
                        // Fetches the user's data with the new ticket before notifications use it;
                        // if this or any later step throws, the catch block reports an API error
                        // even though a ticket was already received.
                        MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004",
                                userticket);
                        
                        LogTool.Message(Log.DEBUG, "ysc", "user ticket received");
                        LogTool.Message(Log.DEBUG, "ysc", "uercusId = " + uercusId);
                        
                        NotifyClass.update(MyGlobalVars.mMain, mContext,
                                uercusId, userticket, MyGlobalVars.language);
                        NotifyClass.getSenderListAndLatestMessage(userticket);
                        NotifyClass
                                .setBadge(mContext, MyGlobalVars.notify_unread);
                        MyGlobalVars.mMain.delMCSenderList();
                        MyGlobalVars.mMain.delMCAllMessageList();

                        // These entries are what refreshRlogin reads back later: the password is
                        // kept so the ticket can be renewed without asking again, and loginType
                        // "1" marks a password login. saveLoginData runs after all the puts so it
                        // sees every one of them.
                        MyGlobalVars.loginData.put("Cus_id", uercusId);
                        MyGlobalVars.loginData.put("Ticket", userticket);
                        MyGlobalVars.loginData.put("Password", pwd);
                        MyGlobalVars.loginData.put("loginType",
                                Integer.toString(nowLoginType));
                        saveLoginData();
                        MyGlobalVars.mMain
                                .saveNotifyUnread(MyGlobalVars.notify_unread);

                        // View work such as loginPass, the tab refresh and dialog dismissal is
                        // posted to UIthread because this Runnable runs on the background thread.
                        UIthread.post(new Runnable() {
                            @Override
                            public void run() {
                                loginPass();

                                // Tab 1 needs nothing more. On tab 6 the live-chat Lobby fragment,
                                // when both that activity and the fragment exist, reloads through
                                // loadapi. Unlike the open-ID and account-manager paths, this path
                                // does not move tab 5 back to tab 0.
                                int cur_tab = MyGlobalVars.mMain.MainTabHost
                                        .getCurrentTab();
                                if (cur_tab == 1) {

                                } else if (MyGlobalVars.mMain.MainTabHost
                                        .getCurrentTab() == 6) {

                                    LiveChatActivity LCA = (LiveChatActivity) MyGlobalVars.tabPhoneLiveChat
                                            .getLocalActivityManager()
                                            .getActivity(
                                                    LiveChatActivity.class
                                                            .toString());
                                    if (LCA != null) {
                                        Lobby lobby = (Lobby) LCA
                                                .getFragmentManager()
                                                .findFragmentByTag("Lobby");
                                        if (lobby != null) {
                                            lobby.loadapi();
                                        }

                                    }

                                }

                                ConnectTimerCancel();

                                // The loading dialog may already be gone, for example after
                                // onPause or the timeout path dismissed it, so it is cancelled
                                // only while still showing.
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.cancel();
                                }

                                MyGlobalVars.checkLogin = true;

                                MyGlobalVars.mMain.closeLog();

                            }
                        });

                        // checkLogin is set here on the background thread as well as in the posted
                        // Runnable, so it is already true before the UI work runs; the timeout and
                        // error branches check it and stay silent once it is set.
                        MyGlobalVars.account = account;
                        MyGlobalVars.pwd = pwd;

                        MyGlobalVars.checkLogin = true;

                    } else {
                        // Any ResultCode other than "1" counts as a failed password login. The
                        // error dialog appears only if no login has succeeded yet, mMain is not
                        // finishing, and this helper was built with mMain as its Context;
                        // otherwise the reason is only logged.
                        loadingDialog.dismiss();
                        ConnectTimerCancel();
                        if (!MyGlobalVars.checkLogin) {
                            if (!MyGlobalVars.mMain.isFinishing()) {
                                if (mContext.equals(MyGlobalVars.mMain)) {
                                    infoDialog = new AlertDialog.Builder(
                                            MyGlobalVars.mMain)
                                            .setMessage(R.string.login_error)
                                            .setPositiveButton(R.string.check,
                                                    reLoginClk).create();

                                    infoDialog.show();
                                } else {
                                    LogTool.Message(Log.DEBUG, "myasus",
                                            "Login not show dialog : mcontext != Main");
                                }

                            } else {
                                LogTool.Message(Log.DEBUG, "myasus",
                                        "Login not show dialog : Main is finishing");
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // Network or parsing failures land here: the spinner and watchdog are stopped, the
                // badge is redrawn from the current unread count, and the same three conditions
                // decide whether a login_api_error toast appears.
                e.printStackTrace();
                loadingDialog.dismiss();
                ConnectTimerCancel();
                NotifyClass.setBadge(mContext, MyGlobalVars.notify_unread);
                if (!MyGlobalVars.checkLogin) {
                    if (!MyGlobalVars.mMain.isFinishing()) {
                        if (mContext.equals(MyGlobalVars.mMain)) {
                            Toast.makeText(MyGlobalVars.mMain,
                                    R.string.login_api_error, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            LogTool.Message(Log.DEBUG, "myasus",
                                    "Login not show dialog : mcontext != Main");
                        }

                    } else {
                        LogTool.Message(Log.DEBUG, "myasus",
                                "Login not show dialog : Main is finishing");
                    }
                }
                LogTool.FunctionException(className, "rLogin", e);
            }
        }
    };

    // OPEN ID Login
    private Runnable openLogin = new Runnable() {
        // Open-ID login on the background thread, using the openid_info and openID_login_type set
        // by OpenIdLogin. ResultCode "1" follows the same success steps as rLogin but with an
        // empty password; "2" sends the user to registration; any other code shows a short
        // login_error toast instead of a dialog.
        public void run() {
            LogTool.FunctionInAndOut(className, "openLogin", LogTool.InAndOut.In);
            nowLoginType = 2;
            MyGlobalVars.connectionAPI(mContext);

            try {
                RunConnectTimer();

                HashMap<String, String> ssoHashMap = new HashMap<String, String>();
                ssoHashMap = MyGlobalVars.Api.openID_ssologin(openid_info,
                        openID_login_type);

                if (ssoHashMap.containsKey("ResultCode")) {
                    if (ssoHashMap.get("ResultCode").equals("1")) {

                        userticket = ssoHashMap.get("ticket");
                        uercusId = ssoHashMap.get("cus_id");

                        MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004",
                                userticket);
                        NotifyClass.update(MyGlobalVars.mMain, mContext,
                                uercusId, userticket, MyGlobalVars.language);
                        NotifyClass.getSenderListAndLatestMessage(userticket);
                        NotifyClass
                                .setBadge(mContext, MyGlobalVars.notify_unread);
                        MyGlobalVars.mMain.delMCSenderList();
                        MyGlobalVars.mMain.delMCAllMessageList();

                        MyGlobalVars.loginData.put("Cus_id", uercusId);
                        MyGlobalVars.loginData.put("Ticket", userticket);
                        // An open-ID session has no password, so refreshRlogin cannot renew it;
                        // the provider id and email saved below are what refreshOpenlogin uses
                        // instead.
                        MyGlobalVars.loginData.put("Password", "");
                        MyGlobalVars.loginData.put("loginType",
                                Integer.toString(nowLoginType));
                        MyGlobalVars.loginData.put("openid_id",
                                openid_info.get("id"));
                        MyGlobalVars.loginData.put("openid_email",
                                openid_info.get("email"));

                        saveLoginData();
                        MyGlobalVars.mMain
                                .saveNotifyUnread(MyGlobalVars.notify_unread);

                        UIthread.post(new Runnable() {
                            @Override
                            public void run() {
                                loginPass();

                                int cur_tab = MyGlobalVars.mMain.MainTabHost
                                        .getCurrentTab();
                                // Tab 5 is the tab that changeToRegister selects; after a
                                // successful open-ID login the user is moved from there to tab 0.
                                if (cur_tab == 1) {

                                } else if (MyGlobalVars.mMain.MainTabHost
                                        .getCurrentTab() == 5) {
                                    MyGlobalVars.mMain.MainTabHost
                                            .setCurrentTab(0);
                                } else if (MyGlobalVars.mMain.MainTabHost
                                        .getCurrentTab() == 6) {

                                    LiveChatActivity LCA = (LiveChatActivity) MyGlobalVars.tabPhoneLiveChat
                                            .getLocalActivityManager()
                                            .getActivity(
                                                    LiveChatActivity.class
                                                            .toString());
                                    if (LCA != null) {
                                        Lobby lobby = (Lobby) LCA
                                                .getFragmentManager()
                                                .findFragmentByTag("Lobby");
                                        if (lobby != null) {
                                            lobby.loadapi();
                                        }
                                    }
                                    
                                }
                                ConnectTimerCancel();

                                loadingDialog.cancel();
                                MyGlobalVars.checkLogin = true;
                                MyGlobalVars.mMain.closeLog();
                            }
                        });

                        // MyGlobalVars.account takes the provider email, since this path has no
                        // typed account name.
                        MyGlobalVars.account = openid_info.get("email");
                        MyGlobalVars.pwd = "";
                        MyGlobalVars.checkLogin = true;
                    } else if (ssoHashMap.get("ResultCode").equals("2")) {
                        // ResultCode "2" leads to registration: the log panel is closed first, and
                        // changeToRegister runs 400 ms later through handler, so the tab switch
                        // comes after the closeLog call on that looper.
                        loadingDialog.dismiss();
                        ConnectTimerCancel();
                        UIthread.post(new Runnable() {
                            @Override
                            public void run() {
                                MyGlobalVars.mMain.closeLog();
                                handler.postDelayed(changeToRegister, 400);
                            }
                        });
                        
                    } else {
                        loadingDialog.dismiss();
                        ConnectTimerCancel();
                        if (!MyGlobalVars.checkLogin) {
                            if (!MyGlobalVars.mMain.isFinishing()) {
                                if (mContext.equals(MyGlobalVars.mMain)) {
                                    Toast.makeText(mContext,
                                            R.string.login_error,
                                            Toast.LENGTH_SHORT).show();

                                } else {
                                    LogTool.Message(Log.DEBUG, "myasus",
                                            "Login not show dialog : mcontext != Main");
                                }
                            } else {
                                LogTool.Message(Log.DEBUG, "myasus",
                                        "Login not show dialog : Main is finishing");
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                ConnectTimerCancel();
                NotifyClass.setBadge(mContext, MyGlobalVars.notify_unread);
                if (!MyGlobalVars.checkLogin) {
                    if (!MyGlobalVars.mMain.isFinishing()) {
                        if (mContext.equals(MyGlobalVars.mMain)) {
                            Toast.makeText(MyGlobalVars.mMain,
                                    R.string.login_api_error, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            LogTool.Message(Log.DEBUG, "myasus",
                                    "Login not show dialog : mcontext != Main");
                        }
                    } else {
                        LogTool.Message(Log.DEBUG, "myasus",
                                "Login not show dialog : Main is finishing");
                    }
                }

                LogTool.FunctionException(className, "openLogin", e);
            }
            LogTool.FunctionInAndOut(className, "openLogin", LogTool.InAndOut.Out);
        }
    };

    /** AAC Login for AAC get tickets */
    private Runnable AsusLogin = new Runnable() {
        // Account-manager login on the background thread. It makes no SSO call of its own and
        // instead uses the userticket, uercusId and userAccount set by AccountManagerLogin, so
        // that method must run first. It fetches user data with that ticket and then repeats the
        // notification, loginData and UI steps of the other paths with loginType "3".
        @Override
        public void run() {
            LogTool.FunctionInAndOut(className, "AsusLogin", LogTool.InAndOut.In);
            nowLoginType = 3;
            MyGlobalVars.connectionAPI(mContext);
            try {
                RunConnectTimer();
                MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004",
                        userticket);
                NotifyClass.update(MyGlobalVars.mMain, mContext, uercusId,
                        userticket, MyGlobalVars.language);
                NotifyClass.getSenderListAndLatestMessage(userticket);
                NotifyClass.setBadge(mContext, MyGlobalVars.notify_unread);
                MyGlobalVars.mMain.delMCSenderList();
                MyGlobalVars.mMain.delMCAllMessageList();

                MyGlobalVars.loginData.put("Cus_id", uercusId);
                MyGlobalVars.loginData.put("Ticket", userticket);
                MyGlobalVars.loginData.put("Password", "");
                MyGlobalVars.loginData.put("loginType",
                        Integer.toString(nowLoginType));
                saveLoginData();
                MyGlobalVars.mMain.saveNotifyUnread(MyGlobalVars.notify_unread);

                UIthread.post(new Runnable() {
                    @Override
                    public void run() {
                        loginPass();

                        int cur_tab = MyGlobalVars.mMain.MainTabHost
                                .getCurrentTab();
                        if (cur_tab == 1) {

                        } else if (MyGlobalVars.mMain.MainTabHost
                                .getCurrentTab() == 5) {
                            MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
                        } else if (MyGlobalVars.mMain.MainTabHost
                                .getCurrentTab() == 6) {

                            LiveChatActivity LCA = (LiveChatActivity) MyGlobalVars.tabPhoneLiveChat
                                    .getLocalActivityManager().getActivity(
                                            LiveChatActivity.class.toString());
                            if (LCA != null) {
                                Lobby lobby = (Lobby) LCA
                                        .getFragmentManager()
                                        .findFragmentByTag("Lobby");
                                if (lobby != null) {
                                    lobby.loadapi();
                                }
                            }
                            
                            
                        }
                        ConnectTimerCancel();
                        loadingDialog.cancel();

                        MyGlobalVars.checkLogin = true;

                        MyGlobalVars.mMain.closeLog();

                        LogTool.FunctionInAndOut(className, "rLogin", LogTool.InAndOut.Out);
                    }
                });

                // The account name comes from the account argument of AccountManagerLogin rather
                // than from the dialog.
                MyGlobalVars.account = userAccount;
                MyGlobalVars.pwd = "";

                MyGlobalVars.checkLogin = true;
            } catch (Exception e) {
                e.printStackTrace();
                // When the failure text contains "ticket expired", the account helper is asked for
                // a fresh token before the usual failure handling; the attempt itself is not
                // retried here.
                if(e.toString().contains("ticket expired")) {
                	MyGlobalVars.mMain.mAsusAccountHelper.refreshAuthToken();
                }
                loadingDialog.dismiss();
                ConnectTimerCancel();
                NotifyClass.setBadge(mContext, MyGlobalVars.notify_unread);
                if (!MyGlobalVars.checkLogin) {
                    if (!MyGlobalVars.mMain.isFinishing()) {
                        if (mContext.equals(MyGlobalVars.mMain)) {
                            Toast.makeText(MyGlobalVars.mMain,
                                    R.string.login_api_error, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            LogTool.Message(Log.DEBUG, "myasus",
                                    "Login not show dialog : mcontext != Main");
                        }
                    } else {
                        LogTool.Message(Log.DEBUG, "myasus",
                                "Login not show dialog : Main is finishing");
                    }
                }

                LogTool.FunctionException(className, "AsusLogin", e);
            }
            LogTool.FunctionInAndOut(className, "AsusLogin", LogTool.InAndOut.Out);
        }
    };

    /**
     * Opens registration for an open-ID user who got ResultCode "2". It selects tab 5, finds
     * PhoneRegister in the register tab and that activity's fragment tagged "regist_page1", and
     * passes openID_login_type and openid_info to it through updateInfo. Both lookups are cast and
     * used without null checks, so that activity and fragment must already exist.
     */
    private final Runnable changeToRegister = new Runnable() {
        @Override
        public void run() {
            LogTool.FunctionInAndOut(className, "changeToRegister", LogTool.InAndOut.In);
            MyGlobalVars.mMain.MainTabHost.setCurrentTab(5);
            PhoneRegister PR = (PhoneRegister) MyGlobalVars.tabphoneRegister
                    .getLocalActivityManager().getActivity(
                            PhoneRegister.class.toString());
            PhoneRegisterFrag3 prf3 = (PhoneRegisterFrag3) PR
                    .getFragmentManager().findFragmentByTag("regist_page1");
            prf3.updateInfo(openID_login_type, openid_info);
            LogTool.FunctionInAndOut(className, "changeToRegister", LogTool.InAndOut.Out);
        }
    };

    /** Constructor */
    public PhoneLoginDialog(Context context) {
        // Builds everything up front: the background HandlerThread, the loading dialog and,
        // through findview, the login dialog. findview reads MyGlobalVars.mMain.hasACM, so mMain
        // must be set before construction.
        LogTool.FunctionInAndOut(className, "PhoneLoginDialog", LogTool.InAndOut.In);
        this.mContext = context;
        this.checkInternet = new CheckInternet(mContext);
        // The thread is started before getLooper is called, because a HandlerThread only has a
        // looper once it is running.
        HandlerThread thread = new HandlerThread("thread");
        thread.start();
        mhandler = new Handler(thread.getLooper());
        loadingDialog = new LoadingProgressDialog(mContext);
        loadingDialog
                .setMessage(mContext.getResources().getString(
                        R.string.login_thread));

        // Listener attaches handlers to the views that findview looks up, so the two calls must
        // run in this order.
        findview();
        Listener();
        LogTool.FunctionInAndOut(className, "PhoneLoginDialog", LogTool.InAndOut.Out);
    }

    /** Auto Login */
    public void AutomaticLogin() {
        // Signs in with whatever the login dialog's account and password fields currently hold,
        // since login reads them directly; the dialog itself is not shown.
        LogTool.FunctionInAndOut(className, "AutomaticLogin", LogTool.InAndOut.In);
        login();
        LogTool.FunctionInAndOut(className, "AutomaticLogin", LogTool.InAndOut.Out);
    }

    public boolean isShowing() {
        LogTool.FunctionInAndOut(className, "isShowing", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "isShowing");
        // Reports the login dialog only; the loading, error and timeout dialogs are not
        // considered.
        return loginDialog.isShowing();
    }

    /** Open ID Login */
    public void OpenIdLogin(int type, HashMap<String, String> info) {
        // The provider code and identity go into fields before openlogin posts openLogin, because
        // the background Runnable reads them from there; a second call made before that Runnable
        // runs would replace them.
        LogTool.FunctionInAndOut(className, "OpenIdLogin", LogTool.InAndOut.In);
        this.openID_login_type = type;
        this.openid_info = info;
        openlogin();
        LogTool.FunctionInAndOut(className, "OpenIdLogin", LogTool.InAndOut.Out);
    }

    /** Asus Account Login */
    public void AccountManagerLogin(String cusid, String ticket, String account) {
        // The ticket, customer id and account are kept in fields for AsusLogin to read on the
        // background thread; aaclogin then checks connectivity before posting it.
        LogTool.FunctionInAndOut(className, "AccountManagerLogin", LogTool.InAndOut.In);
        this.userticket = ticket;
        this.uercusId = cusid;
        this.userAccount = account;

        LogTool.Message(Log.DEBUG, "JSP", "TICKET received");
        LogTool.Message(Log.DEBUG, "JSP", "uercusId = " + uercusId);
        LogTool.Message(Log.DEBUG, "JSP", "userAccount = " + userAccount);
        
        aaclogin();
        LogTool.FunctionInAndOut(className, "AccountManagerLogin", LogTool.InAndOut.Out);
    }

    /** Build the login dialog and find its views */
    private void findview() {
        // Creates the AlertDialog without showing it; register shows it. Buttons given to the
        // builder close the dialog on click, so register replaces the Sign in button's listener
        // after showing it to keep the dialog open when a field is empty.
        LogTool.FunctionInAndOut(className, "findview", LogTool.InAndOut.In);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        AlertDialog.Builder loginDialogBuilder = new AlertDialog.Builder(
                mContext);
        View loginDialogLayout = inflater.inflate(R.layout.phone_login_dialog,
                null);

        loginDialogBuilder.setView(loginDialogLayout);
        loginDialogBuilder.setTitle(mContext.getResources().getString(
                R.string.sign_in));
        // This builder listener checks the account first and then the password, and toasts
        // whichever is empty first; register overrides it once the dialog is on screen.
        loginDialogBuilder.setPositiveButton(
                mContext.getResources().getString(R.string.sign_in),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (loginAccount.getText().toString().isEmpty()) {
                            Toast.makeText(mContext, R.string.login_no_email,
                                    Toast.LENGTH_SHORT).show();
                        } else if (loginPwd.getText().toString().isEmpty()) {
                            Toast.makeText(mContext, R.string.login_no_pw,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            login();
                        }
                    }
                });

        loginDialogBuilder.setNeutralButton(
                mContext.getResources().getString(R.string.register),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Go to Register Page.
                        loginDialog.dismiss();
                        // The register page opens only when the home tab container exists;
                        // otherwise the button just closes the dialog.
                        if (MyGlobalVars.tabphoneHome != null) {
                            Intent intent = new Intent(
                                    MyGlobalVars.tabphoneHome,
                                    PhoneRegister.class);
                            MyGlobalVars.tabphoneHome.startChildActivity(
                                    PhoneRegister.class.toString(), intent);
                        }

                    }
                });
        loginDialogBuilder.setNegativeButton(
                mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the snapshot makes the next register call show an empty account
                        // field.
                        login_account = "";
                        login_pwd = "";
                    }
                });

        /** View Initial */
        loginAccount = (EditText) loginDialogLayout.findViewById(R.id.mail);
        // Html.fromHtml wraps each hint in an italic span.
        loginAccount.setHint(Html.fromHtml("<i>"
                + loginDialogLayout.getResources().getString(
                        R.string.contents_email) + "</i>"));
        loginPwd = (EditText) loginDialogLayout.findViewById(R.id.password);
        loginPwd.setHint(Html.fromHtml("<i>"
                + loginDialogLayout.getResources().getString(R.string.pwd)
                + "</i>"));
        forgewPwd = (Button) loginDialogLayout.findViewById(R.id.forgotPW);
        fb = (ImageButton) loginDialogLayout.findViewById(R.id.fbButton);
        google = (ImageButton) loginDialogLayout.findViewById(R.id.googleButton);
        account_manager = (ImageButton) loginDialogLayout.findViewById(R.id.asus_account);

        // Add Feature Asus Account Manager.
        if (MyGlobalVars.mMain.hasACM) {
            // The account-manager button is offered only when MyGlobalVars.mMain.hasACM is true.
            account_manager.setVisibility(View.VISIBLE);
        } else {
            account_manager.setVisibility(View.GONE);
        }

        loginDialog = loginDialogBuilder.create();
        LogTool.FunctionInAndOut(className, "findview", LogTool.InAndOut.Out);
    }

    /** Listener Function */
    private void Listener() {
        LogTool.FunctionInAndOut(className, "Listener", LogTool.InAndOut.In);
        // Facebook sign-in records the tracker event, shows the loading dialog and starts
        // FacebookLogin on a new plain thread; the result comes back through Session callbacks,
        // not through mhandler.
        fb.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((MyGlobalVars) mContext.getApplicationContext())
                        .sendEventTracker("MainPage/MemberCenter/Login/FB");

                // The isShowing guard keeps a second tap from calling show again while the spinner
                // is already visible.
                if (!loadingDialog.isShowing())
                    loadingDialog.show();

                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FacebookLogin();
                    }
                });
                th.start();
            }
        });

        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((MyGlobalVars) mContext.getApplicationContext())
                        .sendEventTracker("MainPage/MemberCenter/Login/Google");

                // Google sign-in prefers an account already on the device: the name of the first
                // account of type com.google serves as both email and id and goes straight to
                // OpenIdLogin with type 0. For an account named n, openid_info becomes email=n and
                // id=n, and refreshOpenlogin later uses that equality to recognise a Google login.
                Account[] Googleaccounts = AccountManager.get(mContext)
                        .getAccountsByType("com.google");
                if (Googleaccounts.length > 0) {
                    Account google_acc = Googleaccounts[0];

                    openid_info = new HashMap<String, String>();
                    openid_info.put("email", google_acc.name);
                    openid_info.put("id", google_acc.name);
                    OpenIdLogin(0, openid_info);
                } else {
                    // With no Google account on the device, an OAuth authorization URL is built
                    // from the redirect URI and client id in MyGlobalVars with email and profile
                    // scopes and opened in PadGoogleOAuthWeb via mMain with request code 7788, so
                    // the result goes to mMain's onActivityResult.
                    String AccountURL = "https://accounts.google.com/o/oauth2/auth?"
                            + "scope=email%20profile&redirect_uri="
                            + MyGlobalVars.google_redirect_uri
                            + "&response_type=code&client_id="
                            + MyGlobalVars.google_client_id;
                    Intent intent = new Intent(MyGlobalVars.mMain,
                            PadGoogleOAuthWeb.class);
                    intent.setData(Uri.parse(AccountURL));
                    MyGlobalVars.mMain.startActivityForResult(intent, 7788);
                }
            }
        });
        
        
        account_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// If the account helper reports a logged-in state, only a token refresh is
            	// requested and the loading dialog stays up meanwhile; otherwise the helper's own
            	// login is started. Neither branch posts AsusLogin directly.
            	if(MyGlobalVars.mMain.mAsusAccountHelper.isLogin()) {
            		loadingDialog.show();
            		MyGlobalVars.mMain.mAsusAccountHelper.refreshAuthToken();
            	}else {
            		MyGlobalVars.mMain.mAsusAccountHelper.login();
            	}
            	
                
            }
        });

        // Logs each key and returns false, so every key, Back included, still gets the dialog's
        // default handling.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                LogTool.Message(Log.DEBUG, "selderio", "keyCode = " + keyCode);
                LogTool.Message(Log.DEBUG, "selderio", "KeyEvent = " + event);
                return false;
            }
        });

        forgewPwd.setOnClickListener(forget);
        LogTool.FunctionInAndOut(className, "Listener", LogTool.InAndOut.Out);
    }

    /** Facebook Login */
    private void FacebookLogin() {
        LogTool.FunctionInAndOut(className, "FacebookLogin", LogTool.InAndOut.In);
        // Opens or reuses the active Facebook session tied to mMain, asking for the basic_info and
        // email permissions. When the status callback sees an open session, a Graph me request
        // runs asynchronously, and its user's id and email become the open-ID identity for a type
        // 1 login.
        Session.openActiveSession(MyGlobalVars.mMain, true,
                Arrays.asList("basic_info", "email"),
                new Session.StatusCallback() {

                    @Override
                    public void call(Session session, SessionState state,
                            Exception exception) {

                        if (session.isOpened()) {
                            Request.newMeRequest(Session.getActiveSession(),
                                    new Request.GraphUserCallback() {
                                        // callback after Graph API response with user
                                        // object
                                        @Override
                                        public void onCompleted(
                                                GraphUser user, Response response) {
                                            // A null user starts no login and no dismissal, so the
                                            // loading dialog stays up; an exception while reading
                                            // the email or id, or while starting the login, only
                                            // closes the spinner.
                                            if (user != null) {
                                                try {
                                                    openid_info = new HashMap<String, String>();
                                                    openid_info.put(
                                                            "email",
                                                            user.getProperty(
                                                                    "email")
                                                                    .toString());
                                                    openid_info.put("id",
                                                            user.getId());
                                                    OpenIdLogin(1, openid_info);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    LogTool.FunctionException(
                                                            className,
                                                            "FacebookLogin", e);
                                                    if (loadingDialog
                                                            .isShowing())
                                                        loadingDialog.dismiss();
                                                }

                                            }
                                        }
                                    }).executeAsync();
                        } else {
                            // Any callback with a session that is not open closes the spinner and
                            // starts nothing.
                            if (loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    }
                });
        LogTool.FunctionInAndOut(className, "FacebookLogin", LogTool.InAndOut.Out);
    }

    /** Update Google Info */
    public void GOOGLE_updateInfo(HashMap<String, String> info) {
        LogTool.FunctionInAndOut(className, "GOOGLE_updateInfo", LogTool.InAndOut.In);
        // Accepts a Google identity gathered elsewhere and sends it down the type 0 open-ID path.
        OpenIdLogin(0, info);
        LogTool.FunctionInAndOut(className, "GOOGLE_updateInfo", LogTool.InAndOut.Out);
    }

    /** Update FB Info */
    public void FB_updateInfo(HashMap<String, String> info) {
        LogTool.FunctionInAndOut(className, "FB_updateInfo", LogTool.InAndOut.In);
        // Same as GOOGLE_updateInfo but with type 1 for Facebook.
        OpenIdLogin(1, info);
        LogTool.FunctionInAndOut(className, "FB_updateInfo", LogTool.InAndOut.Out);
    }

    /** Show the login dialog */
    public boolean register() {
        LogTool.FunctionInAndOut(className, "register", LogTool.InAndOut.In);
        // Shows the login dialog: the account field is refilled from the last snapshot, or left
        // empty after Cancel or before any attempt; the password is always cleared and the account
        // field gets focus. The method always returns true.
        if (login_account != null && !login_account.isEmpty()) {
            loginAccount.setText(login_account);
        } else {
            loginAccount.setText("");
        }

        // The analytics call runs on its own thread, apart from the dialog work below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((MyGlobalVars) MyGlobalVars.mMain.getApplicationContext())
                        .setGATrack("MemberRegisterLogin");
            }
        }).start();

        loginPwd.setText("");

        loginAccount.requestFocus();

        loginDialog.show();

        // getButton returns the button only after show, so this must come after it. A View click
        // listener replaces the builder's handling, so the dialog now stays open when a field is
        // empty and closes only after login has been started.
        loginDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (loginAccount.getText().toString().isEmpty()) {
                            Toast.makeText(mContext, R.string.login_no_email,
                                    Toast.LENGTH_SHORT).show();
                        } else if (loginPwd.getText().toString().isEmpty()) {
                            Toast.makeText(mContext, R.string.login_no_pw,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            login();
                            loginDialog.dismiss();
                        }
                    }
                });
        LogTool.FunctionReturn(className, "register");
        return true;
    }

    /** Dismiss Dialog */
    public void dismiss() {
        LogTool.FunctionInAndOut(className, "dismiss", LogTool.InAndOut.In);
        // Closes any error or timeout dialog and the login dialog; the loading dialog is left
        // alone.
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }
        loginDialog.dismiss();
        LogTool.FunctionInAndOut(className, "dismiss", LogTool.InAndOut.Out);
    }

    /** Asus Account Manager Login Function */
    private void aaclogin() {
        LogTool.FunctionInAndOut(className, "aaclogin", LogTool.InAndOut.In);
        // Without connectivity nothing is posted: the spinner and any watchdog are stopped and a
        // check_connection toast is shown.
        if (checkInternet.checkInternetConnection()) {
            if (!loadingDialog.isShowing())
                loadingDialog.show();
            mhandler.post(AsusLogin);
        } else {
            loadingDialog.dismiss();
            ConnectTimerCancel();
            Toast.makeText(mContext, R.string.check_connection,
                    Toast.LENGTH_SHORT).show();
        }
        LogTool.FunctionInAndOut(className, "aaclogin", LogTool.InAndOut.Out);
    }

    /** Open ID Login Function */
    private void openlogin() {
        LogTool.FunctionInAndOut(className, "openlogin", LogTool.InAndOut.In);
        // Unlike login and aaclogin, this path does not check connectivity; it shows the spinner,
        // closes the login dialog if it is open, and posts openLogin.
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        if (loginDialog.isShowing())
            loginDialog.dismiss();

        mhandler.post(openLogin);
        LogTool.FunctionInAndOut(className, "openlogin", LogTool.InAndOut.Out);
    }

    /** Login Function */
    private void login() {
        LogTool.FunctionInAndOut(className, "login", LogTool.InAndOut.In);
        ((MyGlobalVars) mContext.getApplicationContext())
                .sendEventTracker("MainPage/MemberCenter/Login/Confirm");

        // The Confirm tracker event above is recorded on every attempt. Only with a connection are
        // both fields snapshotted and rLogin posted. The fields are not validated here, so
        // AutomaticLogin can send empty values.
        if (checkInternet.checkInternetConnection()) {
            loadingDialog.show();
            login_account = loginAccount.getText().toString();
            login_pwd = loginPwd.getText().toString();
            mhandler.post(rLogin);
        } else {
            loadingDialog.dismiss();
            ConnectTimerCancel();
            Toast.makeText(mContext, R.string.check_connection,
                    Toast.LENGTH_SHORT).show();
        }
        LogTool.FunctionInAndOut(className, "login", LogTool.InAndOut.Out);
    }

    /** After Register to Login Function */
    public void regist_to_login(String acc, String pwd) {
        LogTool.FunctionInAndOut(className, "regist_to_login", LogTool.InAndOut.In);

        // Used after registration: the given account and password replace the snapshot and rLogin
        // is posted at once, with no connectivity check or tracker event.
        loadingDialog.show();
        login_account = acc;
        login_pwd = pwd;
        mhandler.post(rLogin);
        LogTool.FunctionInAndOut(className, "regist_to_login", LogTool.InAndOut.Out);
    }

    /** Auto Login when user ticket expires */
    public void refreshRlogin() {
        LogTool.FunctionInAndOut(className, "refreshRlogin", LogTool.InAndOut.In);
        // Renews a password login in the background from the LoginID and Password stored in
        // loginData. On success only the ticket, password and loginType are rewritten; then
        // loginData is saved, the action bar subtitle redrawn and notifications updated with the
        // new ticket. A failed ResultCode is only logged, and any exception is caught and logged.
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The password read here is written back after GetUserDataByTicketURL, so
                    // whatever that call leaves in loginData, the saved password is the one just
                    // used.
                    String password = MyGlobalVars.loginData.get("Password");
                    HashMap<String, String> tmp = new HashMap<String, String>();
                    tmp = MyGlobalVars.Api.ssologin("w000000011",
                            MyGlobalVars.loginData.get("LoginID"),
                            MyGlobalVars.loginData.get("Password"));
                    if (!tmp.get("ResultCode").equals("1")) {
                        LogTool.FunctionReturn(className, "refreshRlogin", 0);
                    } else {
                        MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004",
                                tmp.get("ticket"));

                        // update ticket value
                        MyGlobalVars.loginData.put("Ticket", tmp.get("ticket"));
                        MyGlobalVars.loginData.put("Password", password);
                        MyGlobalVars.loginData.put("loginType", "1");
                        saveLoginData();
                        updateActionBar();
                        
                        NotifyClass.update(MyGlobalVars.mMain, mContext,
                                MyGlobalVars.loginData.get("Cus_id"),
                                MyGlobalVars.loginData.get("Ticket"),
                                MyGlobalVars.language);
                    }
                } catch (Exception e) {
                    LogTool.Message(Log.DEBUG, "myasus", "refresh ticket exception ");
                    e.printStackTrace();
                    LogTool.FunctionException(className, "refreshRlogin", e);
                }
            }
        });
        // Return code 1 is logged as soon as the work is posted, before the background login has
        // run.
        LogTool.FunctionReturn(className, "refreshRlogin", 1);
    }

    /** Android framework : Activity onCreate() */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tracker call below reads mContext, so it depends on the constructor having set that
        // field.
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        ((MyGlobalVars) mContext.getApplicationContext()).getTracker(MyGlobalVars.Api.getLangTwo());
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    /** Android framework : Activity onStart() */
    @Override
    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
    }

    /** Android framework : Activity onStop() */
    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
        super.onStop();
    }

    /** Android framework : Activity onPause() */
    @Override
    public void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
        // The loading dialog is dismissed whenever this activity pauses; a background login still
        // running will find it already closed.
        loadingDialog.dismiss();
        super.onPause();
    }

    /** Open ID Auto Login when user ticket expires */
    public void refreshOpenlogin() {
        LogTool.FunctionInAndOut(className, "refreshOpenlogin", LogTool.InAndOut.In);
        mhandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Renews an open-ID login in the background from the provider id and email
                    // that openLogin saved in loginData. On success the ticket, an empty password,
                    // loginType "2" and both identity values are written back, loginData is saved,
                    // the subtitle redrawn and notifications updated. Failures are only logged.
                    String openid_id = MyGlobalVars.loginData.get("openid_id");
                    String oepnid_email = MyGlobalVars.loginData
                            .get("openid_email");
                    int login_type = 0;
                    // The provider type is derived, not stored: equal id and email means Google
                    // (type 0), because the device Google path saves the account name as both;
                    // different values mean Facebook (type 1). For an id of 12345 and any email,
                    // login_type becomes 1.
                    if (MyGlobalVars.loginData.get("openid_id").equals(
                            MyGlobalVars.loginData.get("openid_email"))) {
                        login_type = 0;
                    } else {
                        login_type = 1;
                    }
                    HashMap<String, String> tmp = new HashMap<String, String>();
                    tmp.put("email", MyGlobalVars.loginData.get("openid_email"));
                    tmp.put("id", MyGlobalVars.loginData.get("openid_id"));
                    // The request map is replaced by the API's result, so the id and email
                    // captured in locals before this call are the values written back on success.
                    tmp = MyGlobalVars.Api.openID_ssologin(tmp, login_type);
                    // ResultCode "2", which a first-time open-ID login treats as needing
                    // registration, is handled here like any other failure and only logged.
                    if (!tmp.get("ResultCode").equals("1")) {
                        LogTool.FunctionReturn(className, "refreshOpenlogin", 0);
                    } else {
                        MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004",
                                tmp.get("ticket"));

                        // update ticket value
                        MyGlobalVars.loginData.put("Ticket", tmp.get("ticket"));
                        MyGlobalVars.loginData.put("Password", "");
                        MyGlobalVars.loginData.put("loginType", "2");
                        MyGlobalVars.loginData.put("openid_id", openid_id);
                        MyGlobalVars.loginData.put("openid_email", oepnid_email);
                        saveLoginData();
                        updateActionBar();
                        NotifyClass.update(MyGlobalVars.mMain, mContext,
                                MyGlobalVars.loginData.get("Cus_id"),
                                MyGlobalVars.loginData.get("Ticket"),
                                MyGlobalVars.language);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogTool.FunctionException(className, "refreshOpenlogin", e);
                }
            }
        });
        LogTool.FunctionReturn(className, "refreshOpenlogin", 1);
    }

    /** ASUS Login when user ticket expires */
    public void refreshASUSlogin(final String cusid, final String ticket,
            final String account) {
        LogTool.FunctionInAndOut(className, "refreshASUSlogin", LogTool.InAndOut.In);

        mhandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                	// Unlike the other refreshes, this one makes no SSO call: the ticket passed in
                	// is used directly to fetch user data, saved with loginType "3", and sent to
                	// NotifyClass with the given customer id. loginData's Cus_id is not updated.
                	LogTool.Message(Log.DEBUG, "JSP", "REFRSH TICKET");
                	
                    MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004",
                            ticket);
                    // update ticket value
                    MyGlobalVars.loginData.put("Ticket", ticket);
                    MyGlobalVars.loginData.put("Password", "");
                    MyGlobalVars.loginData.put("loginType", "3");
                    saveLoginData();
                    updateActionBar();
                    NotifyClass.update(MyGlobalVars.mMain, mContext, cusid,
                            ticket, MyGlobalVars.language);
                    
                    LogTool.Message(Log.DEBUG, "JSP", "acm AFTER REFRSH");

                } catch (Exception e) {
                    LogTool.Message(Log.DEBUG, "JSP", "refresh ticket exception ");
                    e.printStackTrace();
                    LogTool.FunctionException(className, "refreshASUSlogin", e);
                }
                
                // isAutoRefreshACM is cleared after success and failure alike, since it sits
                // outside the try.
                MyGlobalVars.mMain.isAutoRefreshACM = false;
            }
        });
        LogTool.FunctionInAndOut(className, "refreshASUSlogin", LogTool.InAndOut.Out);
    }

    private void updateActionBar() {
        LogTool.FunctionInAndOut(className, "updateActionBar", LogTool.InAndOut.In);
        // Runs on the UI thread because the refresh Runnables call it from mhandler's thread. The
        // subtitle shows NickName when it is non-empty and LoginID otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!MyGlobalVars.loginData.get("NickName").equals("")) {
                    MyGlobalVars.mMain.actionBar
                            .setSubtitle(MyGlobalVars.loginData.get("NickName"));
                } else {
                    MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.loginData.get("LoginID"));
                }
            }
        });
        LogTool.FunctionInAndOut(className, "updateActionBar", LogTool.InAndOut.Out);
    }

    /** Login Message */
    public void loginPass() {
        LogTool.FunctionInAndOut(className, "loginPass", LogTool.InAndOut.In);
        // Runs on the UI thread after every successful first-time login. It clears the message
        // notification, refreshes the home activity's unread count and drawer, restarts the
        // live-chat activity and refreshes the live-chat web page where they exist, updates the
        // subtitle, records the signed-in customer id on a separate thread, and toasts success.
        NotifyClass.removeNotification(MyGlobalVars.mMain,
                MyGlobalVars.Notify_message);

        HomeMainActivity hma = (HomeMainActivity) MyGlobalVars.tabphoneHome
                .getLocalActivityManager().getActivity(
                        HomeMainActivity.class.toString());
        if (hma != null) {
            hma.updateHomeMsgUnread();
            hma.refreshDrawer();
        }

        /** Refresh Login Status */
        if (MyGlobalVars.tabPhoneLiveChat != null) {
            LiveChatActivity LCA = (LiveChatActivity) MyGlobalVars.tabPhoneLiveChat
                    .getLocalActivityManager().getActivity(
                            LiveChatActivity.class.toString());
            if (LCA != null) {
                LCA.RestartActivity();
            }
        }

        /** Refresh Login Status */
        LiveChatWeb LCW = (LiveChatWeb) MyGlobalVars.tabphoneHome
                .getLocalActivityManager().getActivity(
                        LiveChatWeb.class.toString());
        if (LCW != null) {
            LCW.refreshLogin();
        }

        // The subtitle changes only while the home container's current activity has the local
        // class name Phone.Home.HomeMainActivity, using the same NickName-or-LoginID rule as
        // updateActionBar.
        if (MyGlobalVars.tabphoneHome.getLocalActivityManager()
                .getCurrentActivity().getLocalClassName()
                .equals("Phone.Home.HomeMainActivity")) {
            // updata the actionbar content.
            if (!MyGlobalVars.loginData.get("NickName").equals("")) {
                MyGlobalVars.mMain.actionBar
                        .setSubtitle(MyGlobalVars.loginData.get("NickName"));
            } else {
                MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.loginData
                        .get("LoginID"));
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                ((MyGlobalVars) MyGlobalVars.mMain.getApplicationContext())
                        .setTrackerSignIn(MyGlobalVars.loginData.get("Cus_id"));
            }
        }).start();

        // The error messages use the same rule: the toast appears only when this helper's Context
        // is mMain and mMain is not finishing.
        if (!MyGlobalVars.mMain.isFinishing()
                && mContext.equals(MyGlobalVars.mMain)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.login_success),
                    Toast.LENGTH_SHORT).show();
        }

        
        LogTool.FunctionInAndOut(className, "loginPass", LogTool.InAndOut.Out);

    }


    /** Connect Timer Cancel */
    private boolean ConnectTimerFlag = false;
    /**
     * ConnectTimerFlag records whether ConnectTimer is live. It stops RunConnectTimer from
     * starting a second timer while one runs, and it makes every ConnectTimerCancel call after the
     * first do nothing, which every login exit path relies on.
     */
    private Timer ConnectTimer;

    private void ConnectTimerCancel() {
        LogTool.FunctionInAndOut(className, "ConnectTimerCancel", LogTool.InAndOut.In);
        if (ConnectTimerFlag) {
            ConnectTimerFlag = false;
            ConnectTimer.cancel();
        }
        LogTool.FunctionInAndOut(className, "ConnectTimerCancel", LogTool.InAndOut.Out);
    }

    /** Run Connect Timer */
    private void RunConnectTimer() {
        LogTool.FunctionInAndOut(className, "RunConnectTimer", LogTool.InAndOut.In);
        if (!ConnectTimerFlag) {
            ConnectTimerFlag = true;
            ConnectTimer = new Timer(true);
            // A daemon Timer that fires at once and then every 1000 ms; each new timer gets a
            // fresh timerTask, so the tick count restarts at 0.
            ConnectTimer.schedule(new timerTask(), 0, 1 * 1000);
        }
        LogTool.FunctionInAndOut(className, "RunConnectTimer", LogTool.InAndOut.Out);
    }

    /** Dialog show */
    private void showDialog() {
        LogTool.FunctionInAndOut(className, "showDialog", LogTool.InAndOut.In);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Runs on the UI thread when the watchdog expires. Cancelling the timer first
                // stops later ticks from posting again. removeCallbacks drops only login Runnables
                // still queued on mhandler, not one already running, so a running login may still
                // finish and set checkLogin.
                ConnectTimerCancel();

                mhandler.removeCallbacks(rLogin);
                mhandler.removeCallbacks(openLogin);
                mhandler.removeCallbacks(AsusLogin);

                // The timeout dialog offers Cancel (cencelAlertClk) and Check (loginClk, which
                // retries by nowLoginType), under the same three conditions as the error messages.
                if (!MyGlobalVars.checkLogin) {
                    if (!MyGlobalVars.mMain.isFinishing()) {
                        if (mContext.equals(MyGlobalVars.mMain)) {
                            infoDialog = new AlertDialog.Builder(
                                    MyGlobalVars.mMain)
                                    .setMessage(R.string.login_timeOut)
                                    .setNegativeButton(R.string.cancel,
                                            cencelAlertClk)
                                    .setPositiveButton(R.string.check, loginClk)
                                    .create();

                            infoDialog.show();
                        } else {
                            LogTool.Message(Log.DEBUG, "myasus",
                                    "Login not show dialog : mcontext != Main");
                        }
                    } else {
                        LogTool.Message(Log.DEBUG, "myasus",
                                "Login not show dialog : Main is finishing");
                    }
                }

            }
        });
        LogTool.FunctionInAndOut(className, "showDialog", LogTool.InAndOut.Out);
    }

    /** Connect Timer Task */
    public class timerTask extends TimerTask {
        /**
         * Counts the ticks of this one timer; only a new timerTask starts the count again at 0.
         */
        private int loginMin = 0;

        @Override
        public void run() {
            LogTool.FunctionInAndOut(className, "timerTask", LogTool.InAndOut.In);
            // The check comes before the increment, so ticks with loginMin 0 to 30 pass quietly
            // and the tick with loginMin 31, about 31 seconds after RunConnectTimer, is the first
            // to post the timeout. Later ticks keep posting until the timer is cancelled.
            if (loginMin > 30) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingDialog.dismiss();
                        // The flag check skips the timeout dialog if a login path cancelled the
                        // watchdog between this tick and the UI Runnable running; the loading
                        // dialog is dismissed either way.
                        if (ConnectTimerFlag) {
                            LogTool.printLog("selderio", "loginMin > 30");
                            showDialog();
                        }

                    }
                });
            }
            loginMin++;
            LogTool.FunctionInAndOut(className, "timerTask", LogTool.InAndOut.Out);
        }
    }
}
