/*
 * Third step of a support inquiry form: it collects a subject, a description, a question type,
 * agreement to the terms and an optional attached file, and sends them with the contact details
 * passed in its arguments. Send stays disabled until checkNull passes, and every field listener
 * re-evaluates it. On send, a background thread calls the API and reads the outcome from
 * MyGlobalVars.customerData. If a file is attached and the inquiry was created, the returned
 * Message is passed to uploadFile for a second request. Results are shown on the UI thread, and on
 * success all child screens of the home tab are closed.
 */
package com.teltario.ia.asusapp.support.SupportInquiry;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.io.File;

public class InquiryPage3CustomerFragment extends Fragment {

	// Instance Variables
	private final String className = InquiryPage3CustomerFragment.class.getSimpleName();
	/**
	 * Set in onCreate to the parent of the hosting activity; used for resources, dialogs and
	 * runOnUiThread.
	 */
	private TabGroupActivity parentActivity;

	/**
	 * Filled by getData from the fragment arguments; _CountryCode stays null when countryCodeArray
	 * is empty.
	 */
	private String _Name , _Email, _Tel, _CountryName,_CountryCode;
	/**
	 * Captured from the views only when Send is clicked; _Topic is the spinner position as a
	 * string.
	 */
	private String _Subject, _Topic, _Desc;

	private LoadingProgressDialog loadingDialog ;

	public EditText uploadEdit;
	/**
	 * Null means no attachment. handleFile sets it; the add and delete listeners clear it, and so
	 * does handleFile when the file is too large.
	 */
	public File uploadFile = null;

	public EditText subject ,content;
	private Button Send;
	private ImageButton upload;

	private boolean agree_check = false;
	/**
	 * Stays -1 until the spinner reports a selection, and checkNull treats -1 as not filled in.
	 */
	private int question_selection = -1;

	private AlertDialog RequestDialog;

