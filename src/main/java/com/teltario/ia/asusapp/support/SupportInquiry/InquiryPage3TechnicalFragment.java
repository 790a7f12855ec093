/*
 * Collects a technical-support inquiry for a product whose serial number, type, model, name,
 * e-mail and country index come in the fragment arguments, and adds purchase date, operating
 * system, problem text, acceptance of the terms and an optional attached file. onCreate must run
 * before onCreateView because every view and dialog is built on the parent TabGroupActivity it
 * stores; getData then fills the underscore fields that findView shows and that the Send handler
 * later reads. Send validates through checkNull, posts the inquiry on a worker thread and, when
 * uploadFile is set, chains a second upload thread with the server's returned message. uploadFile
 * is shared among handleFile, the add and delete listeners and the Send flow.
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
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyDatePicker;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

public class InquiryPage3TechnicalFragment extends Fragment{

	private TabGroupActivity parentActivity;
	private CheckBox check;
	/**
	 * Mirrors the agreement checkbox; checkNull refuses to submit while it is false.
	 */
	private boolean agree_check = false;
	private LoadingProgressDialog loadingDialog;
	public EditText uploadEdit, content;
	private ImageButton upload;
	/**
	 * Null means no attachment. handleFile sets it, while the add listener, the delete listener
	 * and the size check clear it; Send reads it to decide whether a second upload step follows
	 * the inquiry.
	 */
	public File uploadFile = null;
	/**
	 * Response of creTechserv; only its "StatusCode" and "Message" entries are read.
	 */
	private HashMap<String, String> techData = null;
	private AlertDialog RequestLogin;
	
	/**
	 * The first six come from the arguments in getData; _PurchaseDate, _OS and _Content are
	 * overwritten by checkNull only when every check passes.
	 */
	private String _SN, _ProductType, _Name, _Email, _ModelName, _CountryName, _PurchaseDate, _OS, _Content;
	private HashMap<String, String> _Params;
	
	/**
	 * Index into system_list reported by the spinner; -1 means no selection yet and makes
	 * checkNull fail.
	 */
	private int os_selection = -1;
	private String system_list[] = { "Android", "DOS", "Linux", "MAC OS", 
			"Netware", "OMS", "OS2", "Others", "Sco Unix", "Sun Solaris", "Ubuntu", 
			"Unixware", "Vista 32bit", "Vista 64bit", "Win2003", "Win2003 64bit", 
			"Win2008", "Win2008 64bit", "Win2008 R2", "Win2012", "Win2K", "Win3.X",
			"Win 95", "Win98", "Win98SE", "Win9x", "WinCE", "Win7 32bit", "Win 7 64bit",
			"Win8 32bit", "Win8 64bit", "Windows Mobile", "Windows RT", "Win ME", "Win NT",
			"Win XP", "Win XP 64bit" };
	
	private EditText date;
	private OnClickListener add, delete;
	
	private final String className = InquiryPage3TechnicalFragment.class.getSimpleName();
	
	/**
	 * Opens the date picker preset to month 1, day 1 of the current calendar year, and gives the
	 * date field focus first.
	 */
	public final OnClickListener dateClick = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			LogTool.FunctionInAndOut(className, "dateClick", LogTool.InAndOut.In);
			date.requestFocus();
			int min = 1;
			String yearStr = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
			String monthStr = Integer.toString(min);
			String dateStr = Integer.toString(min);

			MyDatePicker myDatePicker = new MyDatePicker(parentActivity);
			myDatePicker.datePicker(date, yearStr, monthStr, dateStr);
			LogTool.FunctionInAndOut(className, "dateClick", LogTool.InAndOut.Out);
		}
	};

	/**
	 * Runs Upload_InForm off the UI thread with the stored account and password plus the message
	 * returned by the inquiry call. Only a status of "1" counts as success, which closes all child
	 * screens if the fragment is still added. On an exception the loading dialog is dismissed and
	 * the error is logged, but no toast is shown.
	 */
	private void uploadFile(final String Message) {
		LogTool.FunctionInAndOut(className, "uploadFile", LogTool.InAndOut.In);
		Thread uploadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String statusCode = MyGlobalVars.Api.Upload_InForm(uploadFile, MyGlobalVars.account, MyGlobalVars.pwd, Message);
					loadingDialog.dismiss();
					parentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (statusCode.equals("1")) {
								Toast.makeText(parentActivity, R.string.upload_ok, Toast.LENGTH_SHORT).show();
								if(isAdded())
									MyGlobalVars.tabHomeActivity.finishAllChild();
							}
							else
								Toast.makeText(parentActivity, R.string.upload_error, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					loadingDialog.dismiss();
					e.printStackTrace();
					LogTool.FunctionException(className, "uploadFile", e);
				}
			}
		});
		uploadThread.start();
		LogTool.FunctionInAndOut(className, "uploadFile", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		// Hides the soft keyboard using the problem-description field's window token, so it does
		// not stay open after the page leaves the foreground.
		InputMethodManager imm = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
		// Dismisses the login prompt opened by the add listener so its window is not left attached
		// to a stopped screen.
		if(RequestLogin != null)
			if(RequestLogin.isShowing())
				RequestLogin.dismiss();
		super.onStop();
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
	}
	
	/**
	 * Checks date, OS, description and agreement in that order and toasts only the first failure,
	 * logging 0 to 3 for it. Only when all pass does it copy the values into the fields Send uses,
	 * e.g. os_selection 2 stores "Linux" in _OS.
	 */
	private boolean checkNull() {
		boolean success = false;
		LogTool.FunctionInAndOut(className, "checkNull", LogTool.InAndOut.In);
		if(date.getText().toString().equals("")) {
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myproduct_reg_3_1), Toast.LENGTH_SHORT).show();
			LogTool.FunctionReturn(className, "checkNull", 0);
		}
		else if(os_selection == -1) {
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.selectOS), Toast.LENGTH_SHORT).show();
			LogTool.FunctionReturn(className, "checkNull", 1);
		}
		else if(content.getText().toString().equals("")) {
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myrepair_12), Toast.LENGTH_SHORT).show();
			LogTool.FunctionReturn(className, "checkNull", 2);
		}
		else if(agree_check == false) {
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.myrepair_13), Toast.LENGTH_SHORT).show();
			LogTool.FunctionReturn(className, "checkNull", 3);
		}
		else {
			_PurchaseDate = date.getText().toString();
			_OS = system_list[os_selection];
			_Content = content.getText().toString();
			success = true;
			LogTool.FunctionReturn(className, "checkNull", 4);
		}
		return success;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		// The fragment lives in an activity nested in a tab group, so the grandparent-level
		// TabGroupActivity is used as the context for toasts, dialogs, pickers and resources.
		parentActivity = (TabGroupActivity)getActivity().getParent();
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		// Inflates with the parent activity's context, matching the context used for the rest of
		// the UI.
		View v = LayoutInflater.from(getActivity().getParent()).inflate(R.layout.inquiry_page3technical, container, false);
		// getData must run first because findView writes _SN, _ProductType, _ModelName and
		// _PurchaseDate into the views.
		getData();
		findView(v);
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.support_techSupport));
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
	
	private void getData() {
		LogTool.FunctionInAndOut(className, "getData", LogTool.InAndOut.In);
		Bundle b = new Bundle();
		// Arguments are required here; a missing string key leaves its field null, and a missing
		// "countrycode" reads as 0.
		Bundle args = getArguments();
		_Name = args.getString("name");
		_SN = args.getString("sn");
		_Email = args.getString("email");
		_ProductType = args.getString("type");
		_ModelName = args.getString("model");
		int countryCodeint = args.getInt("countrycode");
		// The country name is the first key of the map at the given index in countryCodeArray;
		// when that list is empty _CountryName stays null and is sent as such.
		if(MyGlobalVars.countryCodeArray.size() > 0)
			_CountryName = MyGlobalVars.countryCodeArray.get(countryCodeint).keySet().toArray()[0].toString();
		_PurchaseDate = args.getString("date", "");
		LogTool.FunctionInAndOut(className, "getData", LogTool.InAndOut.Out);
	}
	
	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		loadingDialog = new LoadingProgressDialog(parentActivity);
		
		// fill corresponding sn., type & model
		TextView sn = (TextView)v.findViewById(R.id.sn), type = (TextView)v.findViewById(R.id.type), model = (TextView)v.findViewById(R.id.model);
		sn.setText(_SN);
		type.setText(_ProductType);
		model.setText(_ModelName);
		
		// purchase date
		date = (EditText)v.findViewById(R.id.purchase_date_edit);
		date.setText(_PurchaseDate);
		// Not focusable, so tapping opens the picker instead of the keyboard.
		date.setFocusable(false);
		date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDatePicker myDatePicker = new MyDatePicker(parentActivity);
				if(date.getText().toString().equals(""))
					myDatePicker.datePicker(date);
				else {
					// Existing text is split on "/" and its three parts are passed as year, month
					// and day, so any non-empty value needs at least three slash-separated parts.
					String[] date_array = date.getText().toString().split("/");
					myDatePicker.datePicker(date, date_array[0], date_array[1], date_array[2]);
				}
			}
		});
		
		// upload edittext
		uploadEdit = (EditText) v.findViewById(R.id.upload_edit);
		uploadEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Swaps the upload button between a cancel icon with the delete listener and an
				// add icon with the add listener, so the button always matches whether a file name
				// is shown.
				if (uploadEdit.getText().length() > 0) {
					upload.setImageResource(R.drawable.cancel_n);
					upload.setOnClickListener(delete);
				} else {
					upload.setImageResource(R.drawable.add_n);
					upload.setOnClickListener(add);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		// problem description
		content = (EditText) v.findViewById(R.id.content_edit);
		
		// OS select
		ArrayAdapter<String> os_adapter=new ArrayAdapter<String>(parentActivity, 
				R.layout.spinner_layout, 
				system_list);
		os_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Spinner os_spin = (Spinner)v.findViewById(R.id.os_spinner);
		os_spin.setAdapter(os_adapter);
		os_spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes system_list directly because the adapter was built from
				// that same array.
				os_selection = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// agreement
		check = (CheckBox)v.findViewById(R.id.agreement_check);
		upload = (ImageButton) v.findViewById(R.id.upload_icon);
		
		check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(check.isChecked() == true)
					agree_check = true;
				else
					agree_check = false;
			}
		});
		
		WebView agreement = (WebView)v.findViewById(R.id.agreementSentense);
		agreement.getSettings();
		agreement.setBackgroundColor(Color.TRANSPARENT);
		agreement.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean success = false;
				// Only http and https links are handed to an external viewer and return true so
				// the WebView itself does not navigate; even when no viewer exists, the failure is
				// logged and the link is still consumed. Other URLs return false and load in
				// place.
				if ((url != null) && (url.startsWith("http://") || url.startsWith("https://"))) {
					try {
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						LogTool.FunctionException(className, "findView", e, 0);
					}
					success = true;
				}
				return success;
			}
		});
		// The terms text is HTML supplied by the Api and loaded without a base URL.
		agreement.loadDataWithBaseURL(null, MyGlobalVars.Api.getUserAndPrivacyTerm(), "text/html", "UTF-8", null);
		
		//call API to send all information to server
		Button Send = (Button)v.findViewById(R.id.next);
		Send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkNull()) {
					_Params = new HashMap<String, String>();
					_Params.put("SN", _SN);
					_Params.put("ProductType", _ProductType);
					_Params.put("Name", _Name);
					_Params.put("Email", _Email);
					_Params.put("ModelName", _ModelName);
					_Params.put("Country", _CountryName);
					_Params.put("PurchaseDate", _PurchaseDate);
					_Params.put("OS", _OS);
					_Params.put("ProblemDescription", _Content);
					// City and phone come from the stored login data only for a logged-in user;
					// otherwise both are sent empty.
					if(MyGlobalVars.checkLogin){
						_Params.put("City", MyGlobalVars.loginData.get("City"));
						_Params.put("Tel", MyGlobalVars.loginData.get("Phone"));
					}
					else{
						_Params.put("City", "");
						_Params.put("Tel", "");
					}
					_Params.put("PurchaseLocation", "");
					// Adds the hardware detail keys, all empty, to the same map.
					_Params = addOther(_Params);
					
					// Shown before the worker thread starts; each completion path below dismisses
					// it.
					loadingDialog.show();
					Thread DataThread = new Thread(new Runnable(){
						@Override
						public void run() {
							try{
								// The network call runs on the worker thread; the response is only
								// inspected on the UI thread.
								techData = MyGlobalVars.Api.creTechserv(_Params);
								if(isAdded()){
									parentActivity.runOnUiThread(new Runnable(){
										@Override
										public void run() {
											// Status "1" means the inquiry was created: with no
											// file the flow ends here, otherwise the server's
											// message is passed on to uploadFile, which keeps the
											// loading dialog open until the upload finishes.
											if(techData.get("StatusCode").equals("1")){
												if(uploadFile == null){
													loadingDialog.dismiss();
													Toast.makeText(parentActivity, R.string.service_success, Toast.LENGTH_SHORT).show();
													if(isAdded())
														MyGlobalVars.tabHomeActivity.finishAllChild();
												}else{
													String Message = techData.get("Message");
													uploadFile(Message);
												}
											}else{
												loadingDialog.dismiss();
												Toast.makeText(parentActivity, techData.get("Message"), Toast.LENGTH_SHORT).show();
											}
										}});
								}
							}catch(Exception e){
								e.printStackTrace();
								// Any failure of the request, including one while reading the
								// response, closes the dialog and asks the user to check the
								// connection.
								loadingDialog.dismiss();
								if(isAdded()){
									parentActivity.runOnUiThread(new Runnable(){
										@Override
										public void run() {
											Toast.makeText(parentActivity, R.string.check_connection, Toast.LENGTH_SHORT).show();
										}});
								}
								LogTool.FunctionException(className, "findView", e, 1);
							}
						}});
					DataThread.start();
				}
			}
		});
		
        // upload
        add = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Attaching a file is allowed only after login. The chooser accepts any MIME type
				// and is started from the parent activity with request code 7259, so the result
				// goes to that activity rather than to this fragment.
				if(MyGlobalVars.checkLogin){
					uploadFile = null;
	        		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	                intent.setType("*/*");
	                Intent i = Intent.createChooser(intent, null);
	                parentActivity.startActivityForResult(i, 7259);
				}else{
					// Kept in a field so onStop can dismiss it.
					RequestLogin = (new RequestLogin_alert(parentActivity)).create();
        			RequestLogin.show();
				}
			}
        };
        
        // The initial state has no file, so the button starts in add mode.
        upload.setOnClickListener(add);
        
        // delete
        delete = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text makes the watcher switch the button back to add mode.
				uploadEdit.setText("");
				uploadFile = null;
			}
        };
        
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
	
	/**
	 * Mutates the given map in place and returns the same instance.
	 */
	private HashMap<String, String> addOther(HashMap<String, String> _Params) {
		LogTool.FunctionInAndOut(className, "addOther", LogTool.InAndOut.In);
		//mainboard Information
		_Params.put("mbverbox", "");
		_Params.put("mbbiosbox", "");
		//Vendor 1
		_Params.put("mbvendorbox1", "");
		_Params.put("mbverbox1", "");
		_Params.put("mbbiosbox1", "");
		//Graphic Card
		_Params.put("vgavendorbox", "");
		_Params.put("vganamebox", "");
		_Params.put("vgachipbox", "");
		_Params.put("vgadriverbox", "");
		//CPU
		_Params.put("cpuvendorbox", "");
		_Params.put("cputypebox", "");
		_Params.put("cpuspeedbox", "");
		//Memory
		_Params.put("ramvendorbox", "");
		_Params.put("ramtypebox", "");
		_Params.put("ramsizebox", "");
		//Hard drive
		_Params.put("hdvendorbox", "");
		_Params.put("hdnamebox", "");
		_Params.put("hdsizebox", "");
		//Special Peripherals Component
		_Params.put("addonvendorbox", "");
		_Params.put("addontypebox", "");
		_Params.put("addonnamebox", "");
		LogTool.FunctionReturn(className, "addOther");
		return _Params;
	}
	
	public void handleFile(String FilePath) {
		LogTool.FunctionInAndOut(className, "handleFile", LogTool.InAndOut.In);
		// Replaces any previous attachment before the size check decides whether to keep it.
		uploadFile = new File(FilePath);
		//check fileLength before upload
		Double fileLength_KB = (double) ((uploadFile.length())/1024);
		LogTool.Message(Log.DEBUG, "dev", "tech fileLength_KB="+fileLength_KB);
					
		if(fileLength_KB > 1024){
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.upload_fileRange), Toast.LENGTH_SHORT).show();
			uploadFile = null;
		}
		else
			uploadEdit.setText(uploadFile.getName());
		LogTool.FunctionInAndOut(className, "handleFile", LogTool.InAndOut.Out);
	}
}
