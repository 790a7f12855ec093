/*
 * Runs the third page of phone registration. It shows two terms WebViews, terms checkboxes, a
 * country spinner and either an email/password form or, after updateInfo, the Google or Facebook
 * identity already chosen. onCreateView binds the widgets through findView, loads the terms and
 * then attaches the handlers in setListener. findView also starts a thread that preselects the
 * device's country. Send runs checknull and, if it passes, submit2 builds a JSON body and
 * registers on a worker thread, then logs in and shows a success dialog on the UI thread. The
 * visibility of openid_layout is the shared switch: visible means password registration, gone
 * means open-id registration from openid_info and openID_login_type.
 */
package com.teltario.ia.asusapp.Phone.Register;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.Login.PadGoogleOAuthWeb;
import com.teltario.ia.asusapp.MyGlobalVars;
import common.core.app.DeviceInfo;
import com.teltario.ia.asusapp.Phone.Login.PhoneLoginDialog;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterFrag3 extends Fragment{
	
	private Button send;
	private TabGroupActivity parentActivity;
	private CheckBox user_check,receive_check;
	private WebView user_term,receive_term;
	/**
	 * These flags mirror the two checkboxes; checknull and submit2 read the flags, not the
	 * widgets.
	 */
	private boolean user_isCheck = false,receive_isCheck = false;
	private ImageButton google,fb;
	private Spinner country;
	/**
	 * Stays -1 until the spinner reports a position or the locale lookup sets one; checknull
	 * rejects any value at or below 0.
	 */
	private int country_selection=-1;
	private TextView current_email;
	private RelativeLayout openid_layout;
	private String[] country_list;
	private EditText account,password,check_password;
	private final String className=PhoneRegisterFrag3.class.getSimpleName();
	/**
	 * Dialog button handler that opens the survey page in a browser, with the value of getLangFour
	 * appended as the lang parameter.
	 */
	private DialogInterface.OnClickListener Online_Survey=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
            LogTool.FunctionInAndOut(className, "Online_Survey", InAndOut.In);
			LaunchBrowser.loadFromURL(parentActivity,
                    "http://vip.vendor.example/VIP2/Services/Survey/0?lang=" + MyGlobalVars.Api.getLangFour());
            LogTool.FunctionInAndOut(className, "Online_Survey", InAndOut.Out);
		}
	};
	/**
	 * Rebuilt from scratch on each submit2 call and then read by that call's worker thread.
	 */
	private JSONObject registerData=new JSONObject();
	private LoadingProgressDialog loadingDialog;
	/**
	 * Email and id of the chosen open-id account, set by updateInfo or the Google and Facebook
	 * handlers; submit2 reads it when openid_layout is hidden.
	 */
	private HashMap<String,String> openid_info;
	/**
	 * Set only by updateInfo; 0 is sent as GM and logs in as type 0, any other value is sent as FB
	 * and logs in as type 1.
	 */
	private int openID_login_type;
    @Override
    public void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
        // The account field's window token stands for the whole window, so this closes the
        // keyboard before the page is covered.
        InputMethodManager imm = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(account.getWindowToken(), 0);
        LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
        super.onPause();
    }
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
        // Inflated with the parent activity's context, the same TabGroupActivity that findView
        // stores as parentActivity.
        View v=LayoutInflater.from(getActivity().getParent()).inflate(R.layout.phone_register3, container, false);
		findView(v);
		// The locale's display name is passed to getReceive to select the receive-terms HTML.
		String locale=parentActivity.getResources().getConfiguration().locale.getDisplayName();
		// http and https links inside the terms open in an external app, and returning true stops
		// the WebView from navigating itself. Any other URL returns false, so the WebView handles
		// it. If no app can open the link, the tap is only logged.
		user_term.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				if (url != null
						&& (url.startsWith("http://") || url
								.startsWith("https://"))) {
					try {
						view.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException noBrowser) {
						noBrowser.printStackTrace();
                        LogTool.FunctionException(className, "onCreateView", noBrowser,0);
					}
				} else
					result = false;
				return result;
			}
		});
		// Replaces one link colour in the terms HTML with a lighter blue before it is displayed.
		String tmpString=MyGlobalVars.Api.getRegisterUserTerm().replace("color:#009af1","color:#15a8ff");
		user_term.loadDataWithBaseURL(null,tmpString,"text/html","UTF-8",null);
		// Same link handling as user_term, logged with code 1 instead of 0.
		receive_term.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = true;
				if (url != null
						&& (url.startsWith("http://") || url
								.startsWith("https://"))) {
					try {
						view.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException noBrowser) {
						noBrowser.printStackTrace();
                        LogTool.FunctionException(className, "onCreateView", noBrowser,1);
					}
				} else
					result = false;
				return result;
			}
		});
		receive_term.loadDataWithBaseURL(null, MyGlobalVars.Api.getReceive(locale), "text/html", "UTF-8", null);
		// Listeners are attached only after findView has bound every widget they touch.
		setListener();
        LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}
	private void setListener() {
        LogTool.FunctionInAndOut(className, "setListener", InAndOut.In);
		fb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((MyGlobalVars) getActivity().getApplicationContext()).sendEventTracker("MainPage/MemberCenter/Register/FB");
				// The dialog covers the asynchronous Facebook login, and every callback branch in
				// FacebookLogin dismisses it.
				if(!loadingDialog.isShowing()) loadingDialog.show();
				FacebookLogin();
			}
		});
		google.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((MyGlobalVars) getActivity().getApplicationContext()).sendEventTracker("MainPage/MemberCenter/Register/Google");
				Account[] Googleaccounts;
				// If the device holds a Google account, the first one is used directly, with its
				// name as both email and id, and login goes to OpenIdLogin with type 0. Otherwise
				// the browser OAuth flow starts from the main activity, which gets the result
				// under request code 7788.
				Googleaccounts = AccountManager.get(parentActivity).getAccountsByType("com.google");
				if(Googleaccounts.length>0){
					Account google_acc=Googleaccounts[0];
					openid_info = new HashMap<String,String>();
					openid_info.put("email", google_acc.name);
					openid_info.put("id", google_acc.name);
					PhoneLoginDialog pLogin = new PhoneLoginDialog(parentActivity);
					pLogin.OpenIdLogin(0,openid_info);
				}else{
					// Authorization URL asking for the email and profile scopes with a code
					// response, built from the client id and redirect URI held in MyGlobalVars.
					String AccountURL = "https://accounts.google.com/o/oauth2/auth" +"?scope=email%20profile&redirect_uri="+MyGlobalVars.google_redirect_uri+"&response_type=code&client_id="+MyGlobalVars.google_client_id;
					
					Intent intent = new Intent(MyGlobalVars.mMain,PadGoogleOAuthWeb.class);
					intent.setData(Uri.parse(AccountURL));
					MyGlobalVars.mMain.startActivityForResult(intent, 7788);
				}
			}
		});
		user_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(user_check.isChecked()){
					user_isCheck = true;
				}else{
					user_isCheck = false;
				}
			}		
		});
		receive_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if(receive_check.isChecked()){
                	receive_isCheck = true;
                }else{
                	receive_isCheck = false;
                }
				
			}		
		});
		country.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The stored position later indexes country_list in submit2.
				country_selection = arg2;
                LogTool.Message(Log.DEBUG, "ysc", "country_selection = " + country_selection);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}		
		});
		send.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
                // Registration starts only once every check in checknull passes; a failure shows a
                // toast and leaves the page as it is.
                if(checknull()){
                	((MyGlobalVars) getActivity().getApplicationContext()).sendEventTracker("MainPage/MemberCenter/Register/Confirm");
                    submit2();
                }
			}
		});
        LogTool.FunctionInAndOut(className, "setListener", InAndOut.Out);
	}

    private void FacebookLogin() {
        LogTool.FunctionInAndOut(className, "FacebookLogin", InAndOut.In);
        // Opens a Facebook session from the main activity with basic_info and email permissions,
        // allowing a login UI. Once it is open, a me request fetches the user, and its email and
        // id go to PhoneLoginDialog.FB_updateInfo.
        Session.openActiveSession(MyGlobalVars.mMain, true, Arrays.asList("basic_info","email"), new Session.StatusCallback() {

            @Override
            public void call(final Session session, SessionState state,Exception exception) {

                // When the callback arrives with a session that is not open, the only work is to
                // dismiss the dialog and log.
                if (session.isOpened()) {
                    Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {

                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (null != user) {
                            	// Any failure while reading the user or opening the login dialog
                            	// is caught below, and the loading dialog is still dismissed.
                            	try {
									openid_info = new HashMap<String,String>();
									openid_info.put("email",user.getProperty("email").toString());
	                            	openid_info.put("id",user.getId());
	                            	
	                            	/***Launch Phone Login Dialog***/
	    	                        PhoneLoginDialog pLogin = new PhoneLoginDialog(parentActivity);
	    	                        pLogin.FB_updateInfo(openid_info);
	    	                        if (loadingDialog.isShowing()) {
	                                    loadingDialog.dismiss();
	                                }
								} catch (Exception e) {
									if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
									e.printStackTrace();
                                    LogTool.FunctionException(className, "FacebookLogin", e);
								}
                            }else{
                            	if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }
                    }).executeAsync();
                }else{
                	if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                	LogTool.Message(Log.DEBUG,"JSP"," SESSION IS NOT OPEN");
                }
            }
        });
        LogTool.FunctionInAndOut(className, "FacebookLogin", InAndOut.Out);
    }

    /**
     * Returns true only when every rule holds. With openid_layout visible the account must be
     * non-empty, the password 8 to 25 characters inclusive and both password fields equal. A
     * 7-character password stops at the length check before the match is tested. In every mode a
     * country position above 0 and a checked user-terms box are then required. Only the first
     * failure shows its toast.
     */
    private boolean checknull(){
    	boolean result = false;
        LogTool.FunctionInAndOut(className, "checknull", InAndOut.In);

    	if(openid_layout.getVisibility()==View.VISIBLE){
    		if(account.getText().toString().equals("")){
                Toast.makeText(parentActivity, R.string.setting_null, Toast.LENGTH_SHORT).show();
                LogTool.FunctionReturn(className, "checknull", 0);
    			return result;
    		}
    		if(password.getText().toString().length()<8||
    		   password.getText().toString().length()>25){
                Toast.makeText(parentActivity, R.string.setting_error1, Toast.LENGTH_SHORT).show();
                LogTool.FunctionReturn(className, "checknull", 1);
    			return result;
    		}
    		if(!password.getText().toString().equals(check_password.getText().toString())){
                Toast.makeText(parentActivity, R.string.setting_error, Toast.LENGTH_SHORT).show();
                LogTool.FunctionReturn(className, "checknull", 2);
    			return result;
    		}
    	}
    	// Position 0 and the initial -1 both count as no country chosen.
    	if(country_selection<=0){
            Toast.makeText(parentActivity, R.string.setting_modify_5, Toast.LENGTH_SHORT).show();
            LogTool.FunctionReturn(className, "checknull", 3);
    	}else{
    		if(!user_isCheck){
                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.page3_checkterm), Toast.LENGTH_SHORT).show();
    			LogTool.FunctionReturn(className, "checknull", 4);
    		}else{
    			result = true;
                LogTool.FunctionReturn(className, "checknull",5);
		    }
    	}
    	return result;
    }
    /**
     * Builds the request body, then registers on a worker thread while the loading dialog is
     * shown.
     */
    private void submit2(){
        LogTool.FunctionInAndOut(className, "submit2", InAndOut.In);
    	registerData=new JSONObject();
    	try {
    		// Looks up the selected country name in MyGlobalVars.countryCode; checknull has
    		// already ensured the position is above 0.
    		registerData.put("country", MyGlobalVars.countryCode.get(country_list[country_selection]));
			registerData.put("sso_flag", "1");
			registerData.put("ip", DeviceInfo.getIPAddress(true));
			// c_01 carries the receive-terms checkbox as "1" or "0".
			if(receive_isCheck){
				registerData.put("c_01", "1");
			}else{
				registerData.put("c_01", "0");
			}
			// Password mode sends login and passwd. Open-id mode sends the stored email as login,
			// the stored id as openid_uid, and GM for type 0 or FB otherwise.
			if(openid_layout.getVisibility()==View.VISIBLE){
				registerData.put("login", account.getText().toString());
				registerData.put("passwd", password.getText().toString());
			}else{
				registerData.put("login", openid_info.get("email"));
				registerData.put("openid_uid", openid_info.get("id"));
				if(openID_login_type==0){
					registerData.put("openid_type","GM");
				}else{
					registerData.put("openid_type","FB");
				}
			}
    	} catch (JSONException e) {
			e.printStackTrace();
            LogTool.FunctionException(className, "submit2", e,0);
		}
    	Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// A blocking network call; any exception, including a server refusal, goes to
					// the catch below.
					MyGlobalVars.Api.registCustomerinfo(registerData);
					// UI work is skipped if the fragment was detached while the request ran.
					if(isAdded()){
						parentActivity.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								loadingDialog.dismiss();
								// A successful registration logs the new account in at once, with
								// email and password in password mode or through OpenIdLogin
								// otherwise.
								if(openid_layout.getVisibility()==View.VISIBLE){
					                PhoneLoginDialog plogin=new PhoneLoginDialog(MyGlobalVars.mMain);
                                    plogin.regist_to_login(account.getText().toString(), password.getText().toString());
								}else{
									int logintype = 0;
									if(openID_login_type==0){
										logintype = 0;
									}else{
										logintype = 1;
									}
                                    PhoneLoginDialog plogin=new PhoneLoginDialog(MyGlobalVars.mMain);
									HashMap<String,String> info=new HashMap<String,String>();
									info.put("email",openid_info.get("email"));
									info.put("id",openid_info.get("id"));
                                    plogin.OpenIdLogin(logintype, info);
								}
                                // The registration pages are closed before the success dialog
                                // appears.
                                parentActivity.finishAllChild();
                                MyGlobalVars.mMain.createMemberRegisterSuccessDialog();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
                    LogTool.FunctionException(className, "submit2", e,1);
					loadingDialog.dismiss();
					if(isAdded()){
						// The duplicate-account case is detected from the exception's text and
						// gets its own toast; every other failure shows the general register
						// error.
						if(e.toString().contains("This account already registered")){
							parentActivity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
                                    Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.register_repeat), Toast.LENGTH_SHORT).show();
								}
							});
						}else{
							if(isAdded()){
								parentActivity.runOnUiThread(new Runnable(){
									@Override
									public void run() {
                                        Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.register_error), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
				}
			}
    	});
    	thread.start();
    	// The dialog stays up until the worker's success or failure path dismisses it.
    	loadingDialog.show();
        LogTool.FunctionInAndOut(className, "submit2", InAndOut.Out);
    }
	@Override
	public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
        LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
		super.onStop();
	}

	/**
	 * Switches the page to open-id registration. It shows the chosen email and hides the
	 * email/password form, so checknull skips its password rules and submit2 sends open-id fields.
	 * It also stores the type and info that submit2 reads.
	 */
	public void updateInfo(int type, HashMap<String,String> info) {
        LogTool.FunctionInAndOut(className, "updateInfo", InAndOut.In);
		current_email.setVisibility(View.VISIBLE);
		current_email.setText(info.get("email"));
		openid_layout.setVisibility(View.GONE);
		openid_info = info;
		openID_login_type = type;
        LogTool.FunctionInAndOut(className, "updateInfo", InAndOut.Out);
	}

	private void findView(View v){
        LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		// The fragment's activity is a child inside a tab group, and its parent serves as the
		// context for dialogs, toasts and system services.
		parentActivity = (TabGroupActivity)getActivity().getParent();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		user_term = (WebView)v.findViewById(R.id.userterm);
		user_term.getSettings();
		// The page background shows through behind the terms.
		user_term.setBackgroundColor(Color.TRANSPARENT);
		receive_term = (WebView)v.findViewById(R.id.receive_term);
		receive_term.getSettings();
		receive_term.setBackgroundColor(Color.TRANSPARENT);
		fb = (ImageButton)v.findViewById(R.id.fb);
		google = (ImageButton)v.findViewById(R.id.google_plus);
		user_check = (CheckBox)v.findViewById(R.id.pReg_p3_checkBox);
		receive_check = (CheckBox)v.findViewById(R.id.receive_check);
		/*Reset the checkbox to true*/
		receive_check.setChecked(true);
		// The checkbox listener is attached later in setListener, so the preset above never
		// reaches it and the flag has to be set by hand.
		receive_isCheck = true;
		send = (Button)v.findViewById(R.id.pReg_p3_next);
		account = (EditText)v.findViewById(R.id.pReg_p1_account);
		// Each hint is wrapped in i tags so it renders in italics.
		account.setHint(Html.fromHtml("<i>"+v.getResources().getString(R.string.email_hint)+"</i>"));
		password = (EditText)v.findViewById(R.id.pReg_p1_pw);
		password.setHint(Html.fromHtml("<i>"+v.getResources().getString(R.string.page1_pwd)+"</i>"));
		check_password = (EditText)v.findViewById(R.id.pReg_p1_pw2);
		check_password.setHint(Html.fromHtml("<i>"+v.getResources().getString(R.string.setting_checkpassword)+"</i>"));
		openid_layout = (RelativeLayout)v.findViewById(R.id.login_layout2);
		current_email = (TextView)v.findViewById(R.id.current_email);
		country=(Spinner)v.findViewById(R.id.country_spinner);
        // Loads country data through the Api while countryCode2Array is still empty, before
        // countryCodeArray is read below.
        if(MyGlobalVars.countryCode2Array.size()==0)
            MyGlobalVars.Api.getCountryCode();
		country_list=new String[MyGlobalVars.countryCodeArray.size()];
        for(int i=0;i<MyGlobalVars.countryCodeArray.size();i++){
        	// The first key of each entry becomes the spinner label at the same position.
        	country_list[i]= MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString();
        }
		ArrayAdapter<String> country_adapter =new ArrayAdapter<String>(parentActivity,R.layout.spinner_layout,country_list);
		country_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country.setAdapter(country_adapter);
		// Off the UI thread, asks the Api for the device's country code and selects each position
		// whose value in countryCode2Array equals it; when several match, the last posted
		// selection wins. Spinner changes are posted to the UI thread. On any exception the
		// position falls back to 0, which checknull still treats as no country chosen.
		Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
				try {
                    String locale=MyGlobalVars.Api.MsgCountryCode();
                    for(int i=0;i< MyGlobalVars.countryCode2Array.size();i++){
                        if(MyGlobalVars.countryCode2Array.get(i).values().toArray()[0].toString().equals(locale)){
                            country_selection=i;
							parentActivity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									country.setSelection(country_selection);						
								}
							});
                        }
                    }
                } catch (Exception e) {
					country_selection=0;
					parentActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							country.setSelection(country_selection);						
						}
					});
                    LogTool.FunctionException(className, "findView", e);
				} 
			}	
		});
		thread.start();
        LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
}
