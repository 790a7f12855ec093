/*
 * Hosts the web page listing chats and links it to native screens through a JS bridge registered
 * as "andorid_Interface". onCreate starts a StatsHelper request, registers ReloadReceiver for
 * RELOAD_CHAT_LIST_ACTION, and loads chatListURIStr. Reloads take two paths: onRestart and
 * onNewIntent reload the whole URL, while the broadcast from sendReloadBroadcast only calls the
 * page's processForm(). Bridge calls open StoreChatInfoActivity or a chat, and a scanned code
 * handled in onActivityResult can open ChatToStoreWebView. onStop clears the WebView's cache and
 * history, and onDestroy also unregisters the receiver and destroys the WebView.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.ChatView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.teltario.ia.asusapp.Phone.StoreManager.Appointment.AppointmentListActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.StoreChatInfoActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.StoreConstants;
import com.teltario.ia.asusapp.R;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;

public class ChatListWebView extends BaseWebActivity implements ChatListView
{
    private final String tag = ChatListWebView.class.getSimpleName();

    protected StatsHelper statsHelper = new StatsHelper();
    private ProgressDialog loadingDialog;

    /**
     * A single instance is registered in onCreate and must be the same one unregistered in
     * onDestroy.
     */
    private ReloadReceiver reloadReceiver = new ReloadReceiver();

    @Override
    protected boolean isNavigable() {
        return true;
    }


    @Override
    protected int getTitleRes() {
        return R.string.stroe_manager_chat_list_title;
    }


    public static void launch(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, ChatListWebView.class);
        fromActivity.startActivity(intent);
    }


     /**
      * Sends an action-only broadcast. It reaches this screen only while its receiver is
      * registered, between onCreate and onDestroy.
      */
     public static void sendReloadBroadcast(Context context) {
         Intent intent = new Intent(StoreConstants.RELOAD_CHAT_LIST_ACTION);
         context.sendBroadcast(intent);
    }


    @Override
    public void dismissLoadingView() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        // Posting to the root view runs the runnable on the UI thread, which matters because
        // getSystemKey calls this from the bridge thread.
        this.getWindow().getDecorView().getRootView().post(new DismissLoadingRunnable(this));
    }


    @Override
    public void showLoadingView() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new ProgressDialog(this);
            this.loadingDialog.setIndeterminate(true);
            this.loadingDialog.setCancelable(false);
        }

        this.loadingDialog.setMessage(this.getResources().getString(R.string.stroe_booking_progress));
        this.loadingDialog.show();
    }


    /**
     * RELOAD_FROM_URL reloads the page from scratch. Any other value keeps the loaded page and
     * runs its processForm() function.
     */
    public void reloadChatList(int from) {
        if(from == StoreConstants.RELOAD_FROM_URL) {
            this.webview.loadUrl(chatListURIStr);
        }else {
            this.webview.loadUrl("javascript:processForm();");
        }
    }


    /**
     * Registered in onCreate. Its methods run on the WebView's background thread, so view changes
     * are posted to the WebView.
     */
    public class ChatListJsBridge {
        public ChatListJsBridge() {}

        @JavascriptInterface
        public String getSystemKey() {
            // The page asking for the config is taken as the end of loading, so the progress
            // dialog is dismissed here.
            dismissLoadingView();

            return getConfing().toString();
        }

        @JavascriptInterface
        public void startBarCode() {
            AnalyticsTracker.trackEvent("Dealersales_List_Add_clicked_icon","ServiceTab/Dealersales/ChattingList/Add");
            StoreChatInfoActivity.launch(ChatListWebView.this);

            // Posted like showView: this runs on the bridge thread, and the WebView is the UI
            // thread's.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.setVisibility(View.INVISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void showView() {
            webview.post(new ShowViewRunnable(ChatListWebView.this));
        }

        @JavascriptInterface
        public void gotoOOBE() {
            StoreChatInfoActivity.launch(ChatListWebView.this);
            // This screen is finished after the launch, so back does not return to the chat list.
            finish();
        }

        @JavascriptInterface
        public void startCaht(String url) {
            // The URL is passed through to StartChatRunnable, which runs on the UI thread.
            webview.post(new StartChatRunnable(ChatListWebView.this, url));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        // Returns null when the request code is not the scanner's, so other results go to super.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, result);

        if(scanResult != null) {

            // A null content, as when the scan is cancelled, is ignored.
            if (null != scanResult.getContents() ) {
                String pointUserCode = scanResult.getContents();
                String[] codeParts = pointUserCode.split("/");
                // The prefix is matched case-insensitively. The chat key is the clerk's
                // promoter_no, the text after the first '/', so "asus4p2p:/abc" opens the chat
                // with clerk "abc".
                if(pointUserCode.toLowerCase().indexOf("asus4p2p:") == 0 && codeParts.length > 1) {
                    JsonObject friendJson = new JsonObject();
                    friendJson.addProperty(StoreConstants.KEY_PROMOTER_ID, codeParts[1]);
                    ChatToStoreWebView.launch(this, friendJson);
                }else {
                    // Any other scanned content, or a code with no key after the '/', is shown
                    // verbatim in a dialog that cannot be cancelled.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(R.string.app_name);

                    dialogBuilder.setMessage(pointUserCode)
                            .setCancelable(false)
                            .setPositiveButton(R.string.but_check, new AlertOkListener(this));

                    AlertDialog alert = dialogBuilder.create();
                    alert.show();

                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, result);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        statsHelper.attachView(this);
        // Passes "0", the country, and language-country: for an en_US locale that is "US" and
        // "en-US".
        statsHelper.requestData("0", AppSettings.getLocale().getCountry(), AppSettings.getLocale().getLanguage() + "-" + AppSettings.getLocale().getCountry());

        IntentFilter intentFilter = new IntentFilter(StoreConstants.RELOAD_CHAT_LIST_ACTION);
        // Registered before the page loads, so reload broadcasts are handled from the start.
        this.registerReceiver(reloadReceiver, intentFilter);

        setContentView(R.layout.store_chat_web_activity);
        InitWeBView(chatListURIStr);
        webview.addJavascriptInterface(new ChatListJsBridge(), "andorid_Interface");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.sm_appbar_menu, menu);
        // The booking item is handled in onOptionsItemSelected, which opens the appointment list.
        menu.findItem(R.id.menu_booking).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver registered in onCreate. The WebView is destroyed last, so it is
        // not used afterwards.
        this.unregisterReceiver(this.reloadReceiver);

        webview.stopLoading();
        webview.clearCache(true);
        webview.clearHistory();
        webview.destroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent to this running screen reloads the list from the URL.
        reloadChatList(StoreConstants.RELOAD_FROM_URL);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_booking) {
            AppointmentListActivity.launch(this);
            AnalyticsTracker.trackEvent("Dealersales_List_BookList_clicked_icon","ServiceTab/Dealersales/ChattingList/BookingList");
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back after onStop, which cleared cache and history, reloads the page from the
        // URL.
        reloadChatList(StoreConstants.RELOAD_FROM_URL);
    }


    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "ServiceTab-Dealersales-ChattingList");
    }


    @Override
    protected void onStop() {
        super.onStop();

        webview.stopLoading();
        webview.clearCache(true);
        webview.clearHistory();
    }


    private class ReloadReceiver extends BroadcastReceiver {
        public ReloadReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the reload action leads to the lighter form-based refresh.
            if (action.equals(StoreConstants.RELOAD_CHAT_LIST_ACTION)) {
                reloadChatList(StoreConstants.RELOAD_FROM_FORM);
            }
        }
    }
}
