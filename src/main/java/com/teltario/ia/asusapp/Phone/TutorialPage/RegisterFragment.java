/*
 * The sign-up page checks the email, then the password length, then that both passwords match,
 * showing the first failing check as a toast. When all pass it builds a JSON object of the fields
 * and hands it to LoginHelper.signUp. The other buttons open LoginHelper's other sign-up ways or
 * swap this page for LoginFragment.
 */
package com.teltario.ia.asusapp.Phone.TutorialPage;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginHelper;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.util.DialogUtil;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The sign-up page of the tutorial's and the old setup wizard's login screen: email and a password
 * (8 to 25 characters, typed twice); the other ways to sign up, and the login page for an existing
 * account. LoginHelper signs up, logs in and ends the screen.
 */
public class RegisterFragment extends Fragment {
    private final String tag = "RegisterFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.log(tag, "onCreateView", LogTool.InAndOut.In);
        View view = inflater.inflate(R.layout.register_fragment, container, false);
        final EditText mail = (EditText) view.findViewById(R.id.mail);
        final EditText password = (EditText) view.findViewById(R.id.password);
        final EditText again = (EditText) view.findViewById(R.id.password_again);
        view.findViewById(R.id.signup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed; the password is kept exactly as typed.
                String login = mail.getText().toString().trim();
                String pwd = password.getText().toString();
                if (!Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
                    DialogUtil.showToast(getActivity(), R.string.invalid_edittext_pattern);
                } else if (pwd.length() < 8 || pwd.length() > 25) {
                    DialogUtil.showToast(getActivity(), R.string.setting_error1);
                } else if (!pwd.equals(again.getText().toString())) {
                    DialogUtil.showToast(getActivity(), R.string.setting_error);
                } else {
                    JSONObject fields = new JSONObject();
                    try {
                        // country is the default locale's three-letter code, "USA" for Locale.US.
                        // If a put throws, such as getISO3Country for a locale with no such code,
                        // the error is only logged and signUp still gets the fields put so far.
                        fields.put("login", login).put("passwd", pwd).put("c_01", "0")
                                .put("country", Locale.getDefault().getISO3Country());
                    } catch (Exception e) {
                        LogTool.logError(tag, "signUp", e);
                    }
                    LoginHelper.getInstance(getActivity()).signUp(fields);
                }
            }
        });
        view.findViewById(R.id.start_signup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens LoginHelper's other sign-up ways; no field on this page is read.
                LoginHelper.getInstance(getActivity()).openSignUp();
            }
        });
        view.findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors LoginFragment's sign-up button, so each swap adds another back-stack
                // entry.
                getFragmentManager().beginTransaction().replace(R.id.login_frag, new LoginFragment())
                        .addToBackStack(null).commit();
            }
        });
        return view;
    }
}
