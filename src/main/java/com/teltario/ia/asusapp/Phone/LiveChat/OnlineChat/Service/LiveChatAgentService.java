/*
 * Runs a live chat with a support agent as a bound service. It wraps a chat SDK client and relays
 * the client's events to a bound screen or, when no screen is bound, to system notifications.
 * connectNewClient creates the client and connects; once connected, the client begins the chat,
 * reports queue positions while waiting, and moves the shared state to Chating when an agent
 * joins. Messages, files and typing go out only while isClientConnected holds. Main-thread timers
 * turn four minutes of idleness into a warning and, one minute later, into a forced disconnect,
 * and onDestroy saves a qualifying transcript to the history store.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.teltario.ia.asusapp.Phone.Init.RootActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.ICR.IcrManager;
import com.teltario.ia.asusapp.Phone.LiveChat.ICR.IcrRepository;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.ChatList;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Conversation.LiveChatRoomActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.History.ChatHistoryItem;
import com.teltario.ia.asusapp.Phone.LiveChat.ChatHistoryStore;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.ChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Model.ChatSendItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.DownloadChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.FileChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.StatusChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.TermsChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.TextChatItem;
import com.teltario.ia.asusapp.R;
import com.weldemex.SignalR.ConnectionState;
import com.weldemex.uimsdk.UIMClient;

import core.base.app.AppFlags;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.settings.AppSettings;
import com.teltario.api.ApiClient;
import common.base.app.api.icr.ChatRequest;
import core.base.app.api.member.LoginState;
import core.base.app.api.member.MemberInfo;
import core.base.app.api.skill.ChannelSkillItem;
import common.base.app.api.livechat.SurveyRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The client and the state are static, so they outlive a single service instance and getState can
 * be read without binding. Screens bind through LocalBinder and register listeners to receive
 * events.
 */
public class LiveChatAgentService extends Service {

    /**
     * The single live SDK client; null means no connection is open, and connectNewClient refuses
     * to create another while it is set.
     */
    private static ChatClient client = null;
    public ChannelSkillItem clientInfo;
    /**
     * Agent-message notifications use this id. noticeNotifyId is shared by the forced-disconnect,
     * back-to-chat and idle-warning notices, so each of those replaces whichever one is showing.
     */
    public static int messageNotifyId = 6;
    public static int noticeNotifyId = 7;

    public enum ServiceState {
        Prepare,
        Waiting,
        Chating,
        Finished
    }

    /**
     * Moves from Prepare (set in onCreate) to Waiting on connect, to Chating when an agent joins,
     * and to Finished on disconnect, error or chat destruction.
     */
    private static ServiceState state = ServiceState.Prepare;

    public static ServiceState getState() {
        return state;
    }

    public class LocalBinder extends Binder {

        public LiveChatAgentService getService() {
            return LiveChatAgentService.this;
        }
    }

    /**
     * Holds the items of the current chat; when no screen is bound, the callbacks append agent
     * messages and downloads here so a screen can show them later.
     */
    private final ChatList chatList = new ChatList();
    private final IBinder binder = new LocalBinder();
    /**
     * Screen listener for connection, queue and agent events; most callbacks check it for null and
     * fall back to notifications or to disconnecting.
     */
    private ChatServiceListener listener;
    /**
     * Receives agent messages; when null, OnMessageNotify stores the message in the list and posts
     * a notification instead.
     */
    private ChatSessionListener messageListener;
    private DisconnectReceiver receiver;
    private final String tag = "LiveChatAgentService";
    /**
     * Runs the idle and hint timers on the main thread. ChatClient keeps its own handler for queue
     * polling, so removing callbacks on one leaves the other untouched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fires sixty seconds after startHintTimer unless cancelled, ending the chat and reporting a
     * forced disconnect.
     */
    private final Runnable hintTimeoutTask = new Runnable() {
        @Override
        public void run() {
            LogTool.trace(tag, "afterHintTimer", LogTool.InAndOut.In);

            disconnectClient();
            notifyHint();

            LogTool.trace(tag, "afterHintTimer", LogTool.InAndOut.Out);
        }
    };
    /**
     * Fires after four minutes; it arms the one-minute hint timer and warns the user, so an
     * unanswered warning leads to a disconnect sixty seconds later.
     */
    private final Runnable idleTimeoutTask = new Runnable() {

        @Override
        public void run() {
            LogTool.trace(tag, "idle_timer", LogTool.InAndOut.In);

            //4分鐘內沒用戶也沒客服有發訊息，啟動提示倒數計時
            startHintTimer();
            notifyIdle();

            LogTool.trace(tag, "idle_timer", LogTool.InAndOut.Out);
        }
    };
    /**
     * Locale for the server URL and the survey requests; replaced by the locale passed to
     * connectNewClient.
     */
    private Locale locale = AppSettings.getLocale();
    /**
     * Sent with the suggestion survey and the US survey; starts at 2 and is overwritten with the
     * value passed to sendSurvey.
     */
    private int mCurrentTermsOption = 2;

