/*
 * Lets a signed-in user change their password with three fields: the old password, a new one, and
 * the new one again. The submit button is enabled only while all three fields hold text. A click
 * first checks the input on the device. It then runs a background task that verifies the old
 * password with the server before it sends the change. On success, a detached thread fetches a
 * fresh session ticket into the shared SSO map. The activity closes without waiting for that
 * thread.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter.Modify_Profile;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltario.api.model.ChangePasswordRequest;
import com.teltario.api.model.GetTicketRequest;
import com.teltario.api.model.VerifyPasswordRequest;
import com.teltario.api.ApiClient;
import com.teltario.api.exception.ApiException;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class ChangePWActivity extends BaseActivity{
	private final String logTag = "ChangePWActivity";

	private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
	private Button submitButton;

	/**
	 * Shared by all three inputs, so an edit to any of them re-evaluates the button against all
	 * three fields together.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			submitButton.setEnabled(isInputFilled());
		}
	};

	/**
	 * Only checks that no field is blank; length and matching are checked later, in
	 * changePassword.
	 */
	private boolean isInputFilled() {
		return !oldPasswordInput.getText().toString().isEmpty()
				&& !newPasswordInput.getText().toString().isEmpty()
				&& !confirmPasswordInput.getText().toString().isEmpty();
	}

	private void changePassword() {
		LogTool.trace(logTag, "changePWD", LogTool.InAndOut.In);
		KeyboardHelper.hideSoftInput(activity);

		// Get data
		final String oldPassword = oldPasswordInput.getText().toString();
		final String newPassword = newPasswordInput.getText().toString();
		final String confirmPassword = confirmPasswordInput.getText().toString();

		// The checks run in this order and only the first failure is shown. For example, a
		// 7-character new password gets setting_error1 even if the confirmation differs. A length
		// of 8 or 25 passes, and 26 fails.
		if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
			DialogUtil.showMessage(activity, R.string.setting_null);
		}
		else if (newPassword.length() < 8 || newPassword.length() > 25) {
			DialogUtil.showMessage(activity, R.string.setting_error1);
		}
		else if (!newPassword.equals(confirmPassword)) {
			DialogUtil.showMessage(activity, R.string.setting_error);
		}
		else {
			// The network calls run off the UI thread; the integer result picks which dialog
			// onPostExecute shows.
			new AsyncTask<Void, Void, Integer>() {
				// errorOld means the server refused the old password. In that case, or when the check
				// fails otherwise (errorFail), the change request is never sent.
				private final int errorOld = 1, errorFail = 2, errorSuccess = 3;
				@Override
				protected void onPreExecute() {
					componentManager.showLoading();
				}

				@Override
				protected Integer doInBackground(Void... params) {
					// The old password is verified first, so the change request is sent only after
					// the server accepts it.
					try {
						ApiClient.send(new VerifyPasswordRequest(oldPassword));
					}catch (Exception e){
						e.printStackTrace();
						// Only the server's refusal (400) means a wrong old password.
						return e instanceof ApiException && ((ApiException) e).getStatusCode() == 400 ? errorOld : errorFail;
					}
					try{
						ApiClient.send(new ChangePasswordRequest(newPassword));

						return errorSuccess;
					}catch (Exception e){
						e.printStackTrace();
						return errorFail;
					}
				}

				@Override
				protected void onPostExecute(Integer errorCode) {
					componentManager.hideLoading();

					// Each result code maps to exactly one message.
					switch (errorCode) {
						case errorSuccess:
							DialogUtil.showMessage(activity, R.string.setting_success);

							// The ticket refresh runs on its own thread after the success dialog.
							// A failure there is only printed and does not affect the outcome
							// already shown.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										MyGlobalVars.ssoData.put("Ticket", ApiClient.fetchString(new GetTicketRequest()));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();

							// Closes the screen right away; the ticket thread keeps running
							// independently.
							activity.finish();
							break;

						case errorFail:
							DialogUtil.showMessage(activity, R.string.setting_fail);
							break;

						case errorOld:
							DialogUtil.showMessage(activity, R.string.setting_olderror);
					}
				}
			}.execute();
		}

		// Logged as soon as the task is started, not when it finishes.
		LogTool.trace(logTag, "changePWD", LogTool.InAndOut.Out);
	}

	/**
	 * Runs when setContentView in onCreate installs the layout, so the views and listeners are
	 * wired before the toolbar is set up.
	 */
	@Override
	public void onContentChanged() {
		submitButton = (Button) findViewById(R.id.submit);
		oldPasswordInput = (EditText) findViewById(R.id.edittext1);
		newPasswordInput =(EditText) findViewById(R.id.edittext2);
		confirmPasswordInput = (EditText) findViewById(R.id.edittext3);

		oldPasswordInput.addTextChangedListener(passwordWatcher);
		newPasswordInput.addTextChangedListener(passwordWatcher);
		confirmPasswordInput.addTextChangedListener(passwordWatcher);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassword();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pw_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(R.string.pc_change_psw);
	}

	@Override
	protected void onPause() {
		LogTool.trace(logTag, "onPause", LogTool.InAndOut.In);
		// Closes the soft keyboard so it does not stay open over the next screen.
		KeyboardHelper.hideSoftInput(activity);
		LogTool.trace(logTag, "onPause", LogTool.InAndOut.Out);
		super.onPause();
	}
}
