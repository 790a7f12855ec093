/*
 * Tests CustomWebView under Robolectric with Conscrypt off. The first test opens an SSO-enabled
 * page and calls the JavaScript bridge's showLogin as a page script would. It checks that
 * LoginActivity is started for a result, signs a member in, and returns RESULT_OK. It then waits
 * until the page reloads its address with a ticket query. The second test opens a file chooser,
 * recreates the activity as a screen turn does, and delivers the chooser result to the new
 * instance, which must stay open.
 */
package com.teltario.ia.asusapp.UIComponent;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandInServer;

/** The in-app web page: a page asks for the login, and after it the page opens again signed in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CustomWebViewTest {

    @Test
    public void loginAskedByThePageReopensItSignedIn() throws Exception {
        StandInServer.ensureStarted();
        // Clearing login and SSO data makes the page start signed out, so any ticket in the
        // reloaded address comes from the login made below.
        MyGlobalVars.loginData.clear();
        MyGlobalVars.ssoData.clear();
        String url = "https://www.teltario.com/event/1";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomWebView.class)
                .putExtra("url", url).putExtra("supportSSO", true);
        CustomWebView page = Robolectric.buildActivity(CustomWebView.class, open).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web));
        // The first load is the plain address with no ticket.
        assertEquals(url, web.getLastLoadedUrl());

        ((CustomWebView.WebJsBridge) web.getJavascriptInterface("injectedObject")).showLogin();
        // Idling the main looper lets anything showLogin posted run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        MemberAccountTest.loginNewMember("web@example.com", "secret123");
        // The result carries no data. The page must then load url followed by "?ticket=", which
        // the wait polls for.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);
        waitUntil(() -> web.getLastLoadedUrl().contains("ticket="));
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(url + "?ticket="));
    }

    @Test
    public void aFileChosenAfterTheScreenTurnedDoesNotCloseThePage() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomWebView.class)
                .putExtra("url", "https://www.teltario.com/event/1");
        ActivityController<CustomWebView> controller = Robolectric.buildActivity(CustomWebView.class, open).setup();
        WebView web = controller.get().findViewById(R.id.web);
        // The FileChooserParams are minimal: open one file, any type, no capture. The intent the
        // page starts for a result is kept so it can be answered later.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        });
        ShadowActivity.IntentForResult chooser = shadowOf(controller.get()).getNextStartedActivityForResult();
        // recreate destroys the activity and builds a new instance, as a screen turn does. The
        // chooser result is then delivered to that new instance, not the old one.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files/1")));
        assertFalse(controller.get().isFinishing());
    }
}
