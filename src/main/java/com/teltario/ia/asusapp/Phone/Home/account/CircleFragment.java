/*
 * Shows the account page in one of three states driven by LoginState. Logged out shows login and
 * sign-up. Logged in without a card shows profile, password and products. Logged in with a card
 * adds the card, points, card description and badge buttons. onCreateView gives every button this
 * one click listener, then calls reloadCircle to set the greeting and each group's visibility.
 * cardCircle turns the membership JSON into the level-circle object that the card screens take.
 */
package com.teltario.ia.asusapp.Phone.Home.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.MemberBarcodeActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.MemberCardDescActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.PointLogAndEventActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.RogDesc.MemberCardGotRogDescActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.RogDesc.MemberCardToGetRogDescActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.MyProductActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProfile.ChangePasswordActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProfile.MyProfileActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.SignUp.SignUpActivity;
import com.teltario.ia.asusapp.R;

import core.base.app.api.member.LoginState;

/**
 * Home's account page: the member's greeting, profile, products, card, points, the card's level circle and the gaming
 * badge, or the way to log in or sign up.
 */
public class CircleFragment extends Fragment implements View.OnClickListener {
    /**
     * These three button groups are shown or hidden as units by show. Every id must exist in
     * home_account_page, because findViewById results are used without a null check.
     */
    private static final int[] LOGGED_OUT = {R.id.login_btn, R.id.signup_btn};
    private static final int[] LOGGED_IN = {R.id.profile_btn, R.id.password_btn, R.id.myproduct_btn};
    private static final int[] CARD = {R.id.membercard_btn, R.id.point_btn, R.id.carddesc_btn, R.id.rogbadge_btn};
    /**
     * greeting and page stay null until onCreateView has run.
     */
    private TextView greeting;
    private View page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_account_page, container, false);
        greeting = (TextView) view.findViewById(R.id.account_name);
        page = view;
        for (int[] ids : new int[][] {LOGGED_OUT, LOGGED_IN, CARD}) {
            for (int id : ids) {
                view.findViewById(id).setOnClickListener(this);
            }
        }
        reloadCircle();
        return view;
    }

    /** Shows the login state as it is now. */
    public void reloadCircle() {
        // Makes a call before onCreateView a no-op, for example when a reload reaches this page
        // early.
        if (greeting == null) {
            return;
        }
        boolean loggedIn = LoginState.isLoggedIn();
        greeting.setText(loggedIn ? getString(R.string.account_hello, LoginState.getInstance().getMemberInfo().name)
                : getString(R.string.account_logged_out));
        show(LOGGED_OUT, !loggedIn);
        show(LOGGED_IN, loggedIn);
        // The card group needs both a login and a member card.
        show(CARD, loggedIn && LoginState.getInstance().hasMemberCard());
    }

    private void show(int[] ids, boolean visible) {
        for (int id : ids) {
            page.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The card's level circle as the card screen reads it, from the member's membership. */
    private JsonObject cardCircle() {
        // Only the card-description and badge buttons call this, and show makes them visible only
        // when hasMemberCard is true.
        JsonObject membership = LoginState.getInstance().getMemberCardInfo();
        String level = membership.get("memberLevelName").getAsString();
        int exp = membership.get("memberExp").getAsInt();
        String next = membership.get("memberNextLevelExp").getAsString();
        // An empty next-level value makes max equal exp. For example, exp 300 with next "1000"
        // gives max 1000, while next "" gives max 300, so the circle reads full with 0 left.
        int max = next.isEmpty() ? exp : Integer.parseInt(next);
        JsonObject circle = new JsonObject();
        // "Diamond" is checked first, so a name containing both words gives extendDiamond. A name
        // containing neither gives upgradeGold.
        circle.addProperty("cardCircleCode", level.contains("Diamond") ? "extendDiamond"
                : level.contains("Gold") ? "upgradeDiamond" : "upgradeGold");
        circle.addProperty("cardNameTitle", level);
        circle.addProperty("cardMemberExp", String.valueOf(exp));
        circle.addProperty("cardMaxExp", String.valueOf(max));
        // A max of 0 yields 100 instead of dividing by zero. The percentage uses integer division:
        // 333 of 1000 gives 33. min caps it: 1200 of 1000 gives 120, shown as 100.
        circle.addProperty("cardPercentExp", String.valueOf(max == 0 ? 100 : Math.min(100, exp * 100 / max)));
        circle.addProperty("cardExpirationDate", membership.get("memberExpiredTime").getAsString());
        // The note gets the experience still needed, max - exp. For example, 1000 - 300 gives
        // "700".
        circle.addProperty("cardNameDescription", getString(R.string.account_card_note, String.valueOf(max - exp)));
        return circle;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_btn) {
            LoginActivity.start(requireActivity());
        } else if (view.getId() == R.id.signup_btn) {
            SignUpActivity.start(requireActivity());
        } else if (view.getId() == R.id.profile_btn) {
            MyProfileActivity.start(requireActivity());
        } else if (view.getId() == R.id.password_btn) {
            ChangePasswordActivity.start(requireActivity());
        } else if (view.getId() == R.id.myproduct_btn) {
            MyProductActivity.start(requireActivity(), null);
        } else if (view.getId() == R.id.membercard_btn) {
            MemberBarcodeActivity.start(requireActivity());
        } else if (view.getId() == R.id.point_btn) {
            PointLogAndEventActivity.startLog(requireActivity());
        } else if (view.getId() == R.id.carddesc_btn) {
            MemberCardDescActivity.start(requireActivity(), cardCircle());
        } else if (view.getId() == R.id.rogbadge_btn) {
            // The badge comes with the top card level (nothing left to upgrade); below it, the way there.
            JsonObject circle = cardCircle();
            // Compares against the code that cardCircle just chose; only extendDiamond counts as
            // the top level.
            if (circle.get("cardCircleCode").getAsString().equals("extendDiamond")) {
                MemberCardGotRogDescActivity.start(requireActivity());
            } else {
                MemberCardToGetRogDescActivity.start(requireActivity(), circle);
            }
        }
    }
}
