/*
 * A process-wide singleton. connect builds a UIMClient whose callbacks update chatId, agentId and
 * chatting, then call the single listener of each type kept in a static map. Screens register
 * through addListener, and release clears them all. Customer text goes out through prepareMessage
 * and is added to a JSON transcript along with agent messages and files; saveHistory turns that
 * transcript into a ChatRecord when the agent leaves, the hub destroys the chat or endChat runs. A
 * main-thread Handler runs two delayed steps that start PageOutService and LastOneMinService, and
 * sendMessage posts notifications only while inBackground is set.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.Phone.LiveChat.item.ChatItem;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.R;
import com.weldemex.SignalR.ConnectionState;
import com.weldemex.uimsdk.UIMClient;

import core.base.app.AppFlags;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The live-chat engine behind the conversation screen: one UIMClient connection to the chat hub for
 * the selected skill, the chat's state and rows, the listeners the screens register, the page-out
 * countdown while the screen is away, and the record of each finished chat in ChatHistoryStore.
 */
public class LiveChatManager {

    public interface QueueListener {
        void onQueuePosition(int position);
    }

    public interface AgentMessageListener {
        void onAgentMessage(String sessionId, String senderId, String text);
    }

    public interface ConnectListener {
        void onConnected(String chatId);
    }

    /** text is "" when the agent stopped typing. */
    public interface TypingListener {
        void onTyping(String text);
    }

    public interface DisconnectListener {
        void onDisconnected();
    }

    /** The chat was queued: the screen starts asking for its position. */
    public interface PositionListener {
        void onPositionTick();
    }

    public interface NoResponseListener {
        void onNoResponse();
    }

    public interface SessionClosedListener {
        void onSessionClosed();
    }

    /** fileId is the hub's id for the file. */
    public interface FileMessageListener {
        void onFileMessage(String sessionId, String senderId, String fileName, String fileId);
    }

    public static class AgentInfo {
        public String agentName = "";
    }

    /** Four minutes in the background bring the page-out question, one more minute ends the chat. */
    private static final long PAGE_OUT_DELAY = 4 * 60000;
    /**
     * This second delay is counted from onPageOutDialogShown, not from startCountdown.
     */
    private static final long LAST_MINUTE = 60000;

    private static LiveChatManager instance;
    /**
     * Keyed by listener interface, so each type holds one listener at a time, and a second
     * addListener of the same type replaces the first. Being static, the map outlives any
     * connection until release clears it.
     */
    private static final Map<Class<?>, Object> listeners = new HashMap<>();

    /**
     * Read when the hub connects, where its name is the skill given to BeginChat, and when a chat
     * is saved, where its description titles the record. When it is null, "" is used in both
     * places.
     */
    public Skill selectedSkill;
    public ArrayList<ChatItem> messages = new ArrayList<>();
    /**
     * Null while no chat is active. endChat sets it to null before disconnecting the old client.
     */
    public UIMClient connection;
    public String chatId = "";
    public String agentId = "";
    public AgentInfo agentInfo = new AgentInfo();

    /**
     * Set by OnChatCreated. Cleared when the agent leaves, when the chat is destroyed and by
     * endChat. It decides both whether a Connected status begins a chat and whether saveHistory
     * writes anything.
     */
    private boolean chatting;
    /**
     * Set by startCountdown and cleared by resumeSession. It is the only gate for the
     * notifications in sendMessage.
     */
    private boolean inBackground;
    private Activity view;
    /**
     * Rows recorded since connect or since the last save, each of the form {from, agent, text,
     * time}.
     */
    private JSONArray transcript = new JSONArray();
    /**
     * Bound to the main looper, so the countdown runnables run on the UI thread. They are removed
     * by identity, which is why they are fields.
     */
    private final Handler timer = new Handler(Looper.getMainLooper());

    public static synchronized LiveChatManager getInstance() {
        if (instance == null) {
            instance = new LiveChatManager();
        }
        return instance;
    }