    /**
     * A bound screen handles the forced disconnect itself; without one, a system notification
     * tells the user.
     */
    private void notifyHint() {
        if (listener != null) {
            listener.onForcedDisconnect();
        } else {
            showForcedDisconnectNotify(this);
        }
    }

    /**
     * Routes the idle warning the same way notifyHint routes the disconnect: to the screen if
     * bound, otherwise to a notification.
     */
    private void notifyIdle() {
        if (listener != null) {
            listener.onIdleWarning();
        } else {
            showIdleWarningNotify(this);
        }
    }

    /**
     * Differs from buildBaseNotification only in setAutoCancel(true).
     */
    private NotificationCompat.Builder buildAutoCancelNotification(String title, String content, PendingIntent intent) {
        NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(this, LiveChatAgentService.class.getSimpleName())
                : new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        return builder;
    }

    /**
     * On Android O and later the builder is tied to the channel whose id is this class's simple
     * name, matching getNotificationChannel. Before O, high priority is what allows heads-up
     * display.
     */
    private NotificationCompat.Builder buildBaseNotification(String title, String content, PendingIntent intent) {
        NotificationCompat.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(this, LiveChatAgentService.class.getSimpleName())
                : new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        return builder;
    }

    /**
     * Returns "" when there is no client; the survey methods treat that as no chat to rate and
     * skip the request.
     */
    private String getChatId() {
        return LiveChatAgentService.client != null ? LiveChatAgentService.client.chatId : "";
    }

    /**
     * Test builds use a fixed service address; otherwise the URL comes from the app settings for
     * the given locale.
     */
    private String getServerUrl(Locale locale) {

        if (AppFlags.isTestServer()) {
            return "https://chat-service.example/ChatService";
        } else {
            return AppSettings.getChatServiceUrl(locale);
        }
    }

    // Only a chat that started with a status item followed by an agent message is saved to the history
    private void saveAndClearChatList() {
        // Example: [status, text, terms, text] loses the terms item at index 2 and is saved with
        // three items. [text, status] or a lone status item is not saved.
        if (this.chatList.size() > 1) {
            if (this.chatList.get(0) instanceof StatusChatItem && this.chatList.get(1) instanceof TextChatItem) {
                if (this.chatList.size() > 2) {
                    if (this.chatList.get(2) instanceof TermsChatItem) {
                        this.chatList.remove(2);
                    }
                }

                ChatHistoryItem item = new ChatHistoryItem(this.chatList);
                ChatHistoryStore.getInstance().addHistory(item);
            }
        }
        // The list is emptied whether or not the chat was saved.
        this.chatList.clear();
    }


