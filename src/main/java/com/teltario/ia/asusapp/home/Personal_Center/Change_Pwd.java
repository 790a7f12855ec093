/*
 * Lets the user change their password: it checks the three fields against the stored login data
 * and against length and match rules, and shows a toast for the first rule that fails. When all
 * checks pass, a background thread sends the whole profile from MyGlobalVars.loginData with the
 * new password to the customer info update call. On success it stores the new password in the
 * global login state, saves it through the main activity, and goes back. The host activity's
 * parent tab group supplies the context for the dialog, the toasts, the resources and the keyboard
 * service.
 */
package com.teltario.ia.asusapp.home.Personal_Center;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Change_Pwd extends Fragment {
	private EditText oldpassEdit, newpassEdit, checkpassEdit;
	private int box_message;
	private Button checkTxt;
	private TabGroupActivity parentActivity;
	private final String className = Change_Pwd.class.getSimpleName();
	private LoadingProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		super.onCreate(savedInstanceState);
		// The fragment's activity is itself a child of a tab group, so the parent of that activity
		// is kept and used as the context for the dialog, the toasts and the resources.
		parentActivity = (TabGroupActivity) getActivity().getParent();		
		loadingDialog = new LoadingProgressDialog(parentActivity);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		View v = inflater.inflate(R.layout.setting_2, container, false);

		findViews(v);

		setListener();
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	private void findViews(View v) {
		LogTool.FunctionInAndOut(className, "findViews", LogTool.InAndOut.In);
		oldpassEdit = (EditText) v.findViewById(R.id.oldpassword);
		newpassEdit = (EditText) v.findViewById(R.id.newpassword);
		checkpassEdit = (EditText) v.findViewById(R.id.checkpassword);
		checkTxt = (Button) v.findViewById(R.id.pc_chpwd_sendLayoutTxt);
		LogTool.FunctionInAndOut(className, "findViews", LogTool.InAndOut.Out);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources()
				.getString(R.string.pc_change_psw));
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		// The navigation drawer stays locked closed while this screen is showing.
		MyGlobalVars.mMain.mDrawerLayout
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);

	}
	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
		super.onStop();
	}

	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.In);
		checkTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogTool.FunctionInAndOut(className,
						"checkTxt.setOnClickListener", LogTool.InAndOut.In);
				checking();
				LogTool.FunctionInAndOut(className,
						"checkTxt.setOnClickListener", LogTool.InAndOut.Out);
			}

		});
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.Out);
	}

	private void checking() {
		LogTool.FunctionInAndOut(className, "checking", LogTool.InAndOut.In);

		// The checks run in order, and only the first failing one produces a toast; the old
		// password must match the value kept under "Password" in loginData.
		if (!oldpassEdit.getText().toString()
				.equals(MyGlobalVars.loginData.get("Password"))) {
			Toast.makeText(parentActivity, R.string.setting_olderror,
					Toast.LENGTH_SHORT).show();
		} else if (oldpassEdit.getText().toString().equals("")
				|| newpassEdit.getText().toString().equals("")
				|| checkpassEdit.getText().toString().equals("")) {
			Toast.makeText(parentActivity, R.string.setting_null,
					Toast.LENGTH_SHORT).show();
		} else if (oldpassEdit.getText().length() <= 7
				|| newpassEdit.getText().length() <= 7
				|| checkpassEdit.getText().length() <= 7
				|| oldpassEdit.getText().length() > 25
				|| newpassEdit.getText().length() > 25
				|| checkpassEdit.getText().length() > 25) {
			// Reached when any of the three fields has 7 or fewer characters or more than 25; for
			// example, 7 fails, 8 and 25 pass, and 26 fails.
			Toast.makeText(parentActivity, R.string.setting_error1,
					Toast.LENGTH_SHORT).show();
		} else if (!newpassEdit.getText().toString()
				.equals(checkpassEdit.getText().toString())) {
			// New password and confirmation must match exactly.
			Toast.makeText(parentActivity, R.string.setting_error,
					Toast.LENGTH_SHORT).show();
		}

		else {
			// The dialog is shown before the thread starts, and both the success and failure paths
			// in the thread dismiss it.
			loadingDialog.show();
			Thread initThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Every profile field is copied from loginData so that the update resends
						// the full profile, with passwd taken from the new-password field.
						JSONObject modifyData = new JSONObject();
						try {
							modifyData.put("first_name",
									MyGlobalVars.loginData.get("FirstName"));
							LogTool.Message(Log.DEBUG, "myasus", "Old Pwd 6:");
							modifyData.put("last_name",
									MyGlobalVars.loginData.get("LastName"));
							modifyData.put("nick_name",
									MyGlobalVars.loginData.get("NickName"));
							modifyData.put("birthdate",
									MyGlobalVars.loginData.get("Birthdate"));
							modifyData.put("Country",
									MyGlobalVars.loginData.get("Country"));
							modifyData.put("education",
									MyGlobalVars.loginData.get("Education"));
							modifyData
									.put("professional",
											MyGlobalVars.loginData
													.get("Professional"));
							modifyData
							.put("sso_flag",
									MyGlobalVars.loginData
											.get("sso_flag"));
							modifyData.put("addr1",
									MyGlobalVars.loginData.get("Addr1"));
							modifyData.put("zipcode",
									MyGlobalVars.loginData.get("Zipcode"));
							modifyData.put("home_voice",
									MyGlobalVars.loginData.get("Phone"));
							modifyData.put("title",
									MyGlobalVars.loginData.get("Title"));
							modifyData.put("passwd", newpassEdit.getText()
									.toString());
							modifyData.put("Ticket",
									MyGlobalVars.loginData.get("Ticket"));

						} catch (JSONException e) {
							// If a put throws, the keys after it are skipped and the partly filled
							// object is still sent.
							e.printStackTrace();
							LogTool.FunctionException(className, "checking", e,
									0);
						}

						// Runs on this background thread; if it throws, control jumps to the outer
						// catch, so saveData and the success toast happen only when it returns
						// normally.
						MyGlobalVars.Api.updateCustomerinfo(modifyData);
						saveData();
						loadingDialog.dismiss();
						box_message = R.string.setting_success;
						// The fragment may have been removed while the request ran; in that case
						// no toast is shown and no back navigation happens.
						if (isAdded()) {
							parentActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									Toast.makeText(parentActivity,
											R.string.setting_success,
											Toast.LENGTH_SHORT).show();
									// Going back through the home tab activity leaves this screen
									// after a successful change.
									MyGlobalVars.tabHomeActivity.onBackPressed();
								}
							});
						}
					} catch (Exception e) {
						loadingDialog.dismiss();
						if (isAdded()) {
							parentActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Any failure in the request or the save shows the same
									// setting_error message that is used for a confirmation
									// mismatch.
									Toast.makeText(parentActivity,
											R.string.setting_error,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						e.printStackTrace();
						LogTool.FunctionException(className, "checking", e, 1);
					}
				}
			});
			initThread.start();
		}

		LogTool.FunctionInAndOut(className, "checking", LogTool.InAndOut.Out);
	}

	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		// The keyboard is hidden through the new-password field's window token when the fragment
		// pauses.
		InputMethodManager imm = (InputMethodManager) parentActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newpassEdit.getWindowToken(), 0);

		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
		super.onPause();
	}

	private void saveData() {
		LogTool.FunctionInAndOut(className, "saveData", LogTool.InAndOut.In);
		// Updating both the global pwd and loginData "Password" means the next old-password check
		// compares against the new value; saveLoginData then stores it.
		MyGlobalVars.pwd = this.newpassEdit.getText().toString();
		MyGlobalVars.loginData.put("Password", newpassEdit.getText().toString());
		MyGlobalVars.mMain.saveLoginData();
		LogTool.FunctionInAndOut(className, "saveData", LogTool.InAndOut.Out);

	}
}
