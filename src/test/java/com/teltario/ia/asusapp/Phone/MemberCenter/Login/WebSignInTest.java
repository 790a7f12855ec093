/*
 * Checks web sign-in: post sends forms straight to the sign-in page, and the URL the page
 * redirects to is handed to the screen's WebViewClient as if the WebView were navigating there.
 * shouldOverrideUrlLoading on that redirect decides what happens next. A wrong password shows a
 * toast and leaves the member logged out, a good one logs in and finishes the screen with
 * RESULT_OK, and a cancel does neither. setUp builds a fresh screen and takes its client before
 * each test.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebViewClient;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import core.base.app.api.member.LoginState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import standin.StartApp;
import standin.server.StandInServer;

/** Web sign-in: the stand-in's sign-in page, and the redirect the screen's client reads. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebSignInTest {
    private static final String PAGE = "https://account.vendor.example/signin.aspx";
    private LoginWebViewActivity screen;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        StartApp.seedLaterRun(Locale.US);
        MyGlobalVars.loginData.clear();
        screen = Robolectric.buildActivity(LoginWebViewActivity.class).setup().get();
        // The client is read from the screen's WebView through its shadow, so the tests call it
        // directly instead of loading pages in the WebView.
        client = shadowOf(screen.webView).getWebViewClient();
    }

    /** Posts a form to the sign-in page; returns the redirect's location, or the page when none. */
    private static String post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(PAGE).openConnection();
        // Redirects are not followed, so the 302 and its Location header reach this method; if
        // they were followed, the target page would come back instead.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // ReturnURL is added to every form, so the page redirects back to the client's
            // RETURN_URL.
            out.write((form + "&ReturnURL=" + URLEncoder.encode(LoginWebViewClient.RETURN_URL, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Only a 302 counts as a redirect; any other code returns the body, for example the
        // sign-in form itself when no credentials were posted.
        if (c.getResponseCode() == 302) {
            return c.getHeaderField("Location");
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page's redirect after a sign-in: the client reads the member by the ticket in the background. */
    private void follow(String url) throws Exception {
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, url));
        // The client looks up the member by the ticket in the background, so the screen finishes
        // only later; waitFor idles the looper until it does.
        waitFor(() -> screen.isFinishing());
    }

    @Test
    public void signInOnThePageKeepsTheLoginAfterAWrongPassword() throws Exception {
        // A post that carries only lang and site returns the form page, recognised here by its
        // password field.
        assertTrue(post("lang=en-us&site=us").contains("name=\"password\""));

        // The redirect after a wrong password is still handled by the client (it returns true),
        // yet no login follows and the login_error toast is shown.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, post("account=demo%40example.com&password=wrong")));
        assertFalse(LoginState.isLoggedIn());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error), ShadowToast.getTextOfLatestToast());

        follow(post("account=demo%40example.com&password=demo1234"));
        assertTrue(LoginState.isLoggedIn());
        assertEquals("demo@example.com", LoginState.getInstance().getProfile().accountName);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void cancelledPageLeavesItLoggedOut() throws Exception {
        // A cancelled page redirects to a URL the client handles, yet the member stays logged out
        // and the screen stays open.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, post("cancel=1")));
        assertFalse(LoginState.isLoggedIn());
        assertFalse(screen.isFinishing());
    }
}
