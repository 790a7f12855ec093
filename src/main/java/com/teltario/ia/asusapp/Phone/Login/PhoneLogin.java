/*
 * Runs the phone login screen against views already inflated in the global main activity. It
 * restores a remembered account and offers four sign-in paths: password, Google, Facebook and a
 * ticket handed in through AccountManagerLogin. Each path stores its inputs in fields, shows the
 * shared progress dialog, records itself in currentLogin and posts its runnable to a background
 * HandlerThread. That runnable calls the global Api, then posts success work to the UI handler,
 * which fills the global login data through loginPass, refreshes the Vote or Lobby screen, and
 * closes the login view. Each runnable also starts a one-second daemon Timer; once the count
 * passes 30, queued runnables are dropped and a retry dialog replays currentLogin. register() must
 * be called after construction to attach the button click listeners.
 */
package com.teltario.ia.asusapp.Phone.Login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.AsusAccountHelper;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.HomeMainActivity;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatActivity;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.Lobby;
import com.teltario.ia.asusapp.Phone.Home.Vote.VoteActivity;
import com.teltario.ia.asusapp.Login.PadGoogleOAuthWeb;
import com.teltario.ia.asusapp.Phone.Register.PhoneRegister;
import com.teltario.ia.asusapp.Phone.Register.PhoneRegisterFrag3;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.ServerUtilities;
import com.teltario.ia.asusapp.UIComponent.Des3;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.MainTabActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.selderio.http.CheckInternet;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.android.gcm.GCMRegistrar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLogin extends MainTabActivity {

	/**
	 * Created during construction, so it is bound to the constructing thread's looper; its only
	 * use is to delay changeToRegister.
	 */
	private Handler handler = new Handler();
	/**
	 * Also bound to the constructing thread's looper; the worker runnables post their success
	 * handling here so that views and dialogs are touched off the worker thread.
	 */
	private Handler UIthread = new Handler();
	/**
	 * Bound to the HandlerThread's looper, so the posted login runnables run one at a time, in the
	 * order they were posted.
	 */
	private Handler mhandler;
	private Runnable rLogin;
	private Runnable openLogin;
	private Runnable AsusLogin;
	/**
	 * Holds whichever of rLogin, openLogin or AsusLogin was posted last; loginClk compares it by
	 * reference to retry the same path.
	 */
	private Runnable currentLogin;
	/**
	 * Assigned in an instance initializer block, which runs before the constructor body, so it is
	 * set before any listener can use it.
	 */
	private final Runnable changeToRegister;
	private HandlerThread thread;
	private EditText loginAccount;
	private EditText loginPwd;
	private Button check;
	private Button forgewPwd;
	private Button register;
	private CheckBox rememberCheckbox;
	private TextView remember_Txt;
	private ProgressDialog loadingDialog;
	private TabGroupActivity parentActivity;
	private DialogInterface.OnClickListener loginClk;
	private DialogInterface.OnClickListener cencelAlertClk;
	private DialogInterface.OnClickListener logStatus;
	private DialogInterface.OnClickListener forgetCheck;
	private View.OnClickListener login;
	private View.OnClickListener registerListener;
	private View.OnTouchListener cencelAlert;
	private View.OnClickListener forget;
	private CheckInternet checkInternet;
	/**
	 * Mirrors the remember checkbox; rLogin reads it on the worker thread to decide whether to
	 * store or clear the saved credentials.
	 */
	private Boolean rememberStatus = false;
	private String userticket;
	private String uercusId;
	private String userAccount;
	private String userName;
	/**
	 * Set to 0 by the Google paths and 1 by the Facebook paths in this class; it is passed to
	 * openID_ssologin and to the register fragment.
	 */
	private int openID_login_type;
	/**
	 * Carries the keys "email" and "id"; openLogin reads "email" as the account name after a
	 * successful login.
	 */
	private HashMap<String, String> openid_info;
	private String open_id;
	private Button fb, google, account_manager;
	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	private AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(
			facebook);
	/**
	 * Only one timer exists at a time; ConnectTimerFlag records whether it is running, and it
	 * stays null until the first RunConnectTimer call.
	 */
	private Timer ConnectTimer;
	private boolean ConnectTimerFlag = false;

	private AsusAccountHelper mAsusAccountHelper;

	private Context mContext;
	private Activity act;

	// init Class
	public PhoneLogin(Context context) {
		// Instance initializer blocks have already created the four runnables before this body
		// runs. findview must come before Listener and initWithSet, because both dereference the
		// views it looks up.
		Log.d("myasus", "<PhoneLogin><PhoneLogin><In>");
		this.mContext = context;
		this.act = MyGlobalVars.mMain;

		checkInternet = new CheckInternet(mContext);

		// The thread has to be started before getLooper, so that the looper exists for mhandler.
		thread = new HandlerThread("thread");
		thread.start();
		mhandler = new Handler(thread.getLooper());

		loadingDialog = new ProgressDialog(mContext);
		loadingDialog.setMessage(mContext.getResources().getString(
				R.string.login_thread));
		loadingDialog.setCanceledOnTouchOutside(false);
		// The dialog is published globally so that other screens can reach the same instance.
		MyGlobalVars.MyloadingDialog = loadingDialog;

		findview();
		Listener();
		initWithSet();

		Log.d("myasus", "<PhoneLogin><PhoneLogin><Out>");
	}

	/**
	 * Uses whatever the account and password fields hold; checkRemember fills them when a
	 * remembered account exists.
	 */
	public void AutomaticLogin() {
		Log.d("myasus", "<PhoneLogin><AutomaticLogin><In>");

		this.login();

		Log.d("myasus", "<PhoneLogin><AutomaticLogin><Out>");
	}

	/**
	 * Stores the type and info before posting, because openLogin and changeToRegister read these
	 * fields later on other threads.
	 */
	public void OpenIdLogin(int type, HashMap<String, String> info) {
		Log.d("myasus", "<PhoneLogin><OpenIdLogin><In>");

		openID_login_type = type;
		openid_info = info;
		this.openlogin();

		Log.d("myasus", "<PhoneLogin><OpenIdLogin><Out>");
	}
	
	/**
	 * The ticket and customer id are already known, so AsusLogin skips the sso login call and only
	 * fetches user data by ticket.
	 */
	public void AccountManagerLogin(String cusid, String ticket, String account) {
		Log.d("myasus", "<PhoneLogin><OpenIdLogin><In>");

		userticket = ticket;
		uercusId = cusid;
		userAccount = account;
		
		this.aaclogin();

		Log.d("myasus", "<PhoneLogin><OpenIdLogin><Out>");
	}	

	private void initWithSet() {
		Log.d("myasus", "<PhoneLogin><initWithSet><In>");
		Log.d("plogin", "initWithSet");
		checkRemember();
		Log.d("plogin", "end checkRemember");

		Log.d("myasus", "<PhoneLogin><initWithSet><Out>");
	}

	// memorize login data
	private void checkRemember() {
		// An empty account from the main activity counts as nothing remembered, and the fields are
		// cleared. Otherwise the stored password goes through desDecode, which yields null on
		// failure. Only the remembered branch sets the global mrememberStatus; the empty branch
		// leaves it as it was.
		Log.d("myasus", "<PhoneLogin><checkRemember><In>");

		// check is rememberStatus
		if (MyGlobalVars.mMain.getUserAccount().equals("")) {
			Log.d("selderio", "rememberStatus = false");
			rememberStatus = false;
			rememberCheckbox.setChecked(false);
			loginAccount.setText("");
			loginPwd.setText("");

		} else {
			Log.d("selderio", "rememberStatus = true");
			// rLogin stored this value through desEncode when remember was checked, so decoding
			// reverses that step.
			String des3Str = desDecode(getUserAccountPWD());
			loginAccount.setText(getUserAccount());
			loginPwd.setText(des3Str);
			rememberStatus = true;
			rememberCheckbox.setChecked(true);
			MyGlobalVars.mrememberStatus = true;
		}

		Log.d("myasus", "<PhoneLogin><checkRemember><Out>");
	}

	/**
	 * Any exception from des3Encode is sent to analytics and logged, and null is returned; rLogin
	 * then saves that null as the password.
	 */
	private String desEncode(String str) {
		Log.d("myasus", "<PhoneLogin><desEncode><In>");

		String des3String = null;
		try {
			des3String = des3Encode(str);
		} catch (Exception e) {
	         EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);

	            easyTracker.send(MapBuilder.createException(new StandardExceptionParser(parentActivity, null) // Context
	                        .getDescription(Thread.currentThread().getName(), e), false).build());
			Log.d("myasus", "<PhoneLogin><desEncode><Exception><Exception><"
					+ e.toString() + ">");
			e.printStackTrace();
		}

		Log.d("myasus", "<PhoneLogin><desEncode><Return>");
		return des3String;
	}

	/**
	 * Same pattern as desEncode: any failure is reported, and null comes back instead of an
	 * exception.
	 */
	private String desDecode(String str) {
		Log.d("myasus", "<PhoneLogin><desDecode><In>");

		String orgString = null;
		try {
			orgString = des3Decode(str);
		} catch (Exception e) {
	         EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);

	            easyTracker.send(MapBuilder.createException(new StandardExceptionParser(parentActivity, null) // Context
	                        .getDescription(Thread.currentThread().getName(), e), false).build());
			Log.d("myasus", "<PhoneLogin><desDecode><Exception><Exception><"
					+ e.toString() + ">");
			e.printStackTrace();
		}

		Log.d("myasus", "<PhoneLogin><desDecode><Return>");
		return orgString;
	}

	/**
	 * These are thin static wrappers over Des3; unlike desEncode and desDecode, they let
	 * exceptions propagate to the caller.
	 */
	public static String des3Encode(String orgString) throws Exception {
		Log.d("myasus", "<PhoneLogin><des3Encode><In>");

		String desString = Des3.encode(orgString);

		Log.d("myasus", "<PhoneLogin><des3Encode><Out>");
		return desString;
	}

	public static String des3Decode(String desString) throws Exception {
		Log.d("myasus", "<PhoneLogin><des3Decode><In>");

		String orgString = Des3.decode(desString);

		Log.d("myasus", "<PhoneLogin><des3Decode><Out>");
		return orgString;
	}

	// find Viewid
	private void findview() {
		// Views are looked up in MyGlobalVars.mMain rather than mContext, so the login layout must
		// already be part of that activity's content.
		Log.d("myasus", "<PhoneLogin><findview><In>");

		loginAccount = (EditText) act.findViewById(R.id.laccount);
		loginPwd = (EditText) act.findViewById(R.id.lpwd);
		check = (Button) act.findViewById(R.id.check);
		forgewPwd = (Button) act.findViewById(R.id.forgetpwd);
		register = (Button) act.findViewById(R.id.register);
		rememberCheckbox = (CheckBox) act.findViewById(R.id.rememberCheckbox);
		fb = (Button) act.findViewById(R.id.fb);
		google = (Button) act.findViewById(R.id.google_plus);
		account_manager = (Button) act.findViewById(R.id.asus_account);

		// The account-manager button is visible only when the main activity reports hasACM.
		if(MyGlobalVars.mMain.hasACM){
			account_manager.setVisibility(View.VISIBLE);
		}else{
			account_manager.setVisibility(View.GONE);
		}

		Log.d("myasus", "<PhoneLogin><findview><Out>");
	}

	// all register listener
	private void Listener() {
		Log.d("myasus", "<PhoneLogin><Listener><In>");

		// The pressed drawable is shown on DOWN and the normal one on CANCEL or UP. Authorization
		// starts only on UP. Returning true consumes every event, so the view's own click handling
		// never runs.
		fb.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					fb.setBackground(mContext.getResources().getDrawable(
							R.drawable.facebook_p));
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					fb.setBackground(mContext.getResources().getDrawable(
							R.drawable.facebook_n));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					fb.setBackground(mContext.getResources().getDrawable(
							R.drawable.facebook_n));
					FBAuthorize();
				}
				return true;
			}
		});

		google.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					google.setBackground(mContext.getResources().getDrawable(
							R.drawable.google_p));
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					google.setBackground(mContext.getResources().getDrawable(
							R.drawable.google_n));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					google.setBackground(mContext.getResources().getDrawable(
							R.drawable.google_n));

					// The first Google account on the device is used, and its name serves as both
					// email and id for an openID login of type 0.
					Account[] Googleaccounts = AccountManager.get(mContext)
							.getAccountsByType("com.google");
					if (Googleaccounts.length > 0) {
						Account google_acc = Googleaccounts[0];
						openid_info = new HashMap<String, String>();
						openid_info.put("email", google_acc.name);
						openid_info.put("id", google_acc.name);
						OpenIdLogin(0, openid_info);
					} else {
						// With no device account, the OAuth web page opens with request code 7788.
						// The result goes to MyGlobalVars.mMain's activity result handling, not to
						// this class.
						String AccountURL ="https://accounts.google.com/o/oauth2/auth?scope=email%20profile&redirect_uri="+MyGlobalVars.google_redirect_uri+"&response_type=code&client_id="+MyGlobalVars.google_client_id;
						Intent intent = new Intent(MyGlobalVars.mMain,PadGoogleOAuthWeb.class);
						intent.setData(Uri.parse(AccountURL));
						MyGlobalVars.mMain.startActivityForResult(intent,7788);
					}
				}
				return true;
			}
		});
		
		account_manager.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//asus account
				Log.d("JSP","ACCOUNT MANAGER");
				// The press is delegated to the main activity's helper; this listener starts no
				// runnable itself.
				MyGlobalVars.mMain.mAsusAccountHelper.login();
			}
		});		
		// Keeps rememberStatus in step with the checkbox; the value takes effect only when rLogin
		// next runs.
		rememberCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (rememberCheckbox.isChecked()) {
							rememberStatus = true;
							Log.d("ysc", "rememeber is checked");
						} else {
							rememberStatus = false;
							Log.d("ysc", "rememeber is cancel");
						}

					}
				});

		// Returning false lets every key, including back, fall through to the dialog's default
		// handling; the listener only logs.
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				Log.d("selderio", "keyCode = " + keyCode);
				Log.d("selderio", "KeyEvent = " + event);
				return false;
			}
		});

		// Offline, login() is never reached, so this click gives no alert; login() itself repeats
		// the connectivity check.
		login = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkInternet.checkInternetConnection()) {
					login();
				}
			}
		};

		// This is the retry button of the timeout dialog. It replays the path recorded in
		// currentLogin, and rLogin or a null value falls through to password login.
		loginClk = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("myasus", "<PhoneLogin><loginClk><In>");

				if (currentLogin == openLogin) {
					openlogin();
				} else if (currentLogin == AsusLogin) {
					aaclogin();
				} else {
					login();
				}

				Log.d("myasus", "<PhoneLogin><loginClk><Out>");
			}
		};
		// Cancel on the timeout dialog closes the login view instead of retrying.
		cencelAlertClk = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyGlobalVars.mMain.closeLog();
			}
		};

		// Shows a confirmation dialog first; only its positive button runs forgetCheck.
		forget = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(mContext).setMessage(R.string.forget_qs)
						.setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.check, forgetCheck).show();
			}
		};
		// The reset page opens only when the account field holds an email address. addLinks works
		// on the field's own Editable, so it may leave link spans in it.
		forgetCheck = new DialogInterface.OnClickListener() {
			private HashMap<String, String> forgetHash;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (Linkify.addLinks(loginAccount.getText(),
						Linkify.EMAIL_ADDRESSES)) {

					AlertDialog.Builder msgBox1 = new AlertDialog.Builder(
							mContext);

					if (loginAccount.getText().toString().equals("")
							|| loginAccount.getText().toString() == null) {
						msgBox1.setMessage(R.string.forget_account_null)
								.setPositiveButton(R.string.check, null).show();
					} else {
						try {
							// The forgot-password URL comes from the Api and opens through a VIEW
							// intent. Any exception, such as no app to handle the intent, is
							// reported to analytics.
							String forgotUrl = MyGlobalVars.Api
									.getForgetPWDURL();
							Uri uri = Uri.parse(forgotUrl);
							Intent intent = new Intent("android.intent.action.VIEW",uri);
							mContext.startActivity(intent);

						} catch (Exception e) {
				            EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);

				            easyTracker.send(MapBuilder.createException(new StandardExceptionParser(parentActivity, null) // Context
				                        .getDescription(Thread.currentThread().getName(), e), false).build());
							e.printStackTrace();
							Log.d("QS2", "forgetCheck = " + e.toString());
						}
					}
				} else {
					new AlertDialog.Builder(mContext)
							.setMessage(R.string.forget_error)
							.setPositiveButton(R.string.check, null).show();
				}

			}
		};
		// Registration is delegated to the main activity, and only when a connection is available.
		registerListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInternet.checkInternetConnection()) {
					MyGlobalVars.mMain.register();
					Log.d("selderio", "dddd");
				}
			}
		};
	}

	/**
	 * An entry point for Google info gathered elsewhere; it uses type 0, like the device-account
	 * path.
	 */
	public void GOOGLE_updateInfo(HashMap<String, String> info) {
		OpenIdLogin(0, info);
	}

	/**
	 * Facebook info uses type 1, matching getProfileInformation.
	 */
	public void FB_updateInfo(HashMap<String, String> info) {
		OpenIdLogin(1, info);
	}

	/**
	 * FORCE_DIALOG_AUTH requests the dialog-based login. Errors and cancellation are only logged,
	 * so the user sees nothing and the button can simply be pressed again.
	 */
	private void FBAuthorize() {
		Log.d("myasus", "<PhoneRegisterFrag3><FBAuthorize><In>");
		facebook.authorize(MyGlobalVars.mMain, new String[] { "email",
				"publish_stream", "read_stream" }, Facebook.FORCE_DIALOG_AUTH,
				new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						Log.d("JSP", "ON FACEBOOK ON COMPLETE");
						getProfileInformation();
					}

					@Override
					public void onFacebookError(FacebookError e) {
						Log.d("JSP", "ON FACEBOOK ERROR = " + e.toString());
					}

					@Override
					public void onError(DialogError e) {
						Log.d("JSP", "ON  ERROR = " + e.toString());
					}

					@Override
					public void onCancel() {
						Log.d("JSP", "ON cancel ");
					}
				});

		Log.d("myasus", "<PhoneRegisterFrag3><FBAuthorize><Out>");
	}

	public void getProfileInformation() {
		// The "me" request runs asynchronously, and its listener is called off the UI thread. The
		// four failure callbacks are empty, so those failures end silently with no login.
		mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				String json = response;
				try {
					JSONObject profile = new JSONObject(json);
					
					// getting id and email of the user
					open_id = profile.getString("id");
					// getString throws JSONException when the key is missing, for example when no
					// email comes back. The catch then reports it, and no login starts.
					final String email = profile.getString("email");

					// The switch to the UI thread happens before openid_info is replaced and
					// OpenIdLogin is called, because that call shows the dialog and reads views.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							openid_info = new HashMap<String, String>();
							openid_info.put("email", email);
							openid_info.put("id", open_id);
							OpenIdLogin(1, openid_info);
							Log.d("JSP", "FACEBOOK INFO = "
									+ openid_info.toString());
						}
					});
					
					
				} catch (JSONException e) {
			         EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);

			            easyTracker.send(MapBuilder.createException(new StandardExceptionParser(parentActivity, null) // Context
			                        .getDescription(Thread.currentThread().getName(), e), false).build());
					e.printStackTrace();
				}
			}

			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
		});
	}

	/**
	 * Attaches the three click listeners built in Listener; it must be called after construction,
	 * and it returns true.
	 */
	public boolean register() {
		Log.d("myasus", "<PhoneLogin><register><In>");

		check.setOnClickListener(login);
		forgewPwd.setOnClickListener(forget);
		register.setOnClickListener(registerListener);

		Log.d("myasus", "<PhoneLogin><register><Out>");
		return true;
	}

	// call handler to run title "logining"
	private void aaclogin() {
		// Shared shape of aaclogin, openlogin and login: when online, show the dialog, record the
		// path, and post its runnable to the worker. When offline, dismiss the dialog and cancel
		// any timer left by an earlier attempt, then alert.
		Log.d("myasus", "<PhoneLogin><login><In>");
		if (checkInternet.checkInternetConnection()) {
			loadingDialog.show();
			currentLogin = AsusLogin;
			mhandler.post(AsusLogin);

		} else {
			loadingDialog.dismiss();
			ConnectTimerCancel();
			new AlertDialog.Builder(mContext)
					.setMessage(R.string.check_connection)
					.setPositiveButton(R.string.check, null).show();
		}
		Log.d("myasus", "<PhoneLogin><login><Out>");
	}

	// call handler to run title "logining"
	private void openlogin() {
		// The openID path: openLogin reads openid_info and openID_login_type, which the caller
		// must set first.
		Log.d("myasus", "<PhoneLogin><login><In>");
		if (checkInternet.checkInternetConnection()) {
			loadingDialog.show();
			currentLogin = openLogin;
			mhandler.post(openLogin);

		} else {
			loadingDialog.dismiss();
			ConnectTimerCancel();
			new AlertDialog.Builder(mContext)
					.setMessage(R.string.check_connection)
					.setPositiveButton(R.string.check, null).show();
		}
		Log.d("myasus", "<PhoneLogin><login><Out>");
	}

	// call handler to run title "logining"
	private void login() {
		// The password path; the account and password are read from the fields later, on the
		// worker thread.
		Log.d("myasus", "<PhoneLogin><login><In>");
		if (checkInternet.checkInternetConnection()) {
			loadingDialog.show();
			currentLogin = rLogin;
			mhandler.post(rLogin);

		} else {
			// The dismiss and cancel clear any state left from a previous attempt that is still
			// showing; ConnectTimerCancel does nothing when no timer runs.
			loadingDialog.dismiss();
			ConnectTimerCancel();
			new AlertDialog.Builder(mContext)
					.setMessage(R.string.check_connection)
					.setPositiveButton(R.string.check, null).show();
		}
		Log.d("myasus", "<PhoneLogin><login><Out>");
	}

	// runnable: subThread to login
	{

		// Runs on the worker thread. The remember choice is stored before the network call, so it
		// persists even when login fails. ResultCode "1" means success. When no ResultCode comes
		// back, neither branch runs, and the dialog and timer stay up until the timeout dialog
		// appears.
		rLogin = new Runnable() {

			public void run() {
				Log.d("myasus", "<PhoneLogin><rLogin><In>");

				String _des3Str;
				// A checked box saves the account with the Des3-encoded password; an unchecked box
				// overwrites the saved pair with empty strings.
				if (rememberStatus) {
					// save account and pass
					_des3Str = desEncode(loginPwd.getText().toString());
					savaUserAccount(loginAccount.getText().toString(), _des3Str);

				} else {
					savaUserAccount("", "");
				}

				// Account and password are captured as finals so that the UI-thread runnable below
				// uses the exact values that were sent.
				final String account = loginAccount.getText().toString();
				final String pwd = loginPwd.getText().toString();
				MyGlobalVars.connectionAPI(mContext);
				HashMap<String, String> ssoHashMap = new HashMap<String, String>();
				try {
					// The timer starts before the blocking calls, so a request that hangs still
					// ends in the timeout dialog after about 32 seconds.
					RunConnectTimer();
					ssoHashMap = MyGlobalVars.Api.ssologin("w000000011",
							account, pwd);
					// The message categories are fetched whatever the login result is.
					MyGlobalVars.Api.getMessageCategory();
					// A non-"1" code takes the error branch, and a missing key skips both
					// branches.
					if (ssoHashMap.containsKey("ResultCode")) {
						if (ssoHashMap.get("ResultCode").equals("1")) {
							userticket = ssoHashMap.get("ticket");
							uercusId = ssoHashMap.get("cus_id");
							// This fetch runs on the worker before the success runnable is posted,
							// so it has finished by the time loginPass runs on the UI thread.
							MyGlobalVars.Api.GetUserDataByTicketURL(
									"sso0000004", userticket);
							UIthread.post(new Runnable() {
								public void run() {

									loginPass(userticket, uercusId, account,
											pwd);
									// Outside tab 1, a VoteActivity showing in the Home tab gets
									// its vote reset; otherwise, on tab 6, the live chat Lobby
									// fragment reloads its data if both exist.
									int cur_tab = MyGlobalVars.mMain.MainTabHost
											.getCurrentTab();
									if (cur_tab != 1) {
										if (isVoteAct(MyGlobalVars.tabphoneHome
												.getLocalActivityManager()
												.getCurrentActivity()
												.toString())) {
											VoteActivity voteAct = (VoteActivity) MyGlobalVars.tabphoneHome
													.getLocalActivityManager()
													.getCurrentActivity();
											voteAct.resetVote();
										} else {
											if (MyGlobalVars.mMain.MainTabHost
													.getCurrentTab() == 6) {
												LiveChatActivity LCA = (LiveChatActivity) MyGlobalVars.tabPhoneLiveChat
														.getLocalActivityManager()
														.getActivity(
																LiveChatActivity.class
																		.toString());
												if (LCA != null) {
													Lobby lobby = (Lobby) LCA
															.getFragmentManager()
															.findFragmentByTag(
																	"Lobby");
													if (lobby != null) {
														lobby.loadapi();
													}
												}

											}
										}
									}

									// The timer is cancelled before the dialog, so no timeout tick
									// can show the retry dialog after success.
									ConnectTimerCancel();
									loadingDialog.cancel();// login complete
															// dismiss
									MyGlobalVars.checkLogin = true;
									saveUserLoginState(MyGlobalVars.checkLogin);
									MyGlobalVars.mMain.closeLog();

									Log.d("myasus",
											"<PhoneLogin><rLogin><Out>");
								}
							});
							// These are set on the worker right after posting, so they may change
							// before the UI runnable runs. Setting checkLogin here already
							// suppresses a timeout dialog that is pending.
							MyGlobalVars.account = account;
							MyGlobalVars.pwd = pwd;
							MyGlobalVars.checkLogin = true;
						} else {
							// The error alert is skipped when a session from an earlier login is
							// still marked as logged in.
							loadingDialog.dismiss();
							ConnectTimerCancel();
							if (!MyGlobalVars.checkLogin) {
								new AlertDialog.Builder(mContext)
										.setMessage(R.string.login_error)
										.setPositiveButton(R.string.check, null)
										.show();
							}
						}
					}

				} catch (Exception e) {
			         // Any exception, including one thrown inside the Api calls, is reported to
			         // analytics. The dialog and timer are then cleared, and an API error alert
			         // shows unless already logged in.
			         EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);

			            easyTracker.send(MapBuilder.createException(new StandardExceptionParser(parentActivity, null) // Context
			                        .getDescription(Thread.currentThread().getName(), e), false).build());

					Log.d("myasus", "<PhoneLogin><rLogin><Exception><Exception><"
							+ e.toString() + ">");
					loadingDialog.dismiss();
					ConnectTimerCancel();
					if (!MyGlobalVars.checkLogin) {
						new AlertDialog.Builder(MyGlobalVars.mMain)
								.setMessage(R.string.login_api_error)
								.setPositiveButton(R.string.check, null)
								.show();
					}
				}
			}
		};
	}
	{

		// Like rLogin, but it logs in with openid_info and the stored type and stores no
		// credentials. On success, tab 5 is replaced by tab 0 before the other refresh rules
		// apply. ResultCode "2" sends the user to registration.
		openLogin = new Runnable() {

			public void run() {
				Log.d("myasus", "<PhoneLogin><rLogin><In>");

				MyGlobalVars.connectionAPI(mContext);
				HashMap<String, String> ssoHashMap = new HashMap<String, String>();
				try {
					RunConnectTimer();
					// The password is empty for this path, and MyGlobalVars.account becomes the
					// "email" entry of openid_info.
					ssoHashMap = MyGlobalVars.Api.openID_ssologin(openid_info,
							openID_login_type);
					MyGlobalVars.Api.getMessageCategory();
					if (ssoHashMap.containsKey("ResultCode")) {
						if (ssoHashMap.get("ResultCode").equals("1")) {
							userticket = ssoHashMap.get("ticket");
							uercusId = ssoHashMap.get("cus_id");
							MyGlobalVars.Api.GetUserDataByTicketURL(
									"sso0000004", userticket);
							UIthread.post(new Runnable() {
								public void run() {

									loginPass(userticket, uercusId,
											openid_info.get("email"), "");
									int cur_tab = MyGlobalVars.mMain.MainTabHost
											.getCurrentTab();
									if (cur_tab != 1) {
										if (MyGlobalVars.mMain.MainTabHost
												.getCurrentTab() == 5) {
											MyGlobalVars.mMain.MainTabHost
													.setCurrentTab(0);
										} else {
											if (isVoteAct(MyGlobalVars.tabphoneHome
													.getLocalActivityManager()
													.getCurrentActivity()
													.toString())) {
												VoteActivity voteAct = (VoteActivity) MyGlobalVars.tabphoneHome
														.getLocalActivityManager()
														.getCurrentActivity();
												voteAct.resetVote();
											} else {
												if (MyGlobalVars.mMain.MainTabHost
														.getCurrentTab() == 6) {
													LiveChatActivity LCA = (LiveChatActivity) MyGlobalVars.tabPhoneLiveChat
															.getLocalActivityManager()
															.getActivity(
																	LiveChatActivity.class
																			.toString());
													if (LCA != null) {
														Lobby lobby = (Lobby) LCA
																.getFragmentManager()
																.findFragmentByTag(
																		"Lobby");
														if (lobby != null) {
															lobby.loadapi();
														}
													}
												}
											}
										}
									}
									ConnectTimerCancel();
									loadingDialog.cancel();// login complete
															// dismiss
									MyGlobalVars.checkLogin = true;
									saveUserLoginState(MyGlobalVars.checkLogin);
									MyGlobalVars.mMain.closeLog();

									Log.d("myasus",
											"<PhoneLogin><rLogin><Out>");
								}
							});
							MyGlobalVars.account = openid_info.get("email");
							MyGlobalVars.pwd = "";
							MyGlobalVars.checkLogin = true;
						} else if (ssoHashMap.get("ResultCode").equals("2")) {
							loadingDialog.dismiss();
							ConnectTimerCancel();
							UIthread.post(new Runnable() {
								public void run() {
									MyGlobalVars.mMain.closeLog();
									handler.postDelayed(changeToRegister, 400);
								}
							});

						} else {
							loadingDialog.dismiss();
							ConnectTimerCancel();
							if (!MyGlobalVars.checkLogin) {
								new AlertDialog.Builder(mContext)
										.setMessage(R.string.login_error)
										.setPositiveButton(R.string.check, null)
										.show();
							}
						}
					}

				} catch (Exception e) {
			         EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);

			            easyTracker.send(MapBuilder.createException(new StandardExceptionParser(parentActivity, null) // Context
			                        .getDescription(Thread.currentThread().getName(), e), false).build());

					Log.d("myasus", "<PhoneLogin><rLogin><Exception><Exception><"
							+ e.toString() + ">");
					loadingDialog.dismiss();
					ConnectTimerCancel();
					if (!MyGlobalVars.checkLogin) {
						new AlertDialog.Builder(MyGlobalVars.mMain)
								.setMessage(R.string.login_api_error)
								.setPositiveButton(R.string.check, null)
								.show();
					}
				}
			}
		};
	}
	{

		// No login request is made here: the ticket, customer id and account come from
		// AccountManagerLogin. Because no ResultCode is checked, only an exception counts as
		// failure.
		AsusLogin = new Runnable() {

			public void run() {
				Log.d("myasus", "<PhoneLogin><rLogin><In>");

				MyGlobalVars.connectionAPI(mContext);
				try {
					RunConnectTimer();
					// The stored ticket is used directly to load the user data that loginPass
					// later reads.
					MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004",
							userticket);
					MyGlobalVars.Api.getMessageCategory();

					UIthread.post(new Runnable() {
						public void run() {

							loginPass(userticket, uercusId, userAccount, "");
							int cur_tab = MyGlobalVars.mMain.MainTabHost
									.getCurrentTab();
							if (cur_tab != 1) {
								if (MyGlobalVars.mMain.MainTabHost
										.getCurrentTab() == 5) {
									MyGlobalVars.mMain.MainTabHost
											.setCurrentTab(0);
								} else {
									if (isVoteAct(MyGlobalVars.tabphoneHome
											.getLocalActivityManager()
											.getCurrentActivity().toString())) {
										VoteActivity voteAct = (VoteActivity) MyGlobalVars.tabphoneHome
												.getLocalActivityManager()
												.getCurrentActivity();
										voteAct.resetVote();
									} else {
										if (MyGlobalVars.mMain.MainTabHost
												.getCurrentTab() == 6) {
											LiveChatActivity LCA = (LiveChatActivity) MyGlobalVars.tabPhoneLiveChat
													.getLocalActivityManager()
													.getActivity(
															LiveChatActivity.class
																	.toString());
											if (LCA != null) {
												Lobby lobby = (Lobby) LCA
														.getFragmentManager()
														.findFragmentByTag(
																"Lobby");
												if (lobby != null) {
													lobby.loadapi();
												}
											}
										}
									}
								}
							}
							ConnectTimerCancel();
							loadingDialog.cancel();// login complete
													// dismiss
							MyGlobalVars.checkLogin = true;
							saveUserLoginState(MyGlobalVars.checkLogin);
							MyGlobalVars.mMain.closeLog();
							Log.d("myasus", "<PhoneLogin><rLogin><Out>");
						}
					});
					// The password is empty for ticket logins, as in openLogin.
					MyGlobalVars.account = userAccount;
					MyGlobalVars.pwd = "";
					MyGlobalVars.checkLogin = true;

				} catch (Exception e) {
			         EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);

			            easyTracker.send(MapBuilder.createException(new StandardExceptionParser(parentActivity, null) // Context
			                        .getDescription(Thread.currentThread().getName(), e), false).build());

					Log.d("myasus", "<PhoneLogin><rLogin><Exception><Exception><"
							+ e.toString() + ">");
					loadingDialog.dismiss();
					// On failure, the helper is asked to refresh its auth token before the error
					// alert is shown.
					MyGlobalVars.mMain.mAsusAccountHelper.refreshAuthToken();
					ConnectTimerCancel();
					if (!MyGlobalVars.checkLogin) {
						new AlertDialog.Builder(MyGlobalVars.mMain)
								.setMessage(R.string.login_api_error)
								.setPositiveButton(R.string.check, null)
								.show();
					}
				}
			}
		};
	}
	{
		// Requires the register tab to hold a PhoneRegister activity whose fragment tagged
		// "regist_page1" is a PhoneRegisterFrag3. Otherwise the cast or call throws on the UI
		// thread.
		changeToRegister = new Runnable() {
			@Override
			public void run() {
				Log.d("myasus", "<PhoneLogin><changeToRegister><In>");

				MyGlobalVars.mMain.MainTabHost.setCurrentTab(5);
				PhoneRegister PR = ((PhoneRegister) MyGlobalVars.tabphoneRegister
						.getLocalActivityManager().getActivity(
								PhoneRegister.class.toString()));
				// The fragment receives the same type and info that failed openID login, so the
				// register page can use them.
				PhoneRegisterFrag3 prf3 = (PhoneRegisterFrag3) PR
						.getFragmentManager().findFragmentByTag("regist_page1");
				prf3.updateInfo(openID_login_type, openid_info);

				Log.d("myasus", "<PhoneLogin><changeToRegister><Out>");
			}
		};
	}

	private Boolean isVoteAct(String curAct) {
		Log.d("myasus", "<PhoneLogin><isVoteAct><In>");
		// Relies on the default Object.toString form "class@hash". For example,
		// ".../VoteActivity@1f" splits into the class name and "1f", and the first part matches. A
		// subclass or an overridden toString gives false.
		String[] tmpStr = curAct.split("@");
		Boolean b;
		if (tmpStr[0].equals("com.teltario.ia.asusapp.Phone.Home.Vote.VoteActivity")) {
			Log.d("myasus", "<PhoneLogin><isVoteAct><Return>");
			b = true;
		} else {
			Log.d("myasus", "<PhoneLogin><isVoteAct><Return False>");
			b = false;
		}
		return b;
	}

	public void loginPass(String ticket, String cus_id, String account,
			String pwd) {
		Log.d("myasus", "<PhoneLogin><loginPass><In>");
		// The cus id update with the GCM registration id runs on its own thread, so the network
		// call stays off the UI thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				ServerUtilities.updateCusId(mContext, GCMRegistrar
						.getRegistrationId(MyGlobalVars.mMain));
			}
		};
		thread.start();
		// The Home activity is found by its class string id and must exist, or the refreshDrawer
		// call throws.
		HomeMainActivity hma = ((HomeMainActivity) MyGlobalVars.tabphoneHome
				.getLocalActivityManager().getActivity(
						HomeMainActivity.class.toString()));
		hma.refreshDrawer();
		MyGlobalVars.loginData.put("Cus_id", cus_id);
		MyGlobalVars.loginData.put("Ticket", ticket);
		MyGlobalVars.loginData.put("Password", pwd);
		// The display name is chosen in order: NickName, then FirstName, then LoginID up to '@'.
		// loginData must hold both name keys, or equals is called on null.
		if (!MyGlobalVars.loginData.get("NickName").equals("")) {
			userName = MyGlobalVars.loginData.get("NickName");
		} else {
			if (!MyGlobalVars.loginData.get("FirstName").equals("")) {
				userName = MyGlobalVars.loginData.get("FirstName");
			} else {
				// When both names are empty, LoginID must contain '@'. For example, "abc@def"
				// gives "abc", while a LoginID without '@' makes substring(0, -1) throw.
				int index = MyGlobalVars.loginData.get("LoginID")
						.toString().indexOf("@");
				userName = MyGlobalVars.loginData.get("LoginID").substring(0,
						index);
			}
		}
		MyGlobalVars.userName = userName;
		// Unlike userName, the subtitle never uses FirstName; it falls back straight to LoginID.
		if (!MyGlobalVars.loginData.get("NickName").equals("")) {
			MyGlobalVars.mMain.actionBar
					.setSubtitle(MyGlobalVars.loginData.get("NickName"));
		} else {
			MyGlobalVars.mMain.actionBar
					.setSubtitle(MyGlobalVars.loginData.get("LoginID"));
		}

		Log.d("myasus", "<PhoneLogin><loginPass><Out>");

	}

	/**
	 * The flag guards the cancel, so it is harmless to call repeatedly or before any timer exists.
	 */
	private void ConnectTimerCancel() {
		Log.d("myasus", "<PhoneLogin><ConnectTimerCancel><In>");
		if (ConnectTimerFlag) {
			ConnectTimerFlag = false;
			ConnectTimer.cancel();
		}
		Log.d("myasus", "<PhoneLogin><ConnectTimerCancel><Out>");
	}

	/**
	 * A running timer is never restarted, so a second login path posted during an attempt keeps
	 * the first countdown.
	 */
	private void RunConnectTimer() {
		Log.d("myasus", "<PhoneLogin><RunConnectTimer><In>");
		if (!ConnectTimerFlag) {
			ConnectTimerFlag = true;
			// The daemon Timer does not keep the process alive. Each new timerTask starts counting
			// at 0, with its first tick after one second and then one per second.
			ConnectTimer = new Timer(true);
			ConnectTimer.schedule(new timerTask(), 1000, 1000);
		}
		Log.d("myasus", "<PhoneLogin><RunConnectTimer><Out>");
	}

	private void showDialog() {
		// Everything runs on the UI thread, because the caller is the timer thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ConnectTimerCancel();
				// Only runnables still queued are removed; a runnable already running on the
				// worker keeps going and may still succeed.
				mhandler.removeCallbacks(rLogin);
				mhandler.removeCallbacks(openLogin);
				mhandler.removeCallbacks(AsusLogin);
				if (!MyGlobalVars.checkLogin) {
					new AlertDialog.Builder(mContext)
							.setMessage(R.string.login_timeOut)
							.setNegativeButton(R.string.cancel,
									cencelAlertClk)
							.setPositiveButton(R.string.check, loginClk).show();
				}
			}
		});
	}

	// ticks once per second; after more than 30 ticks the login is treated as timed out
	public class timerTask extends TimerTask {
		/**
		 * Counts ticks. A tick at second k sees k-1, so the first tick where loginMin > 30 holds
		 * comes at about 32 seconds.
		 */
		private int loginMin = 0;

		public void run() {
			Log.d("myasus", "<PhoneLogin><timerTask><In>");

			// Every tick after the limit keeps dismissing the dialog, until showDialog cancels the
			// timer on the UI thread.
			if (loginMin > 30) {
				// The dismissal is posted to the UI thread, because TimerTask.run executes on the
				// timer's own thread.
				PhoneLogin.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
					}
				});
				// After ConnectTimerCancel clears the flag, no more retry dialogs are requested,
				// even if ticks are still in flight.
				if (ConnectTimerFlag) {
					LogTool.printLog("selderio", "loginMin > 30");
					showDialog();
				}
			}
			loginMin++;

			Log.d("myasus", "<PhoneLogin><timerTask><Out>");
		}
	}
	
    /**
     * Subclasses the account helper to receive token request bundles; the command and token it
     * finds are only logged or displayed.
     */
    class MyAsusAccountHelper extends AsusAccountHelper {

        public MyAsusAccountHelper(Context context) {
        super(context);
	}

		/**
		 * Any bundle is accepted. The command checks take no action, and an empty bundle still
		 * reaches the toast.
		 */
		@Override
		protected void HandleTokenRequest(Bundle bnd) {
			String command = bnd.getString("TOKEN_ACTION_COMMAND");
	    	if("token_action_get".equals(command)){    		
	    		//service收到 get command 後解析 並判斷是否回應 
	    	}else if("token_action_is_login".equals(command)){
	    		//service收到 is login command  
	    	}
	    	
	    	bnd.getString("accountType");
	    	bnd.getString("authAccount");
	    	bnd.getString("authtoken");
	    	bnd.getString("authenticator_types");
	    	
	    	if(bnd.containsKey("authtoken")){//取得 security token
	    		Log.d("JSP", "authtoken received");
	    		// The token is split on "@@", and only each part's index is logged, never its
	    		// content.
	    		String[] split = (bnd.getString("authtoken")).toString().split("@@");
	    		for(int i=0; i<split.length;i++){
	    			Log.d("JSP", "authtoken part " + i);
	    		}
	    	}
	    	
	    	// The toast uses mContext from the enclosing PhoneLogin and shows the bundle's full
	    	// text.
	    	Toast.makeText(mContext, "Received from service: " + bnd.toString(), Toast.LENGTH_SHORT).show();
			
		}

    }	
}
