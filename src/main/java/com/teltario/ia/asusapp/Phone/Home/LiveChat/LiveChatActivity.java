/*
 * Runs the live-chat screen inside a tab group: one container swaps between the Lobby,
 * QueueingFrag and ChatRoom fragments, and the activity owns the UIMClient connection that drives
 * them. newClient builds the client with overridden callbacks and connects. On Connected, the
 * queue fragment is told and the chosen skill is read. OnAgentJoined stores the agent, and
 * OnChatCreated swaps in ChatRoom with those values and the chat id. ChatRoom calls back through
 * the listener interfaces to send messages, pick or capture images, upload or download files and
 * open links, email or the dialer. Every exit path ends in RestartActivity, which drops the client
 * and starts a fresh copy of this activity as the tab's child.
 */
package com.teltario.ia.asusapp.Phone.Home.LiveChat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyASUSDirUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.CheckRuntimePermissionUtils;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneLiveChat;
import com.selderio.http.FileUtil;
import com.weldemex.SignalR.ConnectionState;
import com.weldemex.uimsdk.UIMClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the ChatRoom and ChatAdapter listener interfaces, so the fragments reach the client
 * only through the methods below. Fragments are always looked up by the tags "Lobby",
 * "QueueingFrag" and "ChatRoom", so those tags must stay in step with the places that add them.
 */
