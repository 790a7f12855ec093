/*
 * Lets the member change their password. Three fields share one watcher that enables submit only
 * while all of them hold text. The click handler checks the input locally before handing the old
 * and new passwords to ChangePasswordPresenter. The presenter reports back through the
 * PasswordView callbacks, which show loading and a result message. The presenter is bound in
 * onCreate, before the layout exists, and detached in onDestroy, before super.onDestroy.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.MyProfile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.KeyboardHelper;

public class ChangePasswordActivity extends BaseAppbarActivity implements PasswordView {

    private Button submitButton;
    private EditText oldPasswordEt, newPasswordEt, confirmPasswordEt;

    private ChangePasswordPresenter presenter = new ChangePasswordPresenter();

    public static void start(FragmentActivity activity) {
        Intent intent = new Intent(activity, ChangePasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound before setContentView, so the view is attached before onContentChanged wires up
        // the submit button.
        presenter.bindView(this);
        setContentView(R.layout.change_pw_activity);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        submitButton = findViewById(R.id.submit);
        oldPasswordEt = findViewById(R.id.edittext1);
        newPasswordEt = findViewById(R.id.edittext2);
        confirmPasswordEt = findViewById(R.id.edittext3);
        // One shared watcher, so an edit to any of the three fields re-checks all of them.
        oldPasswordEt.addTextChangedListener( passwordWatcher );
        newPasswordEt.addTextChangedListener( passwordWatcher );
        confirmPasswordEt.addTextChangedListener( passwordWatcher );
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardHelper.hideKeyboard(getActivity());
                String oldPassword = oldPasswordEt.getText().toString();
                String newPassword = newPasswordEt.getText().toString();
                String verifyPassword = confirmPasswordEt.getText().toString();
                // The checks run in order: any empty field, then a new password outside 8 to 25
                // characters inclusive, then a confirmation mismatch. For example, a 7-character
                // or 26-character new password fails, while one of 8 or 25 passes. The old
                // password's length is never checked.
                if (oldPassword.isEmpty() || newPassword.isEmpty() || verifyPassword.isEmpty()) {
                    DialogUtil.showMessage(getActivity(), R.string.setting_null);
                } else if( newPassword.length() < 8 || newPassword.length() > 25) {
                    DialogUtil.showMessage(getActivity(), R.string.setting_error1);
                } else if (!newPassword.equals(verifyPassword)) {
                    DialogUtil.showMessage(getActivity(), R.string.setting_error);
                } else {
                    // Reached only when every local check passes.
                    presenter.changePassword(oldPassword, newPassword);
                }
            }
        });
    }

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            submitButton.setEnabled( isInputFilled() );
        }
    };

    /**
     * True only when none of the three fields is empty. Whitespace counts as content.
     */
    private boolean isInputFilled() {
        return !oldPasswordEt.getText().toString().isEmpty() &&
                !newPasswordEt.getText().toString().isEmpty() &&
                !confirmPasswordEt.getText().toString().isEmpty();
    }

    @Override
    protected int getTitleResId() {
        return R.string.pc_change_psw;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }

    @Override
    public void onPasswordChanged() {
        DialogUtil.showMessage(this, R.string.setting_success);
        // Closes the screen only on success. The two failure callbacks below show a message and
        // leave the form open for another try.
        finish();
    }

    @Override
    public void onPasswordError() {
        // Shown for the old-password error case, as opposed to a general failure handled by
        // onPasswordFailed.
        DialogUtil.showMessage(this, R.string.setting_olderror);
    }

    @Override
    public void onPasswordFailed() {
        DialogUtil.showMessage(this, R.string.setting_fail);
    }
}