    public static void addListener(QueueListener l) { listeners.put(QueueListener.class, l); }
    public static void addListener(AgentMessageListener l) { listeners.put(AgentMessageListener.class, l); }
    public static void addListener(ConnectListener l) { listeners.put(ConnectListener.class, l); }
    public static void addListener(TypingListener l) { listeners.put(TypingListener.class, l); }
    public static void addListener(DisconnectListener l) { listeners.put(DisconnectListener.class, l); }
    public static void addListener(PositionListener l) { listeners.put(PositionListener.class, l); }
    public static void addListener(NoResponseListener l) { listeners.put(NoResponseListener.class, l); }
    public static void addListener(SessionClosedListener l) { listeners.put(SessionClosedListener.class, l); }
    public static void addListener(FileMessageListener l) { listeners.put(FileMessageListener.class, l); }

    /**
     * The unchecked cast holds because each addListener stores its value under its own interface's
     * class.
     */
    @SuppressWarnings("unchecked")
    private static <T> T listener(Class<T> type) {
        return (T) listeners.get(type);
    }

    /** The screen that shows the chat; a notification of an agent message reopens it. */
    public void attachView(Activity view) {
        this.view = view;
    }

    /**
     * Picks the country parameter map from the device locale's country and language. serviceUrl
     * and tenant read ChatServer and ChatTenant from this map.
     */
    public static HashMap<String, String> country() {
        Locale locale = Locale.getDefault();
        return GetCountryParameter.getInstance().getParemeter(CountryUtility.returnLocaleIndex(locale.getCountry(), locale.getLanguage()));
    }

    /** The chat service of the device's country (its hub, skills, service info and survey). */
    public static String serviceUrl() {
        // A missing ChatServer fills the url template with "". Otherwise the value is lowercased,
        // so "US" becomes "us".
        String server = country().get("ChatServer");
        return String.format(AppFlags.getContext().getString(R.string.livechat_service_url),
                server == null ? "" : server.toLowerCase(Locale.ROOT));
    }

    public static String tenant() {
        String tenant = country().get("ChatTenant");
        return tenant == null ? "" : tenant;
    }

    /** Connects to the chat service of the device's country and logs in to the selected skill. */
    public void connect() {
        Log.d("myasus", "<LiveChatManager><connect><In>");
        String url = serviceUrl();
        // Each connection starts a fresh transcript, so a new chat carries none of the last chat's
        // rows.
        transcript = new JSONArray();
        connection = new UIMClient(tenant()) {
            @Override
            protected void OnStatusChange(ConnectionState status) {
                // A Connected status begins a chat only while chatting is false, so a reconnection
                // during an open chat does not begin another.
                if (status == ConnectionState.Connected && !chatting) {
                    LoginManager login = LoginManager.getInstance();
                    connection.BeginChat("mobile", login.getCustomerId(), login.getUserName(), "", login.getEmail(), "",
                            selectedSkill == null ? "" : selectedSkill.name, new HashMap<String, String>());
                } else if (status == ConnectionState.Disconnected && connection == this) {
                    DisconnectListener l = listener(DisconnectListener.class);
                    if (l != null) {
                        l.onDisconnected();
                    }
                }
            }

            @Override
            protected void OnEnqueue(Integer position) {
                // Queue entry reuses the position-reply path to report the position, and then
                // tells the PositionListener that queuing began.
                OnPositionResp(position);
                PositionListener l = listener(PositionListener.class);
                if (l != null) {
                    l.onPositionTick();
                }
            }

            @Override
            protected void OnPositionResp(Integer position) {
                QueueListener l = listener(QueueListener.class);
                if (l != null) {
                    l.onQueuePosition(position);
                }
            }

            @Override
            protected void OnAgentJoined(String id, String name) {
                // The id is kept so OnMessageNotify passes on only this agent's messages. The name
                // titles notifications and is stored in the saved record.
                agentId = id;
                agentInfo.agentName = name;
            }

            @Override
            protected void OnChatCreated(String callId) {
                chatId = callId;
                chatting = true;
                ConnectListener l = listener(ConnectListener.class);
                if (l != null) {
                    l.onConnected(callId);
                }
            }

            @Override
            protected void OnMessageNotify(String link, String senderId, String senderName, String content) {
                // Messages from any other sender id are neither recorded nor forwarded.
                if (senderId.equals(agentId)) {
                    record(senderName, content, true);
                    AgentMessageListener l = listener(AgentMessageListener.class);
                    if (l != null) {
                        l.onAgentMessage(chatId, senderId, content);
                    }
                }
            }

            @Override
            protected void OnFileNotify(String senderId, String senderName, String fileId, String fileName) {
                // File rows are recorded under the file name whatever the sender id, unlike text
                // messages.
                record(senderName, fileName, true);
                FileMessageListener l = listener(FileMessageListener.class);
                if (l != null) {
                    l.onFileMessage(chatId, senderId, fileName, fileId);
                }
            }

            @Override
            protected void OnAgentTyping(String text) {
                TypingListener l = listener(TypingListener.class);
                if (l != null) {
                    l.onTyping(text);
                }
            }

            @Override
            protected void OnAgentLeft(String id) {
                // saveHistory runs before chatting is cleared, because it writes nothing once
                // chatting is false.
                saveHistory();
                chatting = false;
                DisconnectListener l = listener(DisconnectListener.class);
                if (l != null) {
                    l.onDisconnected();
                }
            }

            @Override
            protected void OnChatDestroyed(String callId) {
                // The order is the same as in OnAgentLeft: the chat is saved first, and only then
                // is chatting cleared.
                saveHistory();
                chatting = false;
                SessionClosedListener l = listener(SessionClosedListener.class);
                if (l != null) {
                    l.onSessionClosed();
                }
            }

            @Override
            protected void OnError(Integer code, String error) {
                // Only code 1001 reaches a listener, as "no response". Every other error is
                // ignored here.
                if (code == 1001) {
                    NoResponseListener l = listener(NoResponseListener.class);
                    if (l != null) {
                        l.onNoResponse();
                    }
                }
            }
        };
        // The chat itself is begun in OnStatusChange, once the status turns Connected.
        connection.Connect(url);
        Log.d("myasus", "<LiveChatManager><connect><Out>");
    }