public class LiveChatActivity extends TabGroupChildActivity implements ChatRoom.OnAddContentListener, ChatRoom.OnSendMessageRequestedListener,
                                                                        ChatRoom.OnGetFileRequestedListener,
                                                                        ChatRoom.OnSendFileRequestedListener, ChatAdapter.OnCASendFileRequestedListener {
    /**
     * Tag for every LogTool entry, exit and return call in this class; message logs use the fixed
     * tag "JSP" instead.
     */
    private final String     className       = LiveChatActivity.class.getSimpleName();
    private TabGroupActivity parentActivity;
    /**
     * Null until newClient runs, and set back to null in RestartActivity, OnError and onDestroy
     * after Disconnect, so callers that use it here must run between connect and teardown.
     */
    public  UIMClient        client          = null;
    /**
     * Written only here: 1 when a disconnect happens and 2 when the agent leaves, in each case
     * while the tab holds more than one child and the dialog is therefore not shown.
     */
    public  int              left_status     = 0;

    /**
     * Shown while a picked image's Uri is resolved to a file path on a background thread.
     */
    private LoadingProgressDialog loadingDialog;
    /**
     * Request code for the image picker, matched in handleActivityResult.
     */
    public static final int  imagePick       = 2;
    /**
     * Request code for the camera capture.
     */
    private static final int Camera          = 3;
    /**
     * Holds the folder path after onCreate, then the timestamped jpg path from
     * startCapturePicture, which the camera branch of handleActivityResult loads.
     */
    private       String     imagePath       = "";

    private       String     agentId         = "";                        // agent Id
    /**
     * Set in FrangmentTran. While it is empty, sendSurvey skips the server call.
     */
    private       String     chatID          = "";                        // chat id
    private       String     agentName       = "";                        // agent Name
    /**
     * Null until a Connected callback reads it from QueueingFrag, so a ChatRoom created without
     * that step receives a null "skill" argument.
     */
    private       String     pick_skill;                                  // select: Choose skill
    /**
     * 1 between onPause and onResume. Incoming agent messages raise a notification only while it
     * is 1.
     */
    private       int        onPause_flag    = 0;

    /**
     * PNDDialog is built once in onCreate. The other two are rebuilt on every call to
     * agentleftDialog or disconnedDialog.
     */
    private AlertDialog AgentLeftDialog, DisconnectedDialog, PNDDialog;
    private AlertDialog satisficationAfDialog;
    private Button      like, dislike;
    /**
     * "1" means like and "2" means dislike. It defaults to "1", so confirming leave without
     * pressing either button sends "1".
     */
    private String      surveyValue         = "1";
    /**
     * Content Uri from the picker, kept in a field so the background thread in
     * handleActivityResult can read it.
     */
    private Uri         filePathFromActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        ((MyGlobalVars) getApplicationContext()).getTracker(MyGlobalVars.Api.getLangTwo());
        setContentView(R.layout.livechat_activity);
        // The activity must be hosted by a TabGroupActivity, because dialogs, resources and
        // activity results all go through this parent.
        parentActivity = (TabGroupActivity) this.getParent();

        // Both dialogs are built with parentActivity as context, so they must be created after it
        // is assigned.
        createAlertDialog();
        createZennyLeaveDialog();
        loadingDialog = new LoadingProgressDialog(parentActivity);
        // The screen always starts at Lobby, tagged "Lobby", which is the tag the Disconnected
        // callback checks before it shows a dialog.
        Fragment title  = new Lobby();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.livechat_frag, title, "Lobby");
        ft.commit();

        imagePath = MyASUSDirUtility.returnMyASUSFolderPath();
        // The instance is not kept.
        new MyASUSDirUtility(MyGlobalVars.mMain);

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    /**
     * Chooses the leave dialog from the fragment now in the container. If its toString contains
     * the ZennyChatFrag class name, the plain quit dialog is shown, which sends no survey.
     * Otherwise the satisfaction dialog is shown. The isShowing checks stop repeated calls from
     * showing the same dialog twice.
     */
    public void disconnectedByUser() {
        LogTool.FunctionInAndOut(className, "disconnectedByUser", LogTool.InAndOut.In);

        Fragment f = getFragmentManager().findFragmentById(R.id.livechat_frag);
        if (f != null && f.toString().contains(ZennyChatFrag.class.getSimpleName())) {
            if (PNDDialog != null && !PNDDialog.isShowing()) {
                PNDDialog.show();
            }
        } else {
            if (satisficationAfDialog != null && !satisficationAfDialog.isShowing()) {
                satisficationAfDialog.show();
            }
        }
        LogTool.FunctionInAndOut(className, "disconnectedByUser", LogTool.InAndOut.Out);
    }

    // agent left dialog
    private DialogInterface.OnClickListener agent_left_check = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            LogTool.FunctionInAndOut(className, "agent_left_check", LogTool.InAndOut.In);
            RestartActivity();
            LogTool.FunctionInAndOut(className, "agent_left_check", LogTool.InAndOut.Out);
        }
    };

    /**
     * Confirm handler of the satisfaction dialog. It logs the event and sends the last survey
     * choice, even if a like or dislike press already sent it, before RestartActivity. It then
     * switches the main tab host to tab 0.
     */
    private DialogInterface.OnClickListener lc_Leave = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogTool.FunctionInAndOut(className, "lc_Leave", LogTool.InAndOut.In);
            ((MyGlobalVars) getApplicationContext()).sendEventTracker("MainPage/OnlineChat/SelectCategory/ChatRoom/Disconnect");
            // sendSurvey reads chatID and posts on its own thread, so it is started before the
            // restart begins finishing this instance.
            sendSurvey(surveyValue);
            RestartActivity();
            MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
            LogTool.FunctionInAndOut(className, "lc_Leave", LogTool.InAndOut.Out);
        }
    };

    // leave Zenny chat dialog
    private DialogInterface.OnClickListener zenny_leave = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogTool.FunctionInAndOut(className, "zenny_leave", LogTool.InAndOut.In);
            RestartActivity();
            MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
            LogTool.FunctionInAndOut(className, "zenny_leave", LogTool.InAndOut.Out);
        }
    };

    /**
     * Built once; the cancel button has no listener, so it only dismisses the dialog.
     */
    private void createZennyLeaveDialog() {
        LogTool.FunctionInAndOut(className, "createZennyLeaveDialog", LogTool.InAndOut.In);
        PNDDialog = new AlertDialog.Builder(this.parentActivity)
                .setMessage(R.string.quit_lc)
                .setPositiveButton(R.string.check, zenny_leave)
                .setNegativeButton(R.string.cancel, null)
                .create();
        LogTool.FunctionInAndOut(className, "createZennyLeaveDialog", LogTool.InAndOut.Out);
    }

    /**
     * Builds the satisfaction dialog around a custom view. Its like and dislike buttons each store
     * surveyValue and send it at once, so the confirm button re-sends whichever choice was made
     * last.
     */
    private void createAlertDialog() {
        LogTool.FunctionInAndOut(className, "createAlertDialog", LogTool.InAndOut.In);
        AlertDialog.Builder satisficationAfDialogBuilder = new AlertDialog.Builder(parentActivity);
        View                v                            = LayoutInflater.from(parentActivity).inflate(R.layout.satisfication_dialog, null);
        satisficationAfDialogBuilder.setTitle(parentActivity.getResources().getString(R.string.txt_livechatleave_title));
        satisficationAfDialogBuilder.setPositiveButton(R.string.check, lc_Leave);
        satisficationAfDialogBuilder.setNegativeButton(R.string.cancel, null);
        satisficationAfDialogBuilder.setView(v);
        satisficationAfDialog = satisficationAfDialogBuilder.create();
        like = (Button) v.findViewById(R.id.btn_like);
        like.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The button handlers must set surveyValue before sending, so that lc_Leave later
                // sends the same value.
                surveyValue = "1";
                sendSurvey(surveyValue);
            }
        });
        dislike = (Button) v.findViewById(R.id.btn_dislike);
        dislike.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                surveyValue = "2";
                sendSurvey(surveyValue);
            }
        });
        LogTool.FunctionInAndOut(className, "createAlertDialog", LogTool.InAndOut.Out);
    }

    /**
     * Runs off the main thread so the server call does not block the UI, and posts only the button
     * restyle back to the UI thread. For "2", dislike gets the lc_survey_button colour and its
     * pressed icon, while like turns gray2 with its normal icon. Any value other than "1" takes
     * that dislike branch.
     */
    private void sendSurvey(final String satisfication) {
        LogTool.FunctionInAndOut(className, "sendSurvey", LogTool.InAndOut.In);

        Thread setSurvey = new Thread(new Runnable() {
            @Override
            public void run() {
                // Once the activity is finishing, the buttons are not restyled.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (satisfication.equals("1")) {
                                like.setTextColor(parentActivity.getResources().getColor(R.color.lc_survey_button));
                                like.setCompoundDrawablesWithIntrinsicBounds(null, parentActivity.getResources().getDrawable(R.drawable.chat_like_p), null, null);
                                dislike.setTextColor(parentActivity.getResources().getColor(R.color.gray2));
                                dislike.setCompoundDrawablesWithIntrinsicBounds(null, parentActivity.getResources().getDrawable(R.drawable.chat_unlike_n), null, null);
                            } else {
                                like.setTextColor(parentActivity.getResources().getColor(R.color.gray2));
                                like.setCompoundDrawablesWithIntrinsicBounds(null, parentActivity.getResources().getDrawable(R.drawable.chat_like_n), null, null);
                                dislike.setTextColor(parentActivity.getResources().getColor(R.color.lc_survey_button));
                                dislike.setCompoundDrawablesWithIntrinsicBounds(null, parentActivity.getResources().getDrawable(R.drawable.chat_unlike_p), null, null);
                            }
                        }
                    });
                }
                // With no chat created, the buttons are still restyled but nothing is sent.
                if (chatID.length() == 0) {
                    return;
                }
                MyGlobalVars.Api.setSurveyResult(chatID, satisfication);
            }
        });

        setSurvey.start();
        LogTool.FunctionInAndOut(className, "sendSurvey", LogTool.InAndOut.Out);
    }

    /**
     * Disconnects first so no more client callbacks reach this instance, then clears the live-chat
     * tab's children and starts a new LiveChatActivity in it. The new instance starts from Lobby
     * with all fields reset.
     */
    public void RestartActivity() {
        LogTool.FunctionInAndOut(className, "RestartActivity", LogTool.InAndOut.In);

        if (client != null) {
            client.Disconnect();
            client = null;
        }

        Intent intent = new Intent();
        // Uses the tab group as the context, because this activity is about to be finished by the
        // next two calls.
        intent.setClass(MyGlobalVars.tabPhoneLiveChat, LiveChatActivity.class);
        MyGlobalVars.tabPhoneLiveChat.finishAllChild();
        MyGlobalVars.tabPhoneLiveChat.finishChooseChild(0);
        MyGlobalVars.tabPhoneLiveChat.startChildActivity(LiveChatActivity.class.toString(), intent);
        LogTool.FunctionInAndOut(className, "RestartActivity", LogTool.InAndOut.Out);
    }

    /**
     * Builds the client as an anonymous subclass whose callbacks steer the fragments and the
     * shared fields, then connects. With OnlineChat_ifdev set, both the tenant and the connect URL
     * are replaced by fixed development values.
     */
    public void newClient() {
        LogTool.FunctionInAndOut(className, "newClient", LogTool.InAndOut.In);
        // The returned instance is not used here.
        GetCountryParameter.getInstance();
        String tenant = MyGlobalVars.liveChatInfo.ChatTenant();
        if (MainActivity.OnlineChat_ifdev) {
            tenant = "TEST";
        }
        client = new UIMClient(tenant) {
            @Override
            protected void OnStatusChange(ConnectionState state) {
                switch (state) {
                    case Connected:
                        LogTool.Message(Log.DEBUG, "JSP", "Connected");
                        QueueingFrag QueueingFrag1 = (QueueingFrag) getFragmentManager().findFragmentByTag("QueueingFrag");
                        if (QueueingFrag1 != null) {
                            QueueingFrag1.triggerConnection();
                            pick_skill = QueueingFrag1.returnSkillDesc();
                        }
                        break;
                    case Connecting:
                        LogTool.Message(Log.DEBUG, "JSP", "Connecting");
                        break;
                    case Reconnecting:
                        LogTool.Message(Log.DEBUG, "JSP", "Reconnecting");
                        break;
                    case Disconnected:
                        LogTool.Message(Log.DEBUG, "JSP", "Disconneted");
                        if (MyGlobalVars.tabPhoneLiveChat.midlist_size() == 1) {
                            Fragment ft = getFragmentManager().findFragmentById(R.id.livechat_frag);
                            if (ft != null && !ft.toString().contains(Lobby.class.getSimpleName())) {
                                disconnedDialog();
                            }
                        } else {
                            left_status = 1;
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            protected void OnEnqueue(Integer position) {
                LogTool.Message(Log.DEBUG, "JSP", "OnEnqueue");
                QueueingFrag QueueingFrag1 = (QueueingFrag) getFragmentManager().findFragmentByTag("QueueingFrag");
                if (QueueingFrag1 != null) {
                    QueueingFrag1.trigger_getQueue(position);
                }

            }

            @Override
            protected void OnPositionResp(Integer pos) {
                LogTool.Message(Log.DEBUG, "JSP", "OnPositionResp   POSITION = " + Integer.toString(pos));
                QueueingFrag QueueingFrag1 = (QueueingFrag) getFragmentManager().findFragmentByTag("QueueingFrag");
                if (QueueingFrag1 != null) {
                    QueueingFrag1.getQueue(pos + 1);
                }

            }

            @Override
            protected void OnError(Integer code, String message) {
                LogTool.Message(Log.DEBUG, "JSP", "OnError message =" + message);
                if (client != null) {
                    client.Disconnect();
                    client = null;
                }

                // Skipping here keeps the fragment commit and toast from running on an activity
                // that is closing.
                if (isFinishing()) {
                    return;
                }

                Fragment title  = new Lobby();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.livechat_frag, title, "Lobby");
                ft.commit();
                Toast.makeText(getApplicationContext(), parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void OnAgentJoined(String _agentId, String _agentName) {
                LogTool.Message(Log.DEBUG, "JSP", "OnAgentJoined");
                agentId = _agentId;
                agentName = _agentName;
            }

            @Override
            protected void OnAgentLeft(String agentId) {
                LogTool.Message(Log.DEBUG, "JSP", "OnAgentLeft");

                // Same single-child rule as Disconnected: a dialog when the tab holds only this
                // activity, otherwise left_status becomes 2.
                if (MyGlobalVars.tabPhoneLiveChat.midlist_size() == 1) {
                    agentleftDialog();
                } else {
                    left_status = 2;
                }
            }

            @Override
            protected void OnChatCreated(String cid) {
                LogTool.Message(Log.DEBUG, "JSP", "OnChatCreated");
                FrangmentTran(cid);
            }

            @Override
            protected void OnChatDestroyed(String cid) {
                LogTool.Message(Log.DEBUG, "JSP", "OnChatDestroyed");

            }

            @Override
            protected void OnMessageNotify(String msgid, String senderid, String sendername, String content) {
                LogTool.Message(Log.DEBUG, "JSP", "On Message Notify content =" + content + "  id = " + msgid);
                if (msgid.length() > 0) {
                    ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
                    if (chatroom != null) {
                        chatroom.MessageSent(msgid);
                    }
                } else { // receive
                    ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
                    if (chatroom != null) {
                        chatroom.MessageReceive(content, false);
                    }
                    if (onPause_flag == 1) {
                        setLCNotify(sendername, content);
                    }
                }
            }

            // Tapping the notification opens MainActivity with the fixed action and the message
            // text as the "message" extra. SINGLE_TOP with CLEAR_TOP reuses an existing
            // MainActivity on top of the task instead of stacking a new one.
            private void setLCNotify(String sendername, String msg) {
                NotificationCompat.Builder builder  = new NotificationCompat.Builder(parentActivity);
                long        when     = System.currentTimeMillis();
                String      noifyStr = sendername + ": " + msg;
                String      noifyTitle = getApplication().getString(R.string.app_name);
                String      action_name = "com.teltario.ia.asusapp.LCIntent";

                NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);
                Intent              notificationIntent  = new Intent(getApplication(), MainActivity.class);
                notificationIntent.putExtra("message",msg);
                notificationIntent.setAction(action_name);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extra
                // always holds the newest message.
                PendingIntent intent3 = PendingIntent.getActivity(getApplication(),0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

                    builder.setContentTitle(noifyTitle)
                            .setContentText(noifyStr)
                            .setContentInfo("")
                            .setTicker(noifyStr)
                            .setSmallIcon(R.drawable.notification_small_icon)
                            .setLargeIcon(BitmapFactory.decodeResource(parentActivity.getResources(), R.drawable.myasust150x150))
                            .setWhen(when)
                            .setContentIntent(intent3);
                    Notification notification = builder.build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_SOUND;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    // A fixed notification id means each new message replaces the previous
                    // notification rather than adding another.
                    notificationManager.notify(MyGlobalVars.Notify_livechat, notification);
            }

            @Override
            protected void OnFileNotify(String senderid, String sendername, String fileid, String filename) {
                ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
                if(chatroom != null) {
                    if(sendername.equals(chatroom.getAgentName())) {
                        chatroom.downloadFileNotice(fileid, filename);
                    }
                }
            }

            @Override
            protected void OnFileTransferProgress(String fileId, Integer progress) {
                ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
                if(chatroom != null) {
                    chatroom.FileTransferProgress(fileId, progress);
                }
            }

            @Override
            protected void OnFileTransferCompleted(String fileId) {
                ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
                if (chatroom != null) {
                    chatroom.FileTransferCompleted(fileId);
                }
            }
        };

        // The URL comes from the API helper for this parent activity unless the development flag
        // overrides it just below.
        String connectURL = MyGlobalVars.Api.getOnlineChatConnect(parentActivity);
        if (MainActivity.OnlineChat_ifdev)
            connectURL = "https://chat.example/chatservice";
        client.Connect(connectURL);
        LogTool.FunctionInAndOut(className, "newClient", LogTool.InAndOut.Out);
    }

    /**
     * Rebuilt on each call. It cannot be cancelled, so the only way out is the button, which
     * restarts the screen.
     */
    public void agentleftDialog() {
        LogTool.FunctionInAndOut(className, "agentleftDialog", LogTool.InAndOut.In);
        AgentLeftDialog = new AlertDialog.Builder(this.parentActivity)
                .setMessage(R.string.lc_agentleft)
                .setPositiveButton(R.string.check, agent_left_check)
                .setCancelable(false)
                .create();
        AgentLeftDialog.show();
        LogTool.FunctionInAndOut(className, "agentleftDialog", LogTool.InAndOut.Out);
    }

    /**
     * Same shape as agentleftDialog, with the sudden-disconnect message and the same restart
     * handler.
     */
    public void disconnedDialog() {
        LogTool.FunctionInAndOut(className, "disconnedDialog", LogTool.InAndOut.In);
        DisconnectedDialog = new AlertDialog.Builder(this.parentActivity)
                .setMessage(R.string.lc_dis_suddently)
                .setPositiveButton(R.string.check, agent_left_check)
                .setCancelable(false)
                .create();
        DisconnectedDialog.show();
        LogTool.FunctionInAndOut(className, "disconnedDialog", LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);
        ((MyGlobalVars) getApplicationContext()).setGATrack("OnlineChat");
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
    }

    /**
     * Dismisses any of the four dialogs that is showing, so none stays attached once the screen is
     * stopped.
     */
    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);

        if (AgentLeftDialog != null) {
            if (AgentLeftDialog.isShowing()) {
                AgentLeftDialog.dismiss();
            }
        }

        if (DisconnectedDialog != null) {
            if (DisconnectedDialog.isShowing()) {
                DisconnectedDialog.dismiss();
            }
        }

        if (PNDDialog != null) {
            if (PNDDialog.isShowing()) {
                PNDDialog.dismiss();
            }
        }

        if (satisficationAfDialog != null) {
            if (satisficationAfDialog.isShowing()) {
                satisficationAfDialog.dismiss();
            }
        }
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
        super.onStop();
    }


    /**
     * Clears the paused flag so incoming messages stop raising notifications. While chat is
     * visible, the drawer is locked closed, its indicator is hidden and the action bar subtitle is
     * removed.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        onPause_flag = 0;
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    public void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        super.onPause();
        onPause_flag = 1;
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
    }

    /**
     * Disconnects the client if one is still held, so callbacks stop after the activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        if (client != null) {
            client.Disconnect();
            client = null;
        }
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }

    /**
     * Does not call the superclass, so nothing, including fragment state, is written into
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Swaps in ChatRoom only while a client exists, so a chat created after an error or restart
     * has dropped the client is ignored. It also stores the chat id used later by sendSurvey. The
     * bundle keys "agentId", "agentName", "skill" and "chatid" are what ChatRoom receives.
     */
    private void FrangmentTran(String chatID) {
        LogTool.FunctionInAndOut(className, "FrangmentTran", LogTool.InAndOut.In);
        Fragment title;
        if (client != null) {
            Bundle bdl = new Bundle();
            bdl.putString("agentId", agentId);
            bdl.putString("agentName", agentName);
            bdl.putString("skill", pick_skill);
            bdl.putString("chatid", chatID);

            this.chatID = chatID;
            title = new ChatRoom();
            title.setArguments(bdl);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.livechat_frag, title, "ChatRoom");
            ft.commit();
        }
        LogTool.FunctionInAndOut(className, "FrangmentTran", LogTool.InAndOut.Out);
    }

    @Override
    public void addContent(String msg) {
        LogTool.FunctionInAndOut(className, "addContent", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "addContent", LogTool.InAndOut.Out);
    }

    @Override
    public String SendMessage(String msg) {
        LogTool.FunctionInAndOut(className, "SendMessage", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "SendMessage");
        return (client.SendMessage(msg));
    }

    @Override
    public String GetFile() {
        LogTool.FunctionInAndOut(className, "GetFile", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "GetFile");
        return null;
    }

    @Override
    public void chooseFile() {
        LogTool.FunctionInAndOut(className, "chooseFile", LogTool.InAndOut.In);
        Intent choose = new Intent(Intent.ACTION_PICK);
        choose.setType("image/*");

        parentActivity.startActivityForResult(Intent.createChooser(choose, getResources().getString(R.string.chooseimage_title)), imagePick);
        LogTool.FunctionInAndOut(className, "chooseFile", LogTool.InAndOut.Out);
    }

    @Override
    public void camera() {
        LogTool.FunctionInAndOut(className, "camera", LogTool.InAndOut.In);
        // Below API 23 the camera permission is granted at install. From 23 on, when it is not
        // granted, only the request is made here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startCapturePicture();
        } else {
            if (ContextCompat.checkSelfPermission(MyGlobalVars.mMain, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                CheckRuntimePermissionUtils.checkCameraPermission(MyGlobalVars.mMain, 111);
            } else {
                startCapturePicture();
            }
        }
        LogTool.FunctionInAndOut(className, "camera", LogTool.InAndOut.Out);
    }

    /**
     * Sets cameraON, builds a file path from a yy_MM_dd_HH_mm_ss timestamp, and asks the camera
     * app to write to that file. Two captures within the same second share a name, so any existing
     * file is deleted first.
     */
    public void startCapturePicture() {
        LogTool.FunctionInAndOut(className, "startCapturePicture", LogTool.InAndOut.In);
        TabPhoneLiveChat.cameraON = true;

        SimpleDateFormat sdf               = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
        String           currentDateandTime = sdf.format(new Date());
        imagePath = MyASUSDirUtility.returnMyASUSFolderPath() + "LiveChat" + currentDateandTime + ".jpg";

        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
        Uri    output = Uri.fromFile(file);
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        parentActivity.startActivityForResult(cameraIntent, Camera);
        LogTool.FunctionInAndOut(className, "startCapturePicture", LogTool.InAndOut.Out);
    }

    /**
     * Three cases. imagePick is matched by request code whatever the result code. Any other
     * request that was cancelled sets cameraON to true. Any other result at all is treated as a
     * finished capture and loads imagePath, because that branch does not check for the Camera
     * code.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.FunctionInAndOut(className, "handleActivityResult", LogTool.InAndOut.In);
        if (requestCode == imagePick) {
            // A null intent, as when the picker is dismissed, leads to nothing being loaded and no
            // loading dialog.
            if (data != null) {
                filePathFromActivity = data.getData();
                Thread DataThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Resolving the Uri can be slow, so it runs on this thread. The outcome is
                        // handed to the UI thread, where the loading dialog is dismissed and
                        // either the file is loaded into ChatRoom or a fetch-failed toast appears.
                        final String realPath = FileUtil.getRealPathFromUri(parentActivity, filePathFromActivity);
                        if (!isFinishing()) {
                            parentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    if (realPath != null) {
                                        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
                                        if (chatroom != null) {
                                            chatroom.loadFile(realPath);
                                        }
                                    } else {
                                        Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.fetch_file_failue), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });

                // The thread starts and the loading dialog shows only for a non-null Uri.
                if (filePathFromActivity != null) {
                    DataThread.start();
                    loadingDialog.show();
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            TabPhoneLiveChat.cameraON = true;
        } else {
            LogTool.Message(Log.DEBUG, "JSP", "IMAGE PATH = " + imagePath);
            ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
            if (chatroom != null) {
                chatroom.loadFile(imagePath);
            }
            TabPhoneLiveChat.cameraON = false;
        }
        LogTool.FunctionInAndOut(className, "handleActivityResult", LogTool.InAndOut.Out);
    }

    @Override
    public void CASendFile(String tag) {
        LogTool.FunctionInAndOut(className, "CASendFile", LogTool.InAndOut.In);
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
        String   path     = chatroom.TransTagToPath(tag), fileId = null;

        if (path != null) {
            fileId = client.SendFile(path);
        } else {
            LogTool.Message(Log.DEBUG, "JSP", "FILE PATH = NULL");
        }

        if (fileId != null) {
            chatroom.setFileId(tag, fileId);
        } else {
            LogTool.Message(Log.DEBUG, "JSP", "FILE id = NULL");
        }
        LogTool.FunctionInAndOut(className, "CASendFile", LogTool.InAndOut.Out);
    }

    @Override
    public void CARejctFile(String tag) {
        LogTool.FunctionInAndOut(className, "CARejctFile", LogTool.InAndOut.In);
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
        chatroom.cancelloadFile(tag);
        LogTool.FunctionInAndOut(className, "CARejctFile", LogTool.InAndOut.Out);
    }

    @Override
    public void CADownloadFile(String file_id, String file_name) {
        LogTool.FunctionInAndOut(className, "CADownloadFile", LogTool.InAndOut.In);
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
        String folder = MyASUSDirUtility.returnMyASUSFolderPath();
        String target = folder + file_name;
        if (!isInsideFolder(folder, target)) {
            LogTool.Message(Log.DEBUG, "JSP", "FILE PATH OUTSIDE FOLDER");
            LogTool.FunctionInAndOut(className, "CADownloadFile", LogTool.InAndOut.Out);
            return;
        }
        chatroom.DownloadFile(file_id, target);
        client.GetFile(file_id, target);
        LogTool.FunctionInAndOut(className, "CADownloadFile", LogTool.InAndOut.Out);
    }

    /**
     * Canonical paths resolve ".." parts and symbolic links before the prefix test. The base is
     * given a trailing separator, so for base "/data/app" a path "/data/appx/f" is rejected while
     * "/data/app/f" is accepted. A path equal to the folder itself fails, and any IOException also
     * counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String resolved = new File(path).getCanonicalPath();
            return resolved.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void CARejectDownloadFile(String file_id) {
        LogTool.FunctionInAndOut(className, "CARejectDownloadFile", LogTool.InAndOut.In);
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
        chatroom.rejectDownloadFile(file_id);
        LogTool.FunctionInAndOut(className, "CARejectDownloadFile", LogTool.InAndOut.Out);
    }

    @Override
    public void CAViewWeb(String url) {
        LogTool.FunctionInAndOut(className, "CAViewWeb", LogTool.InAndOut.In);

        String textURL;
        if(!url.startsWith("http://") && !url.startsWith("https://"))
            textURL = "http://" + url;
        else
            textURL = url;

        LaunchBrowser.loadFromURL(parentActivity, textURL);
        LogTool.FunctionInAndOut(className, "CAViewWeb", LogTool.InAndOut.Out);
    }

    @Override
    public void CAViewEmail(String email) {
        LogTool.FunctionInAndOut(className, "CAViewEmail", LogTool.InAndOut.In);
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", email, null));
            parentActivity.startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogTool.FunctionInAndOut(className, "CAViewEmail", LogTool.InAndOut.Out);
    }

    @Override
    public void CAViewDial(String number) {
        LogTool.FunctionInAndOut(className, "CAViewDial", LogTool.InAndOut.In);
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + number));
            parentActivity.startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogTool.FunctionInAndOut(className, "CAViewDial", LogTool.InAndOut.Out);
    }
}
