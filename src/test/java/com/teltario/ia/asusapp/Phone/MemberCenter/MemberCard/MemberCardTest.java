/*
 * Covers the member card screens: the upgrade description with its experience log, the points log
 * and event list, a lost session on the points screen, and the badge page's JavaScript bridge.
 * Each screen is started with one string extra built by intent, and any server data it reads
 * belongs to a member created with loginNewMember. Tests that open the points screen first store
 * the member's membership in LoginState from ApiClient.getMembership. Results are checked by
 * polling view text or visibility with waitFor, then asserting.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.lastMessage;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.loginNewMember;
import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltario.api.ApiClient;
import com.teltario.api.member.MembershipRequest;
import com.teltario.api.registration.RegisterDeviceRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.RogDesc.MemberCardToGetRogDescActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration.ProductsRegistrationActivity;
import com.teltario.ia.asusapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.base.app.api.member.LoginState;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        MyGlobalVars.loginData.clear();
        MyGlobalVars.ssoData.clear();
    }

    /**
     * The view is cast to TextView, so an id that names any other kind of view throws
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds an explicit intent for the given screen carrying a single string extra.
     */
    private static Intent intent(Class<?> screen, String key, String value) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
    }

    @Test
    public void upgradeInfoShowsBothCardsAndLeadsToTheExperienceHistory() throws Exception {
        loginNewMember("card@example.com", "secret123");
        JsonObject card = new JsonObject();
        // The card goes to the screen as a JSON string under memberCardDescJobj, at 0 of 500
        // experience; the screen must name Blue on the left and Gold on the right.
        for (String[] kv : new String[][] {{"cardMemberExp", "0"}, {"cardMaxExp", "500"}, {"cardNameTitle", "Blue"},
                {"cardExpirationDate", "2099/12/31"}, {"cardNameDescription", "Earn 500 to go Gold"},
                {"cardCircleCode", "upgradeGold"}, {"cardPercentExp", "0"}}) {
            card.addProperty(kv[0], kv[1]);
        }
        final Activity desc = Robolectric.buildActivity(MemberCardDescActivity.class,
                intent(MemberCardDescActivity.class, "memberCardDescJobj", card.toString())).setup().get();
        // The right card's name is filled last, so the wait is on that name becoming non-empty.
        waitFor(() -> text(desc, R.id.right_card_name).length() > 0);
        assertEquals("Blue", text(desc, R.id.left_card_name));
        assertEquals("Gold", text(desc, R.id.right_card_name));
        assertEquals(2, ((RecyclerView) desc.findViewById(R.id.rv)).getAdapter().getItemCount());

        desc.findViewById(R.id.membercard_explog_btn).performClick();
        // The experience log is started from the description screen's button, and the test builds
        // it from that recorded intent.
        Intent next = shadowOf(desc).getNextStartedActivity();
        final Activity log = Robolectric.buildActivity(ExpLogActivity.class, next).setup().get();
        waitFor(() -> text(log, R.id.cardview_tv).length() > 0);
        // The log shows current over maximum experience, 0 / 500 here, matching cardMemberExp and
        // cardMaxExp in the card given to the description screen.
        assertEquals("0 / 500", text(log, R.id.exp_tv));
        assertEquals("Blue", text(log, R.id.cardview_tv));
    }

    @Test
    public void pointEventRegisterOpensProductRegistration() throws Exception {
        loginNewMember("points@example.com", "secret123");
        // The member's membership is fetched through the API and stored in LoginState before the
        // points screen opens.
        LoginState.getInstance().setMembership(ApiClient.getMembership(new MembershipRequest(LoginState.getMemberId())));
        final Activity screen = Robolectric.buildActivity(PointLogAndEventActivity.class,
                intent(PointLogAndEventActivity.class, "action", "event")).setup().get();
        final RecyclerView events = screen.findViewById(R.id.pointevent_rv);
        waitFor(() -> events.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pointevent_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nodata_layout).getVisibility());
        // Robolectric does not lay out this RecyclerView by itself, so measuring it and laying it
        // out at 1000 by 2000 creates the row views that getChildAt(0) returns.
        events.measure(0, 0);
        events.layout(0, 0, 1000, 2000);
        events.getChildAt(0).performClick();
        // Clicking the first event row must start the product registration screen.
        assertEquals(ProductsRegistrationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pointsHeaderShowsPointsEarnedSinceTheCardWasRead() throws Exception {
        loginNewMember("fresh@example.com", "secret123");
        LoginState.getInstance().setMembership(ApiClient.getMembership(new MembershipRequest(LoginState.getMemberId())));
        // The device registration must answer StatusCode 1; the points header must then read 100
        // once it has loaded.
        assertEquals(1, ApiClient.requestJson(new RegisterDeviceRequest("N1BBB0000001")).getInt("StatusCode"));
        final Activity screen = Robolectric.buildActivity(PointLogAndEventActivity.class,
                intent(PointLogAndEventActivity.class, "action", "log")).setup().get();
        waitFor(() -> text(screen, R.id.member_point_tv).equals("100"));
        assertEquals("100", text(screen, R.id.member_point_tv));
    }

    @Test
    public void droppedSessionClosesThePointsScreen() throws Exception {
        loginNewMember("dropped@example.com", "secret123");
        LoginState.getInstance().setMembership(ApiClient.getMembership(new MembershipRequest(LoginState.getMemberId())));
        // The SSO ticket is replaced with one the server does not know, so the screen's request
        // fails. The screen must then finish and show session_expired.
        MyGlobalVars.ssoData.put("Ticket", "gone");
        final Activity screen = Robolectric.buildActivity(PointLogAndEventActivity.class,
                intent(PointLogAndEventActivity.class, "action", "log")).setup().get();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.session_expired), lastMessage());
    }

    @Test
    public void badgePageGetsTheCardsThroughTheBridge() throws Exception {
        loginNewMember("badge@example.com", "secret123");
        final Activity screen = Robolectric.buildActivity(MemberCardToGetRogDescActivity.class,
                intent(MemberCardToGetRogDescActivity.class, "RogCircleJobj", "{\"name\":\"badge\"}")).setup().get();
        // The layout becomes visible once the page's data has loaded, which is when the bridge is
        // read.
        waitFor(() -> screen.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
        // The bridge is fetched by the name it is registered under on the WebView. GetCards must
        // list Gold at 500, and GetData must return the RogCircleJobj extra unchanged.
        Object bridge = shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview)).getJavascriptInterface("andorid_Interface");
        assertTrue(((MemberCardToGetRogDescActivity.WebDataBridge) bridge).GetCards().contains("\"Gold\":\"500\""));
        assertEquals("{\"name\":\"badge\"}", ((MemberCardToGetRogDescActivity.WebDataBridge) bridge).GetData());
    }
}