    /** Sends the customer's text; returns its message id ("" when no chat is open). */
    public String prepareMessage(String text) {
        if (connection == null) {
            return "";
        }
        // The text is recorded under the customer's user name only when SendMessage returns a
        // non-empty id.
        String id = connection.SendMessage(text);
        if (!id.isEmpty()) {
            record(LoginManager.getInstance().getUserName(), text, false);
        }
        return id;
    }

    private void record(String from, String text, boolean agent) {
        try {
            // time is in epoch milliseconds. A JSON error is only logged, and the row is skipped.
            transcript.put(new JSONObject().put("from", from).put("agent", agent).put("text", text).put("time", System.currentTimeMillis()));
        } catch (Exception e) {
            Log.d("myasus", "<LiveChatManager><record> " + e);
        }
    }

    /** Keeps the finished chat on the device, once. */
    private void saveHistory() {
        // An empty transcript also skips the save, so a chat in which no message was sent or
        // received leaves no record.
        if (!chatting || transcript.length() == 0) {
            return;
        }
        try {
            JSONObject content = new JSONObject().put("chatId", chatId).put("agentName", agentInfo.agentName).put("messages", transcript);
            // Locale.US keeps the yyyy/MM/dd date in Latin digits whatever the device language.
            // The millisecond time is stored beside it.
            String date = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
            ChatHistoryStore.getInstance().addHistory(new ChatRecord(selectedSkill == null ? "" : selectedSkill.description, date,
                    content.toString(), System.currentTimeMillis()));
        } catch (Exception e) {
            Log.d("myasus", "<LiveChatManager><saveHistory> " + e);
        }
        // The transcript is reset even when the save threw, so a failed record is not written
        // later.
        transcript = new JSONArray();
    }

    /** An agent joined and the chat is open. */
    public boolean isChatting() {
        return chatting;
    }

    public boolean isConnected() {
        return connection != null && connection.GetStatus() == ConnectionState.Connected;
    }

    /** Queued or chatting. */
    public boolean isChatActive() {
        return connection != null;
    }