    public void setListener(ChatServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the SDK's upload id, or null while not chatting, which includes being connected but
     * still queued.
     */
    public String sendFile(String path) {
        String uploadId = null;
        if (this.isClientConnected()) {
            uploadId = client.SendFile(path);
        }
        return uploadId;
    }

    /**
     * Returns null unless chatting. The returned item carries the SDK message id, which
     * OnMessageNotify later matches to acknowledge the item when the server echoes the message
     * back.
     */
    public ChatSendItem sendMessage(String content) {
        String msgId;
        ChatSendItem item = null;
        if (this.isClientConnected()) {
            msgId = client.SendMessage(content);
            item = new ChatSendItem(msgId, content, LoginState.getInstance().getMemberInfo().name);
        }

        return item;
    }

    /**
     * Skipped entirely on the test server and when there is no chat id. The request runs on its
     * own thread because network calls can't run on the main thread, and failures are only logged.
     */
    public void sendSurveyWithSuggestion(final int survey, final String suggest) {
        if (!AppFlags.isTestServer()) {
            LogTool.trace(tag, "sendSurvey2", LogTool.InAndOut.In);
            final String chatId = getChatId();
            if (!chatId.isEmpty()) {
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            LogTool.info(tag, "sendSurvey2", "survey: " + survey);
                            LogTool.info(tag, "sendSurvey2", "mCurrentTermsOption: " + mCurrentTermsOption);
                            LogTool.info(tag, "sendSurvey2", "suggest: " + suggest);
                            SurveyRequest request = new SurveyRequest(locale, chatId, survey, mCurrentTermsOption, suggest);
                            ApiClient.execute(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogTool.error(tag, "sendSurvey", e);
                        }
                    }
                });
                t.start();
            }
            LogTool.trace(tag, "sendSurvey2", LogTool.InAndOut.Out);
        }
    }

    public void sendSurvey(final int survey) {
        if (!AppFlags.isTestServer()) {
            LogTool.trace(tag, "sendSurvey", LogTool.InAndOut.In);
            // Stored before the chat-id check, so a later suggestion or US survey sends this value
            // even if this request was skipped.
            mCurrentTermsOption = survey;
            final String chatId = getChatId();
            if (!chatId.isEmpty()) {
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            SurveyRequest request = new SurveyRequest(locale, chatId, survey);
                            ApiClient.execute(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogTool.error(tag, "sendSurvey", e);
                        }
                    }
                });
                t.start();
            }
            LogTool.trace(tag, "sendSurvey", LogTool.InAndOut.Out);
        }
    }

    /**
     * Sends a map of answers together with the stored option value; the same test-server and
     * empty-chat-id rules apply as for the other surveys.
     */
    public void sendUsSurvey(final HashMap<String, String> answers) {
        if (!AppFlags.isTestServer()) {
            LogTool.trace(tag, "sendUsSurvey", LogTool.InAndOut.In);
            final String chatId = getChatId();
            if (!chatId.isEmpty()) {
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            SurveyRequest request = new SurveyRequest(locale, chatId, answers, mCurrentTermsOption);
                            ApiClient.execute(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogTool.error(tag, "sendUsSurvey", e);
                        }
                    }
                });
                t.start();
            }
        }
        LogTool.trace(tag, "sendUsSurvey", LogTool.InAndOut.Out);
    }

    public void setMessageListener(ChatSessionListener listener) {
        this.messageListener = listener;
    }

    /**
     * Prefixes the message with the agent's name; tapping opens the chat room with chatAgain set.
     * Request code 10 with FLAG_CANCEL_CURRENT replaces any earlier pending intent of this kind,
     * so the newest notification carries a fresh intent.
     */
    public void showAgentMessageNotify(Context context, String agentName, String content) {
        LogTool.trace(tag, "showAgentMsgReceivedNotify", LogTool.InAndOut.In);

        String title = this.getString(R.string.app_name);
        content = agentName + ": " + content;

        Intent intent = new Intent(context, LiveChatRoomActivity.class);
        intent.putExtra("chatAgain", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 10, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = this.buildBaseNotification(title, content, pendingIntent).setAutoCancel(true);
        Notification notification = builder.build();
        // Sound and vibration are added to the defaults of the already-built notification.
        notification.defaults |= (Notification.DEFAULT_SOUND);
        notification.defaults |= (Notification.DEFAULT_VIBRATE);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // On O and later the channel must exist before notify, or the notification is not shown;
        // recreating an existing channel doesn't change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(getNotificationChannel());
        }
        // Reusing messageNotifyId means each new agent message replaces the previous notification
        // rather than stacking.
        notificationManager.notify(messageNotifyId, notification);

        LogTool.trace(tag, "showAgentMsgReceivedNotify", LogTool.InAndOut.Out);
    }

    /**
     * Tapping opens the app's root activity rather than the chat room; every shown caller has
     * already ended the chat.
     */
    public void showForcedDisconnectNotify(Context context) {

        String title = this.getString(R.string.app_name);
        String content = String.format(this.getString(R.string.forced_dis), this.getString(R.string.phone_home_livechat));

        Intent intent = new Intent(context, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = this.buildAutoCancelNotification(title, content, pendingIntent);
        Notification notification = builder.build();
        notification.defaults |= (Notification.DEFAULT_SOUND);
        notification.defaults |= (Notification.DEFAULT_VIBRATE);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Removes whatever notice is showing before posting the disconnect notice under the same
        // id.
        notificationManager.cancel(noticeNotifyId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(getNotificationChannel());
        }
        notificationManager.notify(noticeNotifyId, notification);

    }

    /**
     * Posts under the notice id with request code 11, leading back to the chat room.
     */
    public void showLiveChatMsgNotify() {
        LogTool.trace(tag, "showLCMsgNotify", LogTool.InAndOut.In);

        String title = this.getString(R.string.app_name);
        String content = this.getString(R.string.back_to_lc);

        Intent intent = new Intent(this, LiveChatRoomActivity.class);
        intent.putExtra("chatAgain", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 11, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = this.buildBaseNotification(title, content, pendingIntent).setAutoCancel(true);
        Notification notification = builder.build();
        notification.defaults |= (Notification.DEFAULT_SOUND);
        notification.defaults |= (Notification.DEFAULT_VIBRATE);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(getNotificationChannel());
        }
        notificationManager.notify(noticeNotifyId, notification);

        LogTool.info(tag, "showLCMsgNotify", "State: " + state);

        LogTool.trace(tag, "showLCMsgNotify", LogTool.InAndOut.Out);
    }

    /**
     * The notification has no content intent, so only its two actions do anything. One reopens the
     * chat room; the other broadcasts LC_BROADCAST_ACTION, which DisconnectReceiver turns into a
     * disconnect.
     */
    public void showIdleWarningNotify(Context context) {

        String title = this.getString(R.string.app_name);
        String content = String.format(this.getString(R.string.txt_lc_idle_warning), this.getString(R.string.phone_home_livechat));

        Intent intentBackToChat = new Intent(context, LiveChatRoomActivity.class);
        intentBackToChat.putExtra("chatAgain", true);
        intentBackToChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Intent intentBroadcastReceiver = new Intent("LC_BROADCAST_ACTION");

        PendingIntent pendingIntentBackToChat = PendingIntent.getActivity(context, 0, intentBackToChat, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pendingIntentDisconnect = PendingIntent.getBroadcast(context, 1, intentBroadcastReceiver, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = this.buildBaseNotification(title, content, null);
        builder.addAction(R.drawable.icon_onlinechat_backtochat, getString(R.string.back_to_chat), pendingIntentBackToChat);
        builder.addAction(R.drawable.icon_onlinechat_disconnect, getString(R.string.set_connection_closed), pendingIntentDisconnect);

        Notification notification = builder.build();
        notification.defaults |= (Notification.DEFAULT_SOUND);
        notification.defaults |= (Notification.DEFAULT_VIBRATE);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(getNotificationChannel());
        }
        notificationManager.notify(noticeNotifyId, notification);
    }

    /**
     * Restarts rather than stacks: any pending hint task is removed before a new one is scheduled
     * 60 000 ms out.
     */
    public void startHintTimer() {
        if (handler != null) {
            handler.removeCallbacks(hintTimeoutTask);
            handler.postDelayed(hintTimeoutTask, 60000L);
        }
    }

    public void cancelHintTimer() {
        if (handler != null) {
            handler.removeCallbacks(hintTimeoutTask);
        }
    }

    /**
     * Typing is dropped unless the client is connected and an agent has joined.
     */
    public void sendTyping(String content) {
        if (client != null && client.isChatting()) {
            client.Typing(content);
        }
    }

    /**
     * Wraps the base context in the app's chosen locale, so getString in the notifications returns
     * the app's language rather than the device's.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        LogTool.trace("LiveChatAgentService", "attachBaseContext", LogTool.InAndOut.In);
        super.attachBaseContext(AppSettings.wrapContext(newBase, AppSettings.getLocale()));
        LogTool.trace("LiveChatAgentService", "attachBaseContext", LogTool.InAndOut.Out);
    }

    /**
     * Appends a screen-supplied item; it becomes part of the saved history if the list qualifies
     * in saveAndClearChatList.
     */
    public void addChat(ChatItem item) {
        this.chatList.add(item);
    }

    /**
     * After this call, agent events fall back to notifications and agent messages collect in the
     * chat list until a screen registers again.
     */
    public void clearListeners() {
        this.listener = null;
        this.messageListener = null;
    }

    /**
     * Retries the begin-chat step on an existing client; without a client it does nothing.
     */
    public void startChat() {
        if (client != null) {
            client.beginChat();
        }
    }

    /**
     * Returns the same LocalBinder for every bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogTool.trace(tag, "onBind", LogTool.InAndOut.In);
        return binder;
    }

    /**
     * Clears notifications left by a previous session, listens for the disconnect action from the
     * idle warning, and resets the static state to Prepare for a new chat.
     */
    @Override
    public void onCreate() {
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(messageNotifyId);
        notificationManager.cancel(noticeNotifyId);
        receiver = new DisconnectReceiver();
        registerReceiver(receiver, new IntentFilter("LC_BROADCAST_ACTION"));
        state = ServiceState.Prepare;
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }

    /**
     * Tears down in this order: disconnect the client, drop pending idle and hint tasks, save the
     * transcript, remove the agent-message notification, then unregister the receiver. The notice
     * id is not cancelled, so a forced-disconnect notice stays visible after the service ends.
     */
    @Override
    public void onDestroy() {
        LogTool.trace(tag, "onDestroy", LogTool.InAndOut.In);
        if (client != null) {
            client.Disconnect();
            client = null;
        }
        handler.removeCallbacksAndMessages(null);
        saveAndClearChatList();
        NotificationManagerCompat.from(this).cancel(messageNotifyId);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        LogTool.trace(tag, "onRebind", LogTool.InAndOut.In);
    }

    /**
     * START_NOT_STICKY keeps the system from recreating the service after it is killed, so the
     * chat lives only while something started or bound it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTool.trace(tag, "onStartCommand", LogTool.InAndOut.In);
        return START_NOT_STICKY;
    }

    /**
     * Runs when the user removes the app's task; the chat is ended and the user is told by
     * notification, since no screen remains.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogTool.trace(tag, "onTaskRemoved", LogTool.InAndOut.In);
        disconnectClient();
        showForcedDisconnectNotify(this);
        LogTool.trace(tag, "onTaskRemoved", LogTool.InAndOut.Out);
    }

    /**
     * Returning true makes the system call onRebind when a client binds again after all clients
     * have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogTool.trace(tag, "onUnbind", LogTool.InAndOut.In);
        return true;
    }

    /**
     * The channel's id and name are both the class's simple name, the same id the notification
     * builders use; high importance allows heads-up display.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public NotificationChannel getNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel(LiveChatAgentService.class.getSimpleName(), LiveChatAgentService.class.getSimpleName(), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        return notificationChannel;
    }

    /**
     * Skips the client teardown if there is no client, but still asks the service to stop. A bound
     * service is destroyed only once no component remains bound, and onDestroy then saves the
     * history.
     */
    public void disconnectClient() {

        LogTool.trace(tag, "disconnectClient", LogTool.InAndOut.In);
        if (client != null) {
            client.Disconnect();
            client = null;
        }
        stopSelf();
        LogTool.trace(tag, "disconnectClient", LogTool.InAndOut.Out);
    }

    /**
     * Returns the service's own list, so callers see and change the same items the callbacks add
     * to.
     */
    public ChatList getChatList() {
        return this.chatList;
    }

    /**
     * Downloads only while chatting; progress and completion arrive through OnFileTransferProgress
     * and OnFileTransferCompleted.
     */
    public void getFile(String fileId, String path) {
        if (this.isClientConnected()) {
            LiveChatAgentService.client.GetFile(fileId, path);
        }
    }

    /**
     * Restarts the four-minute idle countdown; OnAgentJoined calls it on every join.
     */
    public void startIdleTimer() {
        if (handler != null) {
            handler.removeCallbacks(idleTimeoutTask);
            handler.postDelayed(idleTimeoutTask, 240000L);
        }
    }

    /**
     * True only when the SDK reports Connected and the state is Chating. While queued (Waiting),
     * it is false.
     */
    public boolean isClientConnected() {
        return client != null && client.isChatting();
    }

    /**
     * SDK client subclass whose callbacks drive the shared state and forward events to the
     * service's listeners, falling back to notifications when no screen is bound.
     */
    private class ChatClient extends UIMClient {

        private final ChannelSkillItem info;
        private final String logTag = "CustomUIMClient";
        private final String platform = "MOBILE_Android";

        /**
         * The member's name becomes the customer id, and the member id becomes ownId, which
         * OnMessageNotify uses to recognise echoes of the user's own messages.
         */
        public ChatClient(ChannelSkillItem info) {
            super(info.clientKey);
            this.info = info;
            this.customerId = LoginState.getInstance().getMemberInfo().name;
            this.ownId = LoginState.getInstance().getMemberId();
        }

        @Override
        protected void OnStatusChange(ConnectionState newStatus) {

            switch (newStatus) {
                case Connected:
                    LogTool.trace(logTag, "Connected", LogTool.InAndOut.In);
                    this.beginChat();
                    break;
                case Disconnected:
                    LogTool.trace(logTag, "Disconnected", LogTool.InAndOut.In);
                    LogTool.info(logTag, "Disconnected", "mServiceState: " + state);
                    // A drop before any agent joined (Prepare or Waiting) ends quietly; once
                    // chatting, the user is told the chat was cut off.
                    if (!(state == ServiceState.Waiting || state == ServiceState.Prepare)) {
                        notifyHint();
                    }
                    state = ServiceState.Finished;
                    break;
            }
        }

        @Override
        protected void OnError(Integer errorCode, String description) {
            LogTool.trace(logTag, "OnError", LogTool.InAndOut.In);

            // Disconnecting first clears the static client; the notice follows unless the chat was
            // still preparing or waiting.
            disconnectClient();
            if (!(state == ServiceState.Waiting || state == ServiceState.Prepare)) {
                notifyHint();
            }
            state = ServiceState.Finished;
        }

        /**
         * When connected with skill info and a logged-in member, starts the chat with the ICR chat
         * id, SDK level, device model and app version as extras. agentId is cleared first, so the
         * next OnAgentJoined counts as a first join. Otherwise the screen hears of the failure,
         * and a lost connection also drops the client.
         */
        public void beginChat() {
            LogTool.trace(logTag, "beginChat", LogTool.InAndOut.In);
            if (this.GetStatus() == ConnectionState.Connected && info != null) {
                if (LoginState.isLoggedIn()) {
                    Map<String, String> extras = new HashMap<>();
                    extras.put("chatId", IcrRepository.getInstance().getChatId());
                    extras.put("AndroidVersion", "" + Build.VERSION.SDK_INT);
                    extras.put("ModelName", Build.MODEL);
                    extras.put("AppVersion", AppFlags.getAppVersion());
                    MemberInfo memberInfo = LoginState.getInstance().getMemberInfo();
                    String memberId = LoginState.getInstance().getMemberId();
                    String name = memberInfo.name;
                    String mobile = memberInfo.mobile;
                    String email = memberInfo.email;
                    this.agentId = "";
                    this.agentName = "";
                    this.BeginChat(this.platform, memberId, name, mobile, email, "", this.info.skillId, extras);
                } else {
                    listener.onNotLoggedIn();
                }
            } else {
                listener.onConnectFailed();
                disconnectClient();
            }
            LogTool.trace(logTag, "beginChat", LogTool.InAndOut.Out);
        }

        @Override
        protected void OnChatCreated(String chatId) {
            LogTool.trace(logTag, "OnChatCreated", LogTool.InAndOut.In);
            LogTool.info(logTag, "OnChatCreated", "cid: " + chatId);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if (listener != null) {
                if (this.GetStatus() == ConnectionState.Connected) {
                    this.chatId = chatId;
                }
            }
        }

        @Override
        protected void OnChatDestroyed(String cid) {
            LogTool.trace(logTag, "OnChatDestroyed", LogTool.InAndOut.In);
            // While the ICR manager is active and a screen is bound, the screen decides what happens
            // next. Otherwise the chat ends here.
            if (IcrManager.getInstance().isActive() && listener != null) {
                listener.onChatDestroyed();
            } else {
                disconnectClient();
                state = ServiceState.Finished;
            }
        }

        @Override
        protected void OnEnqueue(Integer position) {
            LogTool.trace(logTag, "OnEnqueue", LogTool.InAndOut.In);
            LogTool.info(logTag, "OnEnqueue", "position: " + position);
            if (listener != null) {
                listener.onEnqueued(position);
            }

            if (handler != null) {
                handler.postDelayed(this.positionTask, 1000);
            }
        }

        @Override
        protected void OnAgentJoined(String agentId, String agentName) {

            LogTool.trace(logTag, "OnAgentJoined", LogTool.InAndOut.In);
            LogTool.info(logTag, "OnAgentJoined", "agentId: " + agentId + ", agentName: " + agentName);
            if (listener != null) {

                if (TextUtils.isEmpty(this.agentId)) {
                    listener.onAgentConnected();
                    listener.onStatusChanged(new StatusChatItem(this.info.statusMessage));
                    listener.updateAgentName(agentName);
                    listener.showAgentJoined(agentName);
                    this.sendChatInfo();
                } else {
                    listener.updateAgentName(agentName);
                }

                this.agentId = agentId;
                this.agentName = agentName;
                // Entering Chating is what lets isClientConnected, and so sending, succeed; the
                // idle countdown starts from here.
                state = ServiceState.Chating;
                startIdleTimer();
            } else {
                disconnectClient();
                stopSelf();
            }
        }

        @Override
        protected void OnAgentLeft(String agentId) {
            LogTool.trace(logTag, "OnAgentLeft", LogTool.InAndOut.In);
            LogTool.info(logTag, "OnAgentLeft", "agentId: " + agentId);
        }

        @Override
        protected void OnAgentTyping(String content) {
            if (listener != null) {
                LogTool.info(logTag, "OnAgentTyping", "content: " + content);
                listener.onAgentTyping(content);
            }
        }

        @Override
        protected void OnMessageNotify(String messageId, String senderId, String senderName, String content) {
            LogTool.trace(logTag, "OnMessageNotify", LogTool.InAndOut.In);
            LogTool.info(logTag, "OnMessageNotify", "senderName: " + senderName + " ,senderId: " + senderId);

            if (senderId.equals(agentId)) {
                if (messageListener != null) {
                    messageListener.onAgentMessage(messageId, senderId, senderName, content);
                } else {
                    chatList.add(new TextChatItem(content, senderName));
                    showAgentMessageNotify(LiveChatAgentService.this, senderName, content);
                }
            } else if (senderId.equals(ownId)) {
                if (chatList.messageItems != null) {
                    for (ChatMessageItem item : chatList.messageItems) {
                        ChatSendItem send = (ChatSendItem) item;
                        if (send.messageId.equals(messageId)) {
                            item.onAcknowledged(messageId, senderId, senderName, content);
                            if (listener != null) {
                                listener.refreshItem(null);
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void OnPositionResp(Integer position) {
            LogTool.trace(logTag, "OnPositionResp", LogTool.InAndOut.In);
            LogTool.info(logTag, "OnPositionResp", "position: " + position);
            if (listener != null) {
                listener.onPositionUpdated(position);
            }
        }

        @Override
        public void Disconnect() {

            LogTool.trace(logTag, "Disconnect", LogTool.InAndOut.In);

            // Stops queue polling and clears the ids, so a later OnAgentJoined on this object
            // would count as a first join; EndChat is sent before the base Disconnect.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            this.agentId = "";
            this.agentName = "";
            this.chatId = "";
            this.customerId = "";
            this.EndChat();
            super.Disconnect();
            LogTool.trace(logTag, "Disconnect", LogTool.InAndOut.Out);
        }

        /**
         * Posts the ICR chat id and chat info to the server on a separate thread; failures are
         * only printed.
         */
        private void sendChatInfo() {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        ChatRequest request = new ChatRequest(IcrRepository.getInstance().getChatId(), IcrRepository.getInstance().getChatInfo());
                        ApiClient.execute(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }

        @Override
        protected void OnFileNotify(String senderId, String senderName, String fileId, String fileName) {
            LogTool.trace(logTag, "OnFileNotify", LogTool.InAndOut.In);
            LogTool.info(logTag, "OnFileNotify", "senderName: " + senderName + " ,senderId: " + senderId);

            if (senderId.equals(agentId)) {
                if (listener != null) {
                    listener.onFileReceived(senderId, senderName, fileId, fileName);
                } else {
                    chatList.add(new DownloadChatItem(senderId, senderName, fileId, fileName));
                    showAgentMessageNotify(LiveChatAgentService.this, senderName, getString(R.string.check_download));
                }
            }

        }

        @Override
        protected void OnFileTransferProgress(String fileId, Integer progress) {
            if (chatList.fileItems != null) {
                LogTool.debug("JSP", "size: " + chatList.fileItems.size());
                for (FileTransferItem item : chatList.fileItems) {
                    if (item instanceof FileChatItem) {
                        FileChatItem fItem = (FileChatItem) item;
                        if (fItem.uploadId != null && fItem.uploadId.equals(fileId)) {
                            item.onTransferProgress(fileId, progress);
                            if (listener != null) {
                                listener.refreshItem(fItem);
                            }
                        }
                    } else if (item instanceof DownloadChatItem) {
                        DownloadChatItem bItem = (DownloadChatItem) item;
                        if (bItem.fileId != null && bItem.fileId.equals(fileId)) {
                            item.onTransferProgress(fileId, progress);
                            if (listener != null) {
                                listener.refreshItem(bItem);
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void OnFileTransferCompleted(String fileId) {
            if (chatList.fileItems != null) {
                for (FileTransferItem item : chatList.fileItems) {
                    if (item instanceof FileChatItem) {
                        FileChatItem fItem = (FileChatItem) item;
                        if (fItem.uploadId != null && fItem.uploadId.equals(fileId)) {
                            item.onTransferCompleted(fileId);
                            if (listener != null) {
                                listener.refreshItem(fItem);
                            }
                        }
                    } else if (item instanceof DownloadChatItem) {
                        DownloadChatItem bItem = (DownloadChatItem) item;
                        if (bItem.fileId != null && bItem.fileId.equals(fileId)) {
                            item.onTransferCompleted(fileId);
                            if (listener != null) {
                                listener.refreshItem(bItem);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Example: connected and queued gives false, connected with an agent joined gives true,
         * and any other connection status gives false.
         */
        public boolean isChatting() {
            return this.GetStatus() == ConnectionState.Connected &&
                    LiveChatAgentService.getState() == ServiceState.Chating;
        }

        /**
         * Reschedules itself every five seconds until OnChatCreated or Disconnect removes the
         * handler's callbacks; each GetPosition reply arrives in OnPositionResp.
         */
        private final Runnable positionTask = new Runnable() {

            @Override
            public void run() {
                LogTool.trace(logTag, "mGetPositionHandler", LogTool.InAndOut.In);

                GetPosition();
                handler.postDelayed(this, 5000);

                LogTool.trace(logTag, "mGetPositionHandler", LogTool.InAndOut.Out);
            }
        };


        /**
         * Per-chat ids kept by this subclass: an empty agentId means no agent has joined yet, and
         * an empty chatId makes the survey methods skip sending.
         */
        private String chatId = "";
        private String agentId = "";
        private String agentName = "";
        private String customerId = "";
        private String ownId = "";

        /**
         * Separate from the service's handler; OnChatCreated and Disconnect set it to null.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Does nothing if a client already exists or info is null. Otherwise it records the skill info
     * and locale, connects to the locale's URL and sets Waiting; the Connected status callback
     * then begins the chat.
     */
    public void connectNewClient(Locale locale, ChannelSkillItem info) {
        LogTool.trace(tag, "newClient", LogTool.InAndOut.In);
        if (client == null && info != null) {

            this.clientInfo = info;
            this.locale = locale;

            client = new ChatClient(this.clientInfo);
            client.Connect(getServerUrl(locale));
            state = ServiceState.Waiting;
        }

        LogTool.trace(tag, "newClient", LogTool.InAndOut.Out);
    }

    /**
     * Receives the disconnect action from the idle-warning notification; it cancels the pending
     * hint countdown, then ends the chat and stops the service.
     */
    private class DisconnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            cancelHintTimer();
            disconnectClient();
            stopSelf();
        }
    }


}
