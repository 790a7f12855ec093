package core.base.app.api.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.LogoutRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.MyGlobalVars;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

    /** The screens see a login as soon as the login call stores its ticket, and none after logout. */
    @Test
    public void loggedInAfterLoginAndOutAfterLogout() throws Exception {
        StandInServer.ensureStarted();
        // Clearing the shared global data keeps a login left by another test from making the
        // checks below pass or fail.
        MyGlobalVars.loginData.clear();
        MyGlobalVars.ssoData.clear();
        // The nanoTime suffix gives each run a new account, so sign-up does not meet one the
        // server already holds.
        String account = "state" + System.nanoTime() + "@example.com";
        JSONObject fields = new JSONObject().put("country", "TWN").put("login", account)
                .put("birthdate", "1990/1/2").put("passwd", "secret1");
        ApiClient.send(new SignUpRequest(fields));
        // Sign-up alone stores no login.
        assertFalse(LoginState.isLoggedIn());

        ApiClient.send(new LoginRequest(account, "secret1"));
        assertTrue(LoginState.isLoggedIn());
        assertEquals(MyGlobalVars.loginData.get("Ticket"), LoginState.getToken());
        assertFalse(LoginState.getMemberId().isEmpty());
        assertEquals(LoginState.getMemberId(), LoginState.getSession().getUser().id);
        assertEquals(account, LoginState.getInstance().getProfile().accountName);

        ApiClient.send(new LogoutRequest());
        assertFalse(LoginState.isLoggedIn());
        assertEquals("", LoginState.getToken());
    }
}
