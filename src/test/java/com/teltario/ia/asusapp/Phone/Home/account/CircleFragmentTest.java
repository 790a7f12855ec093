/*
 * Checks the account tab for a member who holds a card. After a fresh login, the membership is
 * fetched and stored in LoginState, and CircleFragment is attached to a bare FragmentActivity. The
 * test clicks the card description and gaming badge buttons and reads the intents the host
 * activity recorded. It builds the description screen from the first intent to check its level
 * figures.
 */
package com.teltario.ia.asusapp.Phone.Home.account;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.teltario.api.ApiClient;
import com.teltario.api.member.MembershipRequest;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.MemberCardDescActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.RogDesc.MemberCardToGetRogDescActivity;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import core.base.app.api.member.LoginState;
import standin.server.StandInServer;

/** The account tab of a member with a card: its level circle opens the card's next-level page, its badge the way to it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CircleFragmentTest {

    @Test
    public void cardCircleOpensTheNextLevelOfTheMembersCard() throws Exception {
        StandInServer.ensureStarted();
        // Both maps are static fields of MyGlobalVars, so they are emptied here so no earlier
        // login data is left in them before the new login.
        MyGlobalVars.loginData.clear();
        MyGlobalVars.ssoData.clear();
        MemberAccountTest.loginNewMember("circle@example.com", "secret123");
        // The membership is stored before the fragment is added, so the fragment's setup can
        // already find it in LoginState.
        LoginState.getInstance().setMembership(ApiClient.getMembership(new MembershipRequest(LoginState.getMemberId())));
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the
        // following lines.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CircleFragment()).commitNow();

        // With a member logged in, the login button must be gone.
        assertEquals(View.GONE, home.findViewById(R.id.login_btn).getVisibility());
        home.findViewById(R.id.carddesc_btn).performClick();
        // The click only records an intent, without starting the activity. That intent is then
        // used to build the description screen by hand.
        Intent open = shadowOf(home).getNextStartedActivity();
        Activity desc = Robolectric.buildActivity(MemberCardDescActivity.class, open).setup().get();
        // The card name is filled in later. Polling until it is non-empty waits for that data
        // before the experience text and name are compared.
        waitUntil(() -> ((TextView) desc.findViewById(R.id.right_card_name)).length() != 0);
        assertEquals("0 / 500", ((TextView) desc.findViewById(R.id.exp_tv)).getText().toString());
        assertEquals("Gold", ((TextView) desc.findViewById(R.id.right_card_name)).getText().toString());

        // Below the top level the gaming badge opens the way to it.
        home.findViewById(R.id.rogbadge_btn).performClick();
        // Each getNextStartedActivity call removes the intent it returns, so this call sees the
        // badge's intent, not the card intent taken earlier.
        assertEquals(MemberCardToGetRogDescActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
