/*
 * Opens the store chat list with Taiwan saved as the locale, fires the page's Add through the
 * JavaScript bridge, and feeds scan results back. The first scan result leads to a
 * ChatToStoreWebView, built from the next started intent, with promoterNo P2001. The second,
 * without the slash, opens no chat and is instead checked as the text
 * MemberAccountTest.lastMessage returns.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.ChatView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest;
import com.teltario.ia.asusapp.Phone.StoreManager.StoreChatInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Locale;
import java.util.concurrent.Executors;

import core.base.app.settings.AppSettings;
import standin.server.StandInServer;

/** The store chat list: the page's "Add" opens the scan; a clerk's code opens the chat with that clerk, other content is shown. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatListWebViewTest {

    @Test
    public void scannedClerkCodeOpensTheChatWithThatClerk() throws Exception {
        StandInServer.ensureStarted();
        AppSettings.saveLocale(Locale.TAIWAN);
        ChatListWebView list = Robolectric.buildActivity(ChatListWebView.class).setup().get();

        Intent scan = add(list);
        // The web view is hidden while the scan screen is open.
        assertEquals(View.INVISIBLE, list.webview.getVisibility());
        assertEquals(StoreChatInfoActivity.class.getName(), scan.getComponent().getClassName());
        // Delivers the scan result to the list as the answer to the scan intent returned by add.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "asus4p2p:/P2001"));
        ChatToStoreWebView chat = Robolectric.buildActivity(ChatToStoreWebView.class, shadowOf(list).getNextStartedActivity()).create().get();
        assertEquals("P2001", chat.promoterNo);

        shadowOf(list).receiveResult(add(list), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "asus4p2p:P2001"));
        assertEquals("asus4p2p:P2001", MemberAccountTest.lastMessage());
    }

    /** Taps the page's "Add": the page calls the bridge on its own thread. Answers the scan screen's intent. */
    private static Intent add(ChatListWebView list) throws Exception {
        // The lookup name must match the one the activity registers its bridge under, or the cast
        // fails on null.
        ChatListWebView.ChatListJsBridge bridge = (ChatListWebView.ChatListJsBridge) shadowOf(list.webview).getJavascriptInterface("andorid_Interface");
        // Runs startBarCode on another thread and waits for it to finish. The main looper is then
        // idled, so work posted from that call has run before the started intent is read.
        Executors.newSingleThreadExecutor().submit(() -> bridge.startBarCode()).get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(list).getNextStartedActivity();
    }
}
