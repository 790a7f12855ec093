/*
 * Runs the account registration form: it builds the fields, two terms pages and a country picker,
 * collects typed credentials or an OpenID identity, checks them and sends them to the server on a
 * worker thread. onCreateView calls findView to bind the widgets and start the country lookup,
 * then calls setListener to wire the buttons. Pressing send runs checknull and, if that passes,
 * submit2. updateInfo hides the email/password block, and the visibility of openid_layout then
 * decides which fields checknull checks and which keys submit2 sends. country_selection,
 * registerData and loadingDialog are used by both the UI thread and worker threads.
 */
package com.teltario.ia.asusapp.Register;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.Login.LoginClass;
import com.teltario.ia.asusapp.Login.PadGoogleOAuthWeb;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import common.core.app.DeviceInfo;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFrag extends Fragment{
	private ImageButton fb,google;
	
	private WebView user_term,receive_term;
	private CheckBox user_check,receive_check;
	private Button send;
	/**
	 * These copy the two check boxes, and receive starts true because findView checks that box.
	 */
	private boolean user_isCheck = false,receive_isCheck = false;
	private EditText account,password,check_password;
	private RelativeLayout openid_layout;
	/**
	 * Holds the OpenID identity under the keys email and id. It is filled by the Google button,
	 * the Facebook callback or updateInfo, and read by submit2.
	 */
	private HashMap<String, String> openid_info;
	/**
	 * 0 is sent as GM and logs in with type 0; any other value is sent as FB and logs in with type
	 * 1.
	 */
	private int openID_login_type;
	private TextView current_email;
	/**
	 * The tab group that hosts this fragment's activity, used as context for toasts, dialogs and
	 * UI-thread posts.
	 */
	private TabGroupActivity parentActivity;
	private LoadingProgressDialog loadingDialog;
	
	private Spinner country;
	/**
	 * Spinner row, -1 until something is chosen. checknull rejects 0 or below, so the first row
	 * counts as no choice.
	 */
	private int country_selection = -1;
	/**
	 * Display names in the same order as the spinner rows; submit2 maps the chosen name back to a
	 * code through countryCode.
	 */
	private ArrayList<String> country_list = new ArrayList<String>();
	
	private final String className = RegisterFrag.class.getSimpleName();
	
	/**
	 * Rebuilt by each submit2 call and read by the worker thread that call starts.
	 */
	private JSONObject registerData = new JSONObject();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate",LogTool.InAndOut.In);
		
		// The fragment's activity is a child inside a tab group, so its parent is cast to
		// TabGroupActivity; any other host throws ClassCastException here.
		parentActivity = (TabGroupActivity)getActivity().getParent();
		
		LogTool.FunctionInAndOut(className, "onCreate",LogTool.InAndOut.Out);
	}
	
	@Override
	  public void onResume() {
	    LogTool.FunctionInAndOut(className, "onResume",LogTool.InAndOut.In);
	    super.onResume();
	    MyGlobalVars.mMain.hideAllBtnOnActionBar();
	    // Marks the settings entry as shown, then asks for the menu to be rebuilt so the flag
	    // takes effect.
	    MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]=1;
		MyGlobalVars.mMain.invalidateOptionsMenu(); 
	    
	    MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.register));
	    MyGlobalVars.mMain.actionBar.setSubtitle(null);
	    LogTool.FunctionInAndOut(className, "onResume",LogTool.InAndOut.Out);
	  }
	
	@Override
	public void onPause(){
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		
		InputMethodManager imm = (InputMethodManager)parentActivity.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			// Every field shares one window, so the account field's token hides the keyboard for
			// the whole form.
			imm.hideSoftInputFromWindow(account.getWindowToken(), 0);
		super.onPause();
		
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onStop(){
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		
        // Inflate the layout for this fragment
     	View v=  LayoutInflater.from(getActivity().getParent()).inflate(R.layout.phone_register3, container,false);
		
		findView(v);
		
		// Display name of the current locale, passed to getReceive when loading the second terms
		// page.
		final String locale = parentActivity.getResources().getConfiguration().locale.getDisplayName();
		user_term.setWebViewClient(new WebViewClient() {
              
            // Hands http and https links to an external app and returns true so the WebView does
            // not load them itself; other schemes return false and load in place. With no app to
            // open the link, the exception is only printed and true is still returned, so the tap
            // does nothing.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    try {
                    	view.getContext().startActivity(
                        		new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // Raised when user does not have a browser installed.
                        e.printStackTrace();
                    }
                    ret = true;
                }
                return ret;
        }
        });
		String tmpString = MyGlobalVars.Api.getRegisterUserTerm();
		// Swaps one link colour in the terms HTML for a lighter blue; every other colour is left
		// as it is.
		tmpString = tmpString.replace("color:#009af1", "color:#15a8ff");
		user_term.loadDataWithBaseURL(null, tmpString, "text/html", "UTF-8", null);
		
		// Same link handling as the user terms page.
		receive_term.setWebViewClient(new WebViewClient() {
            
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    try {
                    	view.getContext().startActivity(
                        		new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // Raised when user does not have a browser installed.
                        e.printStackTrace();
                    }
                    ret = true;
                }
                return ret;
        }
        });
		receive_term.loadDataWithBaseURL(null, MyGlobalVars.Api.getReceive(locale), "text/html", "UTF-8", null);
		
		setListener();
		
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	
	private void setListener(){
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.In);
		fb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				FacebookLogin();
			}
		});
		
		google.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//try to get the google accounts stored on this device
				Account[] Googleaccounts = AccountManager.get(parentActivity).getAccountsByType("com.google");
				// A device account's name serves as both email and id, and login starts at once
				// with type 0. With no account, the web OAuth page is opened instead.
				if(Googleaccounts.length>0){
					//use the first google account
					Account google_acc = Googleaccounts[0];
					
					openid_info = new HashMap<String, String>();
					openid_info.put("email", google_acc.name);
					openid_info.put("id", google_acc.name);
					
					LoginClass pLogin=new LoginClass(parentActivity);
					pLogin.OpenIdLogin(0, openid_info);
				}else{		
				//no google account on this device, go through the web OAuth page
				String AccountURL="https://accounts.google.com/o/oauth2/auth?"+
						"scope=email%20profile&"+
						"redirect_uri="+MyGlobalVars.google_redirect_uri+"&"+
						"response_type=code&"+
						"client_id="+MyGlobalVars.google_client_id;		
						// Started from the main activity, so the result goes to that activity with
						// request code 1314, not to this fragment.
						Intent intent=new Intent(MyGlobalVars.mMain, PadGoogleOAuthWeb.class);
						intent.setData(Uri.parse(AccountURL));
						MyGlobalVars.mMain.startActivityForResult(intent, 1314);

				}
			}
		});
		
		user_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (user_check.isChecked())
					user_isCheck = true;
				else
					user_isCheck = false;
			}
		});
		
		receive_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (receive_check.isChecked())
					receive_isCheck = true;
				else
					receive_isCheck = false;
			}
		});
		
		country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {            
	          @Override
	          public void onItemSelected(AdapterView<?> arg0, View arg1,
	                  int arg2, long arg3) {
	              // arg2 is the row position, which also indexes country_list.
	              country_selection = arg2;
	              LogTool.Message(Log.DEBUG, "ysc", "country_selection = "+country_selection);
	          }

	          @Override
	          public void onNothingSelected(AdapterView<?> arg0) {
	          }
	      });
		
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// submit2 runs only when every check in checknull passes.
				if (checknull())
					submit2();
			}
		});
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.Out);
	}

	private void FacebookLogin(){
		LogTool.FunctionInAndOut(className, "FacebookLogin", LogTool.InAndOut.In);
		// Opens the active session with the basic_info and email permissions, allowing the login
		// UI to be shown.
		Session.openActiveSession(MyGlobalVars.mMain, true, Arrays.asList("basic_info", "email"), new Session.StatusCallback(){

			@Override
			public void call(Session session,SessionState state,Exception exception){
				// Only an open session queries the user's profile; any other state just closes the
				// loading dialog.
				if(session.isOpened()){

					Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response){
							if(user!=null){
								try {

									openid_info = new HashMap<String, String>();
									// A null email property makes toString throw, which lands in
									// the catch that closes the dialog.
									openid_info.put("email", user.getProperty("email").toString());
									openid_info.put("id", user.getId());
									LoginClass pLogin=new LoginClass(parentActivity);
									// Passes the identity to FB_updateInfo, and openid_info keeps
									// it for a later submit2.
									pLogin.FB_updateInfo(openid_info);

									if (loadingDialog.isShowing()){
										loadingDialog.dismiss();
									}

								} catch (Exception e){
									if (loadingDialog.isShowing()){
										loadingDialog.dismiss();
									}
									e.printStackTrace();
									LogTool.FunctionException(className, "FacebookLogin", e);
								}
							}
						}
					}).executeAsync();
				} else{
					if (loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					LogTool.Message(Log.DEBUG, "JSP", " SESSION IS NOT OPEN");
				}
			}
		});
		LogTool.FunctionInAndOut(className, "FacebookLogin", LogTool.InAndOut.Out);
	}
	
	/**
	 * Checks in a fixed order and stops at the first failure with a toast, logging codes 0 to 5.
	 * While openid_layout is visible it needs a non-empty account, a password of 8 to 25
	 * characters (7 or 26 fail) and a matching confirmation. After that a country past row 0 and a
	 * checked user-terms box are required; the receive box is optional.
	 */
	private boolean checknull (){
		LogTool.FunctionInAndOut(className, "checknull", LogTool.InAndOut.In);
		if (openid_layout.getVisibility() == View.VISIBLE){
			if (account.getText().toString().equals("")){
				Toast.makeText(parentActivity, R.string.setting_null, Toast.LENGTH_SHORT).show();
				
				LogTool.FunctionReturn(className, "checknull", 0);
				return false;
			}
			else if(password.getText().toString().length() < 8 || password.getText().toString().length() > 25){
				Toast.makeText(parentActivity, R.string.setting_error1, Toast.LENGTH_SHORT).show();
				
				LogTool.FunctionReturn(className, "checknull", 1);
				return false;
			}
			else {
				if (!password.getText().toString().equals(check_password.getText().toString())){
					Toast.makeText(parentActivity, R.string.setting_error, Toast.LENGTH_SHORT).show();
					LogTool.FunctionReturn(className, "checknull", 2);
					return false;
				}
			}
		}
		// Rejects both -1 (never chosen) and row 0.
		if(country_selection <= 0){
			Toast.makeText(parentActivity, R.string.setting_modify_5, Toast.LENGTH_SHORT).show();
			LogTool.FunctionReturn(className, "checknull", 3);
			return false;
		}else if(!user_isCheck){
			Toast.makeText(parentActivity, R.string.page3_checkterm, Toast.LENGTH_SHORT).show();
			LogTool.FunctionReturn(className, "checknull", 4);
			return false;
		}
		else{
			LogTool.FunctionReturn(className, "checknull", 5);
			return true;
		}
	}
	
	private void submit2(){
		LogTool.FunctionInAndOut(className, "submit2", LogTool.InAndOut.In);
		// Each call starts from a new object, so no keys are left over from an earlier attempt.
		registerData= new JSONObject();
		try {
		
			// Maps the chosen display name to its code. A name missing from countryCode gives
			// null, and put with null removes the key.
			registerData.put("country", MyGlobalVars.countryCode.get(country_list.get(country_selection)));
			registerData.put("sso_flag", "1");
			registerData.put("ip", DeviceInfo.getIPAddress(true));
			
			// c_01 sends the receive box as 1 or 0.
			if(receive_isCheck){
				registerData.put("c_01", "1");	
			}else {
				registerData.put("c_01", "0");
			}
			
			// With the form visible, the typed email and password are sent. Otherwise the OpenID
			// email and id are sent with GM or FB by login type.
			if(openid_layout.getVisibility() == View.VISIBLE){
				
				registerData.put("login", account.getText().toString());
				registerData.put("passwd", password.getText().toString());
			}
			else {
				registerData.put("login", openid_info.get("email"));
				registerData.put("openid_uid", openid_info.get("id"));
				if (openID_login_type == 0)
					registerData.put("openid_type", "GM");
				else
					registerData.put("openid_type", "FB");
			}			
		} catch (JSONException e) {
			// A JSON error is only logged; the request is still sent with whatever keys were
			// already added.
			e.printStackTrace();
			LogTool.FunctionException(className, "submit2", e, 0);
		}
		

			// The server call runs off the UI thread. The dialog is shown after the thread starts,
			// and the thread dismisses it on both success and failure.
			new Thread (new Runnable(){
				@Override
				public void run() {
					try{
						MyGlobalVars.Api.registCustomerinfo(registerData);
						
						loadingDialog.dismiss();
						// If the fragment was detached during the request, no follow-up UI work
						// runs.
						if (isAdded()){
							parentActivity.runOnUiThread(new Runnable(){
								@Override
								public void run() {					
									// Logs in at once with what was just registered: the typed
									// credentials, or the OpenID identity with type 0 for Google
									// and 1 otherwise.
									if(openid_layout.getVisibility() == View.VISIBLE){
										LoginClass plogin = new LoginClass(MyGlobalVars.mMain);
										plogin.regist_to_login(account.getText().toString(), password.getText().toString());
									}
									else {
										int logintype;
										if (openID_login_type == 0)
											logintype = 0;
										else
											logintype = 1;
										LoginClass plogin = new LoginClass(MyGlobalVars.mMain);
										HashMap<String, String> info = new HashMap<String, String>();
										info.put("email", openid_info.get("email"));
										info.put("id", openid_info.get("id"));
										plogin.OpenIdLogin(logintype, info);
									}
									
									// Closes every child of the tab group, then shows the success
									// dialog from the main activity.
									parentActivity.finishAllChild();
									MyGlobalVars.mMain.createMemberRegisterSuccessDialog();
						        }
							});
						}
					}catch (Exception e) {
						e.printStackTrace();
						LogTool.FunctionException(className, "submit2", e, 1);
						loadingDialog.dismiss();
						
						if (isAdded()){
							// A duplicate account is recognised by text in the exception string;
							// any other failure shows the general error toast.
							if (e.toString().contains("This account already registered")){
								parentActivity.runOnUiThread(new Runnable(){
									
									@Override
									public void run() {
										Toast.makeText(parentActivity, R.string.register_repeat, Toast.LENGTH_SHORT).show();
									}
								});
							}else{
								parentActivity.runOnUiThread(new Runnable(){
									
									@Override
									public void run() {
										Toast.makeText(parentActivity, R.string.register_error, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
				}
			}).start();
			loadingDialog.show();
			LogTool.FunctionInAndOut(className, "submit2", LogTool.InAndOut.Out);
	}

	/**
	 * Shows the OpenID email and hides the email/password block, so checknull and submit2 take the
	 * OpenID path. It stores the info and the type (0 for Google, anything else for Facebook) for
	 * submit2.
	 */
	public void updateInfo(int type, HashMap<String, String> info){	
		LogTool.FunctionInAndOut(className, "updateInfo", LogTool.InAndOut.In);
		current_email.setVisibility(View.VISIBLE);
		current_email.setText(info.get("email"));
		openid_layout.setVisibility(View.GONE);
		openid_info = info;
		
		openID_login_type = type;
		LogTool.FunctionInAndOut(className, "updateInfo", LogTool.InAndOut.Out);
	}
	
	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView",LogTool.InAndOut.In);
		// The loading dialog is made here, before setListener, so every listener finds it already
		// built.
		loadingDialog = new LoadingProgressDialog(parentActivity);
		user_term = (WebView)v.findViewById(R.id.userterm);
		user_term.getSettings();
		user_term.setBackgroundColor(Color.TRANSPARENT);
		
		receive_term = (WebView)v.findViewById(R.id.receive_term);
		receive_term.getSettings();
		receive_term.setBackgroundColor(Color.TRANSPARENT);
		
		 fb= (ImageButton)v.findViewById(R.id.fb);
		google= (ImageButton)v.findViewById(R.id.google_plus);
		
		user_check = (CheckBox)v.findViewById(R.id.pReg_p3_checkBox);
		receive_check = (CheckBox)v.findViewById(R.id.receive_check);
		receive_check.setChecked(true);
		// The flag is set by hand because the change listener is attached only later, in
		// setListener.
		receive_isCheck = true;
		send = (Button)v.findViewById(R.id.pReg_p3_next);
		
		account = (EditText)v.findViewById(R.id.pReg_p1_account);
		account.setHint(Html.fromHtml("<i>"+v.getResources().getString(R.string.email_hint)+"</i>"));
		password=  (EditText)v.findViewById(R.id.pReg_p1_pw);
		check_password = (EditText)v.findViewById(R.id.pReg_p1_pw2);
		openid_layout = (RelativeLayout)v.findViewById(R.id.login_layout2);
		current_email = (TextView)v.findViewById(R.id.current_email);
		
		country = (Spinner)v.findViewById(R.id.country_spinner);
		// Fetches the country tables on the UI thread when countryCode2Array is empty.
		if (MyGlobalVars.countryCode2Array.size() == 0){
			MyGlobalVars.Api.getCountryCode();
		}
		
		for (int i=0;i<MyGlobalVars.countryCodeArray.size();i++){
			// Each table entry is a single-entry map, and its key is the display name shown in the
			// spinner.
			country_list.add(i, MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString());
		}
		
		ArrayAdapter<String> country_adapter = new ArrayAdapter<String>(parentActivity, R.layout.spinner_layout, country_list);
		country_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//修改spinner展开後的介面
		country.setAdapter(country_adapter);
		
		// Looks up the device's country code off the UI thread and selects the row whose value in
		// countryCode2Array matches. For example, if entry 5 matches, country_selection becomes 5
		// and the spinner moves to row 5 on the UI thread.
		new Thread (new Runnable(){
			@Override
			public void run() {
				try{
					String locale2 = MyGlobalVars.Api.MsgCountryCode();
					for (int i=0;i<MyGlobalVars.countryCode2Array.size();i++){
						if (MyGlobalVars.countryCode2Array.get(i).values().toArray()[0].toString().equals(locale2)){
							country_selection = i;
							parentActivity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
						        	country.setSelection(country_selection);
						        }
							});
						}
					}
				}catch(Exception e){
					// On any error it falls back to row 0, which checknull rejects, so the user
					// must pick a country.
					country_selection = 0;
					parentActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
				        	country.setSelection(country_selection);
				        }
					});
					LogTool.FunctionException(className, "findView", e);
				}
			}
		}).start();
		LogTool.FunctionInAndOut(className, "findView",LogTool.InAndOut.Out);
	}
	
}