	private OnClickListener sendListener = new OnClickListener() {

		public void onClick(View v) {
			// The fields are checked again here even though Send is only enabled when they pass.
			if (checkNull()) {
				_Subject = subject.getText().toString();
				_Topic = Integer.toString(question_selection);
				_Desc = content.getText().toString();
				if (uploadFile == null) {
					new Thread(new Runnable(){

						@Override
						public void run() {
							try {
								// The call returns nothing used here; its result is read
								// afterwards from the first entry of MyGlobalVars.customerData.
								MyGlobalVars.Api.creSuggestURL(_Name, _Email, _Tel,
										_CountryCode, _CountryName, _Subject, _Topic, _Desc,
										parentActivity.getResources().getString(R.string.lang));

								loadingDialog.dismiss();

								parentActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// A StatusCode of "1" means the inquiry was accepted;
										// otherwise the server's Message is shown.
										if (MyGlobalVars.customerData.get(0).get("StatusCode").equals("1")) {
											Toast.makeText(parentActivity,
													R.string.service_success,
													Toast.LENGTH_SHORT).show();
											// The isAdded check stops the tabs from being closed
											// if the fragment was detached while the request ran.
											if(isAdded())MyGlobalVars.tabHomeActivity.finishAllChild();

										} else {
											Toast.makeText(parentActivity, MyGlobalVars.customerData.get(0).get("Message"), Toast.LENGTH_SHORT).show();
										}
									}
								});

							} catch (Exception e) {
								loadingDialog.dismiss();
								e.printStackTrace();
								LogTool.FunctionException(className, "findView", e, 0);
							}
						}
					}).start();

					// Shown on the UI thread after the worker starts; every path of the worker
					// dismisses it.
					loadingDialog.show();
				} else {
					new Thread(new Runnable(){

						@Override
						public void run() {
							try {

								MyGlobalVars.Api.creSuggestURL(_Name, _Email, _Tel,
										_CountryCode, _CountryName, _Subject, _Topic, _Desc,
										parentActivity.getResources().getString(R.string.lang));

								// Checked on the worker thread so the file upload runs on the same
								// thread, right after the inquiry is created.
								if (MyGlobalVars.customerData.get(0).get("StatusCode").equals("1")) {
									// The Message of a successful creation is passed on to the
									// upload request.
									String Message = MyGlobalVars.customerData.get(0).get("Message");
									uploadFile(Message);


								} else {

									parentActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											loadingDialog.dismiss();
											Toast.makeText(parentActivity,
													MyGlobalVars.customerData
													.get(0).get("Message"),
													Toast.LENGTH_SHORT).show();
										}
									});
								}
						        }
							catch (Exception e) {
								e.printStackTrace();
								loadingDialog.dismiss();
								LogTool.FunctionException(className, "findView", e, 1);
							}
						}
					}).start();

					loadingDialog.show();
				}
			}
		}

	};
	private OnClickListener add = new OnClickListener() {

		public void onClick(View v) {
			// Picking a file requires login; otherwise a login request dialog is shown and kept so
			// onStop can dismiss it.
			if (MyGlobalVars.checkLogin) {
				uploadFile = null;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");

				Intent intentChooser = Intent.createChooser(intent, null);
				// Started on parentActivity, so the picker result goes to that activity with
				// request code 9527, not to this fragment.
				parentActivity.startActivityForResult(intentChooser, 9527);

			} else {
				RequestDialog = new RequestLogin_alert(parentActivity).create();
				RequestDialog.show();
			}
		}

	};
	private OnClickListener delete = new OnClickListener(){
		public void onClick(View v){
			// Clearing the text also fires the upload field watcher, which switches the button
			// back to the add action.
			uploadEdit.setText("");
			uploadFile = null;
		}

	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {

			// Runs after each edit of subject or content, so Send follows the current state of the
			// form.
			Send.setEnabled( checkNull());
		}
	};
	/**
	 * Runs on the caller's background thread and blocks during Upload_InForm; only the toast and
	 * closing the tabs are posted to the UI thread.
	 */
	private void uploadFile(final String Message) {

		LogTool.FunctionInAndOut(className, "uploadFile", InAndOut.In);
		try {

			// The stored account and password are sent along with the file and the inquiry
			// Message.
			final String statusCode = MyGlobalVars.Api.Upload_InForm(uploadFile,MyGlobalVars.account, MyGlobalVars.pwd, Message);

			parentActivity.runOnUiThread(new Runnable() {
				public void run() {

					loadingDialog.dismiss();
					if (statusCode.equals("1")) {
						Toast.makeText(parentActivity,
								R.string.upload_ok,
								Toast.LENGTH_SHORT).show();
						// As with the inquiry-only path, the tabs are only closed while the
						// fragment is still attached.
						if(isAdded()) MyGlobalVars.tabHomeActivity.finishAllChild();
					} else {
						Toast.makeText(parentActivity,
								R.string.upload_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			loadingDialog.dismiss();
		} catch (Exception e) {
			loadingDialog.dismiss();
			e.printStackTrace();
			LogTool.FunctionException(className, "uploadFile", e);
		}
		LogTool.FunctionInAndOut(className, "uploadFile", InAndOut.Out);
	}
	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
		// 隱藏鍵盤
		InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the subject field's window token, so it relies on onCreateView having set subject.
		imm.hideSoftInputFromWindow(subject.getWindowToken(), 0);
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
		super.onPause();

	}
	@Override
	public void onStop(){
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
		// Closes a login dialog still showing from the add listener.
		if(RequestDialog != null && RequestDialog.isShowing()) RequestDialog.dismiss();
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
		super.onStop();
	}
	/*
	 * 若有任一欄沒填就不能按 Next
	 */
	private boolean checkNull() {
		// The checks run in order and stop at the first that fails. The logged code, 0 to 3, marks
		// which one failed, and 4 marks success.
		boolean canNext = false;
		LogTool.FunctionInAndOut(className, "checkNull", InAndOut.In);
		if (subject.getText().toString().isEmpty()) {
			LogTool.FunctionReturn(className,"checkNull",0);
		} else if (content.getText().toString().isEmpty()) {
			LogTool.FunctionReturn(className,"checkNull",1);
		} else if (question_selection == -1) {
			LogTool.FunctionReturn(className,"checkNull",2);
		} else if (!agree_check) {
			LogTool.FunctionReturn(className,"checkNull",3);
		} else {
			LogTool.FunctionReturn(className,"checkNull",4);
			canNext = true;
		}


		return canNext;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The activity hosting this fragment is nested inside a TabGroupActivity, which is reached
		// through getParent.
		parentActivity = (TabGroupActivity) getActivity().getParent();
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		// Inflated with parentActivity's context instead of the supplied inflater.
		View v = LayoutInflater.from(parentActivity).inflate(R.layout.inquiry_page3customer, container, false);

		findView(v);
		// Runs after findView, so the views and loadingDialog already exist.
		getData();
		LogTool.FunctionReturn(className,"onCreateView");
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.support_customerService));
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);

		return;
	}

	private void getData() { // 從第一頁獲取使用者資料
		LogTool.FunctionInAndOut(className, "getData", InAndOut.In);

		Bundle args = getArguments();
		// getArguments must be non-null and carry these keys from the earlier page.
		_Name = args.getString("name");
		_Email = args.getString("email");
		_Tel = args.getString("mobile");
		_CountryName = args.getString("country");
		if(MyGlobalVars.countryCodeArray.size() > 0)
			_CountryCode = MyGlobalVars.countryCodeArray.get(args.getInt("countrycode")).values().toArray()[0].toString();
		LogTool.FunctionInAndOut(className, "getData", InAndOut.Out);
	}

	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);

		upload = (ImageButton) v.findViewById(R.id.upload_icon);  // 補件上傳
		uploadEdit = (EditText) v.findViewById(R.id.upload_edit);
		upload.setOnClickListener(add);
		uploadEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text in the field means a file is attached, so the button becomes a cancel
				// icon bound to delete; empty text restores the add icon and listener.
				if(uploadEdit.getText().length()>0){
					upload.setImageResource(R.drawable.cancel_n);
					upload.setOnClickListener(delete);
				}
				else{
					upload.setImageResource(R.drawable.add_n);
					upload.setOnClickListener(add);
				}
			}

		});


		subject = (EditText) v.findViewById(R.id.subject_edit);
		subject.addTextChangedListener(textWatcher);
		content = (EditText) v.findViewById(R.id.content_edit);
		content.addTextChangedListener(textWatcher);
		Send = (Button) v.findViewById(R.id.next);

		WebView agreement = (WebView) v.findViewById(R.id.agreementSentense);

		agreement.getSettings();
		agreement.setBackgroundColor(Color.TRANSPARENT);
		// 超連結
		agreement.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Only http and https links are handed to an external viewer; any other URL
				// returns false and loads inside the WebView.
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					try{
						view.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}catch(ActivityNotFoundException e){
						e.printStackTrace();
					}

					// Returning true keeps the WebView from loading the link itself.
					return true;
				} else {
					return false;
				}
			}
		});

		// The terms HTML is fetched through the API while the view is built, with no base URL.
		String html= MyGlobalVars.Api.getUserAndPrivacyTerm();
		agreement.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		loadingDialog = new LoadingProgressDialog(parentActivity);

		// combo box Select
		String question[];
		question = parentActivity.getResources().getStringArray(R.array.question_type);

		Spinner question_spin = (Spinner) v.findViewById(R.id.question_button);
		ArrayAdapter<String> question_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout,question);
		question_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		question_spin.setAdapter(question_adapter);
		question_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The position is stored as given, so the first entry in question_type counts as a
				// valid selection.
				question_selection = arg2;
				Send.setEnabled(checkNull());
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		CheckBox check = (CheckBox) v.findViewById(R.id.agreement_check);
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				agree_check = isChecked;
				Send.setEnabled( checkNull());
			}

		});

		// This looks up the same view found above; the agreement and spinner listeners call
		// Send.setEnabled, so Send must be set before they fire.
		Send = (Button) v.findViewById(R.id.next);

		// Starts disabled, because subject and content are empty when the view is first built.
		Send.setEnabled(checkNull());

		Send.setOnClickListener(sendListener);

		// The add action is bound again here as well as near the top of findView.
		upload.setOnClickListener(add);

		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}

	public void handleFile(String FilePath){

		LogTool.FunctionInAndOut(className, "handleFile", InAndOut.In);
		LogTool.Message(Log.DEBUG, "ysc", "cus handleFile");


		uploadFile = new File(FilePath);
		if (uploadFile == null) LogTool.Message(Log.DEBUG, "ysc", "uploadFile==null");
		// The byte count is divided as a long before the cast, so it rounds down. For example,
		// 1,049,599 bytes gives 1024 KB and is accepted, while 1,049,600 bytes gives 1025 KB and
		// is rejected.
		Double fileLength_KB = (double) (uploadFile.length() / 1024);
		LogTool.Message(Log.DEBUG, "ysc", "cus fileLength_KB="+fileLength_KB);

		if(fileLength_KB > 1024)//1MB=1024KB
		{
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.upload_fileRange), Toast.LENGTH_SHORT).show();
			uploadFile = null;
		}
		else{
			// Setting the name fires the upload field watcher, which switches the button to
			// delete.
			uploadEdit.setText(uploadFile.getName());
		}

		LogTool.FunctionInAndOut(className, "handleFile", InAndOut.Out);
	}
}
