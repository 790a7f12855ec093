/*
 * Collects a technical support inquiry for a product chosen earlier, then submits it and can
 * upload one attachment. The fragment arguments supply the serial number, product, customer and
 * country index. The user adds a purchase date, an operating system from a fixed list, a problem
 * description and the agreement tick, and each change re-runs checkNull to enable or disable Send.
 * Sending builds a flat string map and calls creTechserv on a worker thread. On status "1" it
 * either finishes or passes the returned Message to uploadFile for a second worker-thread call,
 * and every result is shown on the UI thread of the parent TabGroupActivity.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.util.HashMap;

public class InquiryPage3TechnicalFragment extends Fragment{
	private final String className = InquiryPage3TechnicalFragment.class.getSimpleName();
	private TabGroupActivity parentActivity;
	private LoadingProgressDialog loadingDialog;
	/**
	 * Kept as a field so onStop can dismiss the login prompt opened by the add listener.
	 */
	private AlertDialog RequestLoginDialog;
	/**
	 * Null means no attachment; handleFile sets it, while the delete listener and the add listener
	 * clear it, and the send result checks it to decide whether uploadFile runs.
	 */
	public File uploadFile = null;
	/** The file browser that picks the attachment, when one is open. */
	public SupportFileManager sfm;
	private EditText date;
	private ImageButton upload;
	public EditText uploadEdit;
	public EditText content;
	/**
	 * Mirrors the agreement checkbox and is the last of the four conditions checkNull tests.
	 */
	private boolean agree_check = false;
	private Button Send;
	
	/**
	 * Written by the send worker thread and read on the UI thread; the code reads its "StatusCode"
	 * and "Message" entries.
	 */
	private HashMap <String, String> techData = null;
	
	/**
	 * All but _OS are copied from the arguments in getData; _OS comes from the spinner, and
	 * _PurchaseDate is read again from the date field when sending.
	 */
	private String _SN, 
				   _ProductType,
				   _ModelName,
				   _PurchaseDate,
				   _Name,
				   _Email,
				   _CountryName,
				   _OS;
	private HashMap<String, String> _Params;
	/**
	 * Stays -1 until the spinner reports a selection, and checkNull refuses to send while it is
	 * -1.
	 */
	private int os_selection = -1;	
	/**
	 * Spinner positions index this array directly, so the string at the chosen position is what
	 * gets sent as "OS".
	 */
	private String[] system_list = {"Android", 
											"DOS",
											"Linux",
											"MAC OS",
											"Netware",
											"OMS",
											"OS2",
											"Others",
											"Sco Unix",
											"Sun Solaris",
											"Ubuntu",
											"Unixware",
											"Vista 32bit", 
											"Vista 64bit", 
											"Win2003", 
											"Win2003 64bit", 
											"Win2008", 
											"Win2008 64bit", 
											"Win2008 R2", 
											"Win2012", 
											"Win2K", 
											"Win3.X", 
											"Win 95", 
											"Win98", 
											"Win98SE", 
											"Win9x", 
											"WinCE", 
											"Win7 32bit", 
											"Win 7 64bit", 
											"Win8 32bit", 
											"Win8 64bit", 
											"Windows Mobile", 
											"Windows RT", 
											"Win ME", 
											"Win NT", 
											"Win XP",
										    "Win XP 64bit"};		
	
	/**
	 * Shared by the date and content fields so Send is re-evaluated after every edit to either
	 * one.
	 */
	private TextWatcher textWatcher = new TextWatcher() {  
        public void  onTextChanged (CharSequence s, int  start, int  before, int  count) {  
         }  
  
         public void beforeTextChanged(CharSequence s, int start,int count, int after) {  
         }  
  
         public void afterTextChanged(Editable s) {  
        	Send.setEnabled(checkNull());
         }  
     };  
	
     /**
      * Clears both the shown name and the file; emptying uploadEdit makes its watcher switch the
      * button back to the add listener.
      */
     private View.OnClickListener delete = new View.OnClickListener(){
 		@Override
 		public void onClick(View v) {
 			uploadEdit.setText("");
 			uploadFile = null;
 		}
 	};
 	
 	/**
 	 * Logged-in users get a system chooser for any MIME type, launched from the parent activity so
 	 * the result goes there; others see the login prompt instead.
 	 */
 	private View.OnClickListener add = new View.OnClickListener(){
 		@Override
 		public void onClick(View v) {
 			if (MyGlobalVars.checkLogin){
 				uploadFile = null;
 				Intent target = new Intent(Intent.ACTION_GET_CONTENT);
 				target.setType("*/*");
 				Intent intent = Intent.createChooser(target, null);
 				// request code of the file picker result
 				parentActivity.startActivityForResult(intent, 7259);
 			}else{
 				RequestLoginDialog = new RequestLogin_alert(parentActivity).create();
 				RequestLoginDialog.show();
 			}
 		}
 	};
 	
 	@Override
	public void onPause() {
 		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		InputMethodManager imm = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
	}
 	
	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
		if (RequestLoginDialog != null && RequestLoginDialog.isShowing())
			RequestLoginDialog.dismiss();		
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
		super.onStop();
	}

 	/**
 	 * Re-checks checkNull because the click can arrive after the fields changed, then builds the
 	 * request map from the stored fields and the current text.
 	 */
 	private View.OnClickListener sendListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if ( checkNull() ){
				((MyGlobalVars) getActivity().getApplicationContext()).sendEventTracker("MainPage/SupportQuery/SendOut");
				_PurchaseDate = date.getText().toString();
				String _Content = content.getText().toString();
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
				// City and Tel come from the login data when logged in; otherwise they are empty
				// strings, so the keys are present in both cases.
				if (MyGlobalVars.checkLogin){
					_Params.put("City", MyGlobalVars.loginData.get("City"));
					_Params.put("Tel", MyGlobalVars.loginData.get("Phone"));
				}else{
					_Params.put("City", "");
					_Params.put("Tel", "");
				}
				_Params.put("PurchaseLocation", "");
				_Params = addOther(_Params);
				
				// The loading dialog is dismissed on each later outcome: failure status, success
				// without a file, an exception, or inside uploadFile.
				loadingDialog.show();
				Thread sendData = new Thread(new Runnable(){					
					@Override
					public void run() {	
						try {			
							// The network call runs on this worker thread, and the result is
							// stored in techData for the UI runnable below.
							techData = MyGlobalVars.Api.creTechserv(_Params);
							
							// Skips all UI work if the fragment was detached while the request was
							// running.
							if (isAdded()){
								parentActivity.runOnUiThread(new Runnable(){										
									@Override
									public void run() {
										// Status "1" means the inquiry was accepted; with an
										// attachment, the server's Message is handed on and sent
										// together with the file.
										if(techData.get("StatusCode").equals("1")){
											if (uploadFile == null){
												loadingDialog.dismiss();
												Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.service_success), Toast.LENGTH_SHORT).show();
												MyGlobalVars.tabphoneHome.finishAllChild(); 
											}else{
												final String Message = techData.get("Message");
												uploadFile(Message);
											}
										}else{
											// On any other status, the server's own Message is
											// shown as the toast text.
											Toast.makeText(parentActivity, techData.get("Message"), Toast.LENGTH_SHORT).show();
											loadingDialog.dismiss();
										}
									}
								});	
							}
						} catch (Exception e) {
							// Any exception from the call or its result ends with the
							// check-connection toast rather than the server message.
							e.printStackTrace();									
							if (isAdded())
							parentActivity.runOnUiThread(new Runnable(){										
								@Override
								public void run() {			
									loadingDialog.dismiss();
									Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
								}
							});	
							LogTool.FunctionException(className, "findView", e, 1);
						}
					}
				});
				
				sendData.start();
			}
		}		
	};
	
	/**
	 * Called on the UI thread while the loading dialog from sending is still up; a worker sends
	 * uploadFile with the stored account, password and the inquiry's Message, and a status of "1"
	 * means success.
	 */
	private void uploadFile(final String Message){
		LogTool.FunctionInAndOut(className, "uploadFile", LogTool.InAndOut.In);
		Thread uploadThread = new Thread(new Runnable() {				
			@Override
			public void run() {						
				try {								
					final String statusCode = MyGlobalVars.Api.Upload_InForm(uploadFile, MyGlobalVars.account, MyGlobalVars.pwd, Message);
					loadingDialog.dismiss();
										
					if ( isAdded() ){
						parentActivity.runOnUiThread(new Runnable(){										
							@Override
							public void run() {
								if (statusCode.equals("1")){
									// Checked again because this runnable runs later, after the
									// fragment may have been detached.
									if (isAdded()){
										Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.upload_ok), Toast.LENGTH_SHORT).show();
										MyGlobalVars.tabphoneHome.finishAllChild();
									}
								}else
									Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.upload_error), Toast.LENGTH_SHORT).show();									
							}
						});
					}
					
				}catch (Exception e){
					// On an exception the dialog is closed and the error is only logged, with no
					// toast for the user.
					loadingDialog.dismiss();
					e.printStackTrace();	
					LogTool.FunctionException(className, "uploadFile", e);
				}
			}
    	});
    	
		uploadThread.start();
		LogTool.FunctionInAndOut(className, "uploadFile", LogTool.InAndOut.Out);
	}

	/**
	 * Tests date, OS, content and agreement in that order and logs the index of the first failure,
	 * or 4 when all pass. For example, a set date, a chosen OS and an empty description log 2 and
	 * return false.
	 */
	private boolean checkNull(){
		LogTool.FunctionInAndOut(className, "checkNull", LogTool.InAndOut.In);
		boolean flag = false;
		
		LogTool.Message(Log.DEBUG, "InquiryDebug", "date.getText().toString(): " + date.getText().toString());
		LogTool.Message(Log.DEBUG, "InquiryDebug", "content.getText().toString(): " + content.getText().toString());
		
		if ( date.getText().toString().isEmpty() )
			LogTool.FunctionReturn(className, "checkNull", 0);
		else if (os_selection == -1)
			LogTool.FunctionReturn(className, "checkNull", 1);	
		else if ( content.getText().toString().isEmpty() )
			LogTool.FunctionReturn(className, "checkNull", 2);
		else if ( agree_check == false )
			LogTool.FunctionReturn(className, "checkNull", 3);
		else{
			LogTool.FunctionReturn(className, "checkNull", 4);
			flag = true;
		}
		
		return flag;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		// getData must run before findView because findView writes the argument values into the
		// views.
		View v = inflater.inflate(R.layout.inquiry_page3technical, container, false);
		getData();
		findView(v);
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		// Resets the shared action bar each time this page returns to the front, so it shows this
		// page's title and no subtitle.
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.support_techSupport));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);	
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}	

	/**
	 * Requires arguments to be set. "countrycode" is an index into countryCodeArray, and the
	 * country name is the first key of that entry; for example, 3 selects the fourth map. If the
	 * array is empty, _CountryName stays null.
	 */
	private void getData(){
		LogTool.FunctionInAndOut(className, "getData", LogTool.InAndOut.In);
		Bundle _Data = new Bundle();
		Bundle args = getArguments();
			_Name = args.getString("name");
			_SN = args.getString("sn");
			_Email = args.getString("email");
			_ProductType = args.getString("type");
			_ModelName = args.getString("model");
			int countryCodeint = args.getInt("countrycode");
			if (MyGlobalVars.countryCodeArray.size() > 0)
				_CountryName = MyGlobalVars.countryCodeArray.get(countryCodeint).keySet().toArray()[0].toString();
			_PurchaseDate = args.getString("date", "");
		LogTool.FunctionInAndOut(className, "getData", LogTool.InAndOut.Out);
	}
	
	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		// Dialogs, toasts and the file chooser all use the parent of the hosting activity, cast to
		// TabGroupActivity.
		parentActivity = (TabGroupActivity) getActivity().getParent();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		TextView sn;
		TextView type;
		TextView model;
		CheckBox check;
		WebView agreement;
		String agreementSentense;
		
		sn = (TextView) v.findViewById(R.id.sn);
		type = (TextView) v.findViewById(R.id.type);
		model = (TextView) v.findViewById(R.id.model);
		
		sn.setText(_SN);
		type.setText(_ProductType);
		model.setText(_ModelName);
		
		date = (EditText) v.findViewById(R.id.purchase_date_edit);
		date.setText(_PurchaseDate);
		// Not focusable, so tapping opens the date picker instead of the keyboard.
		date.setFocusable(false);
		date.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MyDatePicker myDatePicker = new MyDatePicker(parentActivity);
				if (date.getText().toString().equals(""))
					myDatePicker.datePicker(date);
				else{
					// A non-empty date is split on "/" and its three parts are passed in order, so
					// the picker opens on the current value.
					String[] date_array = date.getText().toString().split("/");
					myDatePicker.datePicker(date, date_array[0], date_array[1], date_array[2]);
				}
			}
		});		
		date.addTextChangedListener(textWatcher);
		
		uploadEdit = (EditText) v.findViewById(R.id.upload_edit);
		uploadEdit.setHint(Html.fromHtml("<i>" + parentActivity.getResources().getString(R.string.service_15) + "</i>"));
		// Swaps the button between remove mode, when a file name is shown, and add mode, when the
		// field is empty.
		uploadEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (uploadEdit.getText().length() > 0){
					upload.setImageResource(R.drawable.cancel_n);
					upload.setOnClickListener(delete);
				}else{
					upload.setImageResource(R.drawable.add_n);
					upload.setOnClickListener(add);
				}
			}
		});
		
		content = (EditText) v.findViewById(R.id.content_edit);
		content.addTextChangedListener(textWatcher);
		content.setHint(Html.fromHtml("<i>" + parentActivity.getResources().getString(R.string.service_14) + "</i>"));
		
		ArrayAdapter<String> os_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, system_list);
		os_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner os_spin = (Spinner) v.findViewById(R.id.os_spinner);
		os_spin.setAdapter(os_adapter);
		os_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				os_selection = position;
				// The position indexes system_list, so the OS string always matches the adapter
				// entry.
				_OS = system_list[os_selection];
				Send.setEnabled(checkNull());
			}		

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}			
		});
		
		check = (CheckBox)v.findViewById(R.id.agreement_check);
		upload = (ImageButton)v.findViewById(R.id.upload_icon);
		
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				agree_check = isChecked;
				Send.setEnabled(checkNull());
			}
		});
		
		agreement = (WebView) v.findViewById(R.id.agreementSentense);
		agreement.getSettings();
		agreement.setBackgroundColor(parentActivity.getResources().getColor(R.color.home_mask));
		agreement.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http and https links are handed to an external viewer; other URLs return
                // false so the WebView loads them itself.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                	try{
                		view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        			}catch(ActivityNotFoundException e) {
        				e.printStackTrace();
        				LogTool.FunctionException(className, "findView", e);
        			}
                    // Web links are opened by an external app
                    return true;
                }
                return false;
            }
        });
		// The terms HTML is fetched through the Api while the view is being built.
		agreementSentense = MyGlobalVars.Api.getUserAndPrivacyTerm();		
		// The text is loaded with a base URL so that "#" and "%" in the terms are kept as they are.
		agreement.loadDataWithBaseURL(null, agreementSentense, "text/html", "UTF-8", null);
		
		Send = (Button) v.findViewById(R.id.next);
		// Send starts disabled and is only enabled by checkNull through the watchers and
		// listeners.
		Send.setEnabled(false);
		Send.setOnClickListener(sendListener);
		// The button starts in add mode; the uploadEdit watcher switches it from then on.
		upload.setOnClickListener(add);
		
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}	
	
	/**
	 * Fills a fixed set of hardware fields with empty strings, changing the given map in place and
	 * returning that same map.
	 */
	private HashMap<String, String> addOther(HashMap<String, String> _Params){
		LogTool.FunctionInAndOut(className, "addOther", LogTool.InAndOut.In);
		_Params.put("mbverbox", "");
		_Params.put("mbbiosbox", "");
		_Params.put("mbvendorbox1", "");
		_Params.put("mbverbox1", "");
		_Params.put("mbbiosbox1", "");
		_Params.put("vgavendorbox", "");
		_Params.put("vganamebox", "");
		_Params.put("vgachipbox", "");
		_Params.put("vgadriverbox", "");
		_Params.put("cpuvendorbox", "");
		_Params.put("cputypebox", "");
		_Params.put("cpuspeedbox", "");
		_Params.put("ramvendorbox", "");
		_Params.put("ramtypebox", "");
		_Params.put("ramsizebox", "");
		_Params.put("hdvendorbox", "");
		_Params.put("hdnamebox", "");
		_Params.put("hdsizebox", "");
		_Params.put("addonvendorbox", "");
		_Params.put("addontypebox", "");
		_Params.put("addonnamebox", "");
		LogTool.FunctionReturn(className, "addOther");
		
		return _Params; 
	}
	
	public void handleFile(String FilePath){
		LogTool.FunctionInAndOut(className, "handleFile", LogTool.InAndOut.In);
		uploadFile = new File(FilePath);
		// The division is done on longs before the cast, so fractions of a KB are dropped. For
		// example, 1,049,600 bytes gives 1025 and is rejected, while 1,049,599 bytes gives 1024
		// and is accepted.
		Double fileLength_KB = (double) (uploadFile.length() / 1024);			
		if (fileLength_KB > 1024){
			// A rejected file is cleared and the shown name is left unchanged.
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.upload_fileRange), Toast.LENGTH_SHORT).show();
			uploadFile = null;
		}else{				
			// Showing the name triggers the uploadEdit watcher, which switches the button to
			// remove mode.
			uploadEdit.setText(uploadFile.getName());				
		}
		LogTool.FunctionInAndOut(className, "handleFile", LogTool.InAndOut.Out);
	}
}