    /** Leaves the chat (the hub hears "leave"), keeps it in the history and forgets it. */
    public void endChat() {
        Log.d("myasus", "<LiveChatManager><endChat><In>");
        saveHistory();
        // The field is nulled before Disconnect, so the old client's Disconnected status fails the
        // connection == this check and no DisconnectListener fires.
        UIMClient old = connection;
        connection = null;
        if (old != null) {
            old.Disconnect();
        }
        chatting = false;
        chatId = "";
        agentId = "";
        agentInfo = new AgentInfo();
        messages.clear();
        stopCountdown();
        // Id 1 is the notification that sendMessage posts.
        notifications().cancel(1);
    }

    /** The conversation screen is gone: the chat ends with it. */
    public void release() {
        endChat();
        // Listeners are dropped after endChat, so a late callback from the old client finds none.
        listeners.clear();
        view = null;
    }

    /** An agent message arrived while the screen is away: a notification shows it and reopens the chat. */
    public void sendMessage(String senderId, String text) {
        if (!inBackground) {
            return;
        }
        Context context = AppFlags.getContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "livechat")
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(agentInfo.agentName)
                .setContentText(text)
                .setAutoCancel(true);
        if (view != null) {
            // SINGLE_TOP reuses the chat screen when it is already on top instead of stacking
            // another. With no attached view, the notification opens nothing.
            Intent intent = new Intent(context, view.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Newer Android requires a mutability flag on a PendingIntent. Request code 0 means
            // every notification shares the same PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        // The id is always 1, so a newer agent message replaces the one already shown.
        notifications().notify(1, builder.build());
    }

    private NotificationManager notifications() {
        NotificationManager manager = (NotificationManager) AppFlags.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward. Creating a channel with an id that already
        // exists is allowed, so this runs on every call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new android.app.NotificationChannel("livechat",
                    AppFlags.getContext().getString(R.string.phone_home_livechat), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }

    /** The screen is back: the countdown stops. */
    public void startSession() {
        // Only the timers stop here. inBackground stays set until resumeSession clears it.
        stopCountdown();
    }

    public void resumeSession() {
        inBackground = false;
    }

    /** The screen went away during a chat: in four minutes the page-out question comes. */
    public void startCountdown() {
        inBackground = true;
        // Earlier runnables are removed first, so repeated calls leave one pending page-out, four
        // minutes from the latest call.
        stopCountdown();
        timer.postDelayed(pageOut, PAGE_OUT_DELAY);
    }

    private void stopCountdown() {
        // Both are removed, so whichever stage is pending is cancelled.
        timer.removeCallbacks(pageOut);
        timer.removeCallbacks(lastMinute);
    }

    private final Runnable pageOut = new Runnable() {
        @Override
        public void run() {
            // Only the page-out service starts here. The last-minute step is armed only when
            // onPageOutDialogShown is called.
            AppFlags.getContext().startService(new Intent(AppFlags.getContext(), PageOutService.class));
        }
    };

    private final Runnable lastMinute = new Runnable() {
        @Override
        public void run() {
            AppFlags.getContext().startService(new Intent(AppFlags.getContext(), LastOneMinService.class));
        }
    };

    /** The page-out question is showing: one minute left unless the customer keeps the chat. */
    public void onPageOutDialogShown() {
        // Removing first restarts the minute instead of queueing a second run.
        timer.removeCallbacks(lastMinute);
        timer.postDelayed(lastMinute, LAST_MINUTE);
    }

    /** The customer keeps the chat: five more minutes in the background. */
    public void expandService() {
        // Only a pending last-minute run is removed. The four-minute countdown is started again
        // only by startCountdown or resetPageOutTimer.
        timer.removeCallbacks(lastMinute);
    }

    public void resetPageOutTimer() {
        // Restarts the four-minute countdown from now and sets inBackground again.
        startCountdown();
    }

    /** Time is up in the background: the chat ends. */
    public void forceDisconnect() {
        // Does the same as endChat: the chat is saved, disconnected and forgotten. Unlike release,
        // it leaves the listeners registered.
        endChat();
    }
}
