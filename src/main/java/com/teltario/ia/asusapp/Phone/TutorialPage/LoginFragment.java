/*
 * The login page's buttons: Login checks its two fields, then hands the trimmed account and the
 * password to LoginHelper. The Google button goes straight to LoginHelper. Sign-up swaps this page
 * for RegisterFragment in the login_frag container.
 */
package com.teltario.ia.asusapp.Phone.TutorialPage;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginHelper;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.util.DialogUtil;

/**
 * The login page of the tutorial's and the old setup wizard's login screen: account and password,
 * Google, and a way to the sign-up page. LoginHelper does the login and ends the screen.
 */
public class LoginFragment extends Fragment {
    private final String tag = "LoginFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.log(tag, "onCreateView", LogTool.InAndOut.In);
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        // Final so the click listener below can read both fields.
        final EditText account = (EditText) view.findViewById(R.id.mail);
        final EditText password = (EditText) view.findViewById(R.id.password);
        view.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an account of spaces alone count as empty. The password is not
                // trimmed, so a password of spaces passes and is sent as typed.
                if (account.getText().toString().trim().isEmpty()) {
                    DialogUtil.showToast(getActivity(), R.string.login_no_email);
                } else if (password.getText().toString().isEmpty()) {
                    DialogUtil.showToast(getActivity(), R.string.login_no_pw);
                } else {
                    LoginHelper.getInstance(getActivity()).login(account.getText().toString().trim(),
                            password.getText().toString());
                }
            }
        });
        view.findViewById(R.id.googleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.getInstance(getActivity()).loginWithGoogle();
            }
        });
        view.findViewById(R.id.signup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replace is put on the back stack, so Back brings this login page back.
                getFragmentManager().beginTransaction().replace(R.id.login_frag, new RegisterFragment())
                        .addToBackStack(null).commit();
            }
        });
        return view;
    }
}
