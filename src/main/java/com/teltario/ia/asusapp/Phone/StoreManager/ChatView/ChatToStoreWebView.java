/*
 * Hosts the web chat with one clerk, described by friendJson from the launch intent, and feeds the
 * page data from ChatHelper through javascript: URLs. onCreate parses friendJson before anything
 * else, attaches ChatHelper, registers a receiver for CHAT_TO_STORE_ACTION, loads chatToURIStr and
 * adds the bridge. When the page calls getSystemKey, the activity sends the CLERK role with
 * promoterNo and binds the logged-in user to the promoter. The ChatToStoreView callbacks then push
 * history, message data and response time into the page, with JSON text escaped by
 * toJsStringContent. Tapped images are downloaded to the cache directory and shown in
 * OpenPictureActivity, and the booking menu item quits the page's chat and opens BookingActivity
 * for this friend.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.ChatView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.teltario.ia.asusapp.Phone.OpenFile.OpenPictureActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.Appointment.BookingActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.StoreConstants;
import com.teltario.ia.asusapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.api.member.LoginState;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;

public class ChatToStoreWebView extends BaseWebActivity implements ChatToStoreView {
    private final String tag = ChatToStoreWebView.class.getSimpleName();

    /**
     * The same key is written by both launch overloads and read in onCreate.
     */
    private static final String EXTRA_FRIEND_JSON = "friend_json";

    /**
     * Read from the launch intent, so each instance keeps its own value.
     */
    private JsonObject friendJson;
    /**
     * Attached to this view in onCreate, before super.onCreate.
     */
    private ChatHelper chatHelper = new ChatHelper();
    private ProgressDialog loadingDialog;
    /**
     * Set by the page through sendIsLogin. It decides whether getChatHistory also calls the page's
     * firstAdd().
     */
    private boolean isLogin;

    BroadcastReceiver reloadReceiver;

    /**
     * Copied from friendJson's promoter_no in onCreate and sent with the CLERK role.
     */
    public String promoterNo = "";

    /**
     * Prefers promoter_name, then login, and otherwise returns an empty title.
     */
    @Override
    protected String getTitleText() {
        if (friendJson.has("promoter_name")) {
            return friendJson.get("promoter_name").getAsString();
        } else if (friendJson.has("login")) {
            return friendJson.get("login").getAsString();
        }else {
            return "";
        }
    }

    @Override
    protected boolean isNavigable() {
        return true;
    }


    /**
     * Status 0 with entries pushes each entry in its own call. An empty list, or status 227, marks
     * a first add and also calls firstAdd() when the page reported a login. Any other status only
     * makes the WebView visible, which happens in every case.
     */
    @Override
    public void getChatHistory(JsonObject historyJson) {

        LogTool.debug("JavascriptInterface", "getChatHistory", "historyJson:" + historyJson.toString());
        if (historyJson.get("status").getAsInt() == 0) {

            JsonObject dataObject = historyJson.get("data").getAsJsonObject();

            JsonArray chatteds = dataObject.get("chatted").getAsJsonArray();

            if (chatteds.size() > 0) {
                for (int i = 0; i < chatteds.size(); i++) {
                    webview.loadUrl("javascript:putChateHistorySingle('" + toJsStringContent(chatteds.get(i).toString()) + "')");
                }
            } else if (chatteds.size() == 0) {
                webview.loadUrl("javascript:setIsFirstAdd()");
                if (isLogin) {
                    webview.loadUrl("javascript:firstAdd()");
                }
            }
        } else if (historyJson.get("status").getAsInt() == 227) {
            LogTool.debug("JavascriptInterface", "getChatHistory", "in setIsFirstAdd");
            webview.loadUrl("javascript:setIsFirstAdd()");
            if (isLogin) {
                LogTool.debug("JavascriptInterface", "getChatHistory", "in firstAdd");
                webview.loadUrl("javascript:firstAdd()");
            }
        }
        webview.setVisibility(View.VISIBLE);
    }


    /**
     * Only status 0 is handled. Each array element is serialized, escaped and passed in its own
     * call.
     */
    @Override
    public void getUtilsMessageData(JsonObject messageJson) {

        if (messageJson.get("status").getAsInt() == 0) {
            JsonArray messages = messageJson.get("data").getAsJsonArray();
            if (messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    webview.loadUrl("javascript:putUtilsMessageDataEach('" + toJsStringContent(messages.get(i).toString()) + "')");
                }
            }
        }
    }


    private static String toJsStringContent(String value) {
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                // Locale.ROOT keeps the hex digits ASCII, and %04x gives four lowercase digits.
                builder.append(String.format(java.util.Locale.ROOT, "\\u%04x", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }


    @Override
    public void getResponsetimeData(JsonObject responseJson) {
        // On status 0 it first starts the message request, with the same "0", country and
        // language-country arguments as the chat list, then passes data to the page as an int
        // inside a quoted string.
        if (responseJson.get("status").getAsInt() == 0) {
            chatHelper.requestMessages("0", AppSettings.getLocale().getCountry(), AppSettings.getLocale().getLanguage() + "-" + AppSettings.getLocale().getCountry());
            webview.loadUrl("javascript:setResponseTime('" + responseJson.get("data").getAsInt() + "')");
        }
    }


    @Override
    public void showLoadingView() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
        }

        loadingDialog.show();
    }


    @Override
    public void dismissLoadingView() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // The runnable is posted so it runs on the UI thread, even when this method is called from
        // another thread.
        getWindow().getDecorView().getRootView().post(new HideLoadingRunnable(this));
    }


    /**
     * fileInfo[0] is the local path and fileInfo[1] is a type string. Only an existing file whose
     * type starts with "image" is opened.
     */
    @Override
    public void getDownloandFile(String[] fileInfo) {
        File file = new File(fileInfo[0]);

        if (file.exists() && fileInfo[1] != null && fileInfo[1].startsWith("image")) {
            OpenPictureActivity.start(this, fileInfo[0], fileInfo[1]);
        }
    }


    private void sendPromoterInfo() {
        chatHelper.sendRoleInfo("CLERK", promoterNo);
    }


    private void sendUserInfo() {
        // Binds the logged-in user id to the friend's promoter_no, which must be present in
        // friendJson.
        chatHelper.bindUser(LoginState.getInstance().getUserId(), friendJson.get("promoter_no").getAsString());
    }


    private void openFile(String name) {
        // Downloads into the app's cache directory, with the path ending in a separator, using the
        // session key.
        String path = getCacheDir() + java.io.File.separator;
        LoginState.getInstance();
        chatHelper.downloadFile(path, LoginState.getSessionKey(), name);
    }


    /**
     * Registered as "andorid_Interface" in onCreate. Its methods run on the WebView's background
     * thread.
     */
    private class ChatToStoreJsBridge {

        public ChatToStoreJsBridge() {}

        @JavascriptInterface
        public String getSystemKey() {
            // Every call sends the role and binds the user again before returning the config.
            sendPromoterInfo();
            sendUserInfo();
            return getConfing().toString();
        }


        @JavascriptInterface
        public void openImg(String fileName) {
            openFile(fileName);
        }


        @JavascriptInterface
        public void sendIsLogin(String isLogin) {
            // Any value other than "true", ignoring case, sets false.
            if (isLogin.toLowerCase().equals("true"))
                ChatToStoreWebView.this.isLogin = true;
            else
                ChatToStoreWebView.this.isLogin = false;

            LogTool.debug("JavascriptInterface", "sendIsLogin", "webIsLogin:" + ChatToStoreWebView.this.isLogin);
        }

        @JavascriptInterface
        public void sendFile() {
            AnalyticsTracker.trackEvent("Dealersales_Chat_AttachFile_clicked_icon","ServiceTab/Dealersales/Chatting/AttachFile");
        }

        @JavascriptInterface
        public void sendMessage() {
            AnalyticsTracker.trackEvent("Dealersales_Chat_Sent_sent_message","ServiceTab/Dealersales/Chatting/MessageSent");
        }

        @JavascriptInterface
        public String getFriendJson() {
            return friendJson.toString();
        }

        @JavascriptInterface
        public void sendFileInfo(String info) {
            // The info string is not used, only the analytics event.
            AnalyticsTracker.trackEvent("Dealersales_Chat_SentPic_sent_file","ServiceTab/Dealersales/Chatting/Sent/Pic");
        }
    }


    /**
     * friendJson is carried in the intent. Parsing throws if the string is not a JSON object.
     */
    public static void launch(Activity fromActivity, String jSsonString) {
        Intent intent = new Intent(fromActivity, ChatToStoreWebView.class);
        intent.putExtra(EXTRA_FRIEND_JSON, new JsonParser().parse(jSsonString).getAsJsonObject().toString());
        fromActivity.startActivity(intent);
    }


    /**
     * Serializes the object as is, without the parse step of the String overload.
     */
    public static void launch(Activity fromActivity, JsonObject jSsonObject) {
        Intent intent = new Intent(fromActivity, ChatToStoreWebView.class);
        intent.putExtra(EXTRA_FRIEND_JSON, jSsonObject.toString());
        fromActivity.startActivity(intent);
    }


    public ChatToStoreWebView() {
        // The receiver is created once per instance, so onCreate registers and onDestroy
        // unregisters the same object.
        this.reloadReceiver = new ChatToStoreReceiver(this);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        // Parsed before super.onCreate, so friendJson is set before anything the base class does
        // there, such as asking for getTitleText.
        friendJson = new JsonParser().parse(getIntent().getStringExtra(EXTRA_FRIEND_JSON)).getAsJsonObject();
        chatHelper.attachView(this);
        super.onCreate(bundle);
        setContentView(R.layout.store_chat_web_activity);
        registerReceiver(reloadReceiver, new IntentFilter(StoreConstants.CHAT_TO_STORE_ACTION));
        InitWeBView(chatToURIStr);
        webview.addJavascriptInterface(new ChatToStoreJsBridge(), "andorid_Interface");
        // Requires promoter_no in friendJson.
        promoterNo = friendJson.get("promoter_no").getAsString();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.sm_appbar_menu, menu);
        menu.findItem(R.id.menu_booking).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(reloadReceiver);

        // The page is told to quit before loading stops and the WebView is destroyed.
        webview.loadUrl("javascript:quit()");
        webview.stopLoading();
        webview.clearCache(true);
        webview.clearHistory();
        webview.destroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_booking) {
            // The page's chat is quit before BookingActivity opens for this friend, while this
            // screen stays in the back stack.
            webview.loadUrl("javascript:quit()");
            AnalyticsTracker.trackEvent("Dealersales_Chat_Booking_clicked_icon","ServiceTab/Dealersales/Chatting/AddBooking");
            BookingActivity.launch(this, friendJson);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "ServiceTab-Dealersales-Chatting");
    }
}
