package com.teltario.ia.asusapp.Phone.Home.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberCard.MemberBarcodeActivity;
import com.teltario.ia.asusapp.R;

import core.base.app.api.member.LoginState;

/**
 * Home's account page: the member's greeting and card, or the way to log in.
 */
public class CircleFragment extends Fragment implements View.OnClickListener {
    private TextView greeting;
    private Button loginButton;
    private Button memberCardButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_account_page, container, false);
        greeting = (TextView) view.findViewById(R.id.account_name);
        loginButton = (Button) view.findViewById(R.id.login_btn);
        memberCardButton = (Button) view.findViewById(R.id.membercard_btn);
        loginButton.setOnClickListener(this);
        memberCardButton.setOnClickListener(this);
        reloadCircle();
        return view;
    }

    /** Shows the login state as it is now. */
    public void reloadCircle() {
        if (greeting == null) {
            return;
        }
        boolean loggedIn = LoginState.isLoggedIn();
        greeting.setText(loggedIn ? getString(R.string.account_hello, LoginState.getInstance().getMemberInfo().name)
                : getString(R.string.account_logged_out));
        loginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        memberCardButton.setVisibility(loggedIn && LoginState.getInstance().hasMemberCard() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_btn) {
            LoginActivity.start(requireActivity());
        } else if (view.getId() == R.id.membercard_btn) {
            MemberBarcodeActivity.start(requireActivity());
        }
    }
}
