/*
 * Runs the sign-in flow. It builds an email and password dialog and also offers sign-in through a
 * device Google account, Facebook, or mAsusAccountHelper. Each login call runs on a background
 * HandlerThread. Two runnables do the network work: rLogin handles password and OpenID logins, and
 * addLoginAPI handles an already issued ticket. On success they store the customer id, ticket and
 * login type in MyGlobalVars.loginData, save it, and post loginPass and a lobby fragment swap back
 * to the thread that built this object. A one-second repeating timer runs while a call is in
 * flight; if it is not cancelled in time, it shows a timeout dialog whose retry button restarts
 * the worker thread and repeats the last login. Because the runnables read login_account,
 * login_pwd, openid_info, registerType and openID_login_type only when they run, callers set these
 * fields before posting.
 */
package com.teltario.ia.asusapp.Login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Register.RegisterActivity;
import com.teltario.ia.asusapp.Register.RegisterFrag;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.MainTabActivity;
import com.teltario.ia.asusapp.home.HomeMainActivity;
import com.teltario.ia.asusapp.home.LiveChat.LoggedLobbyFrag;
import com.teltario.ia.asusapp.home.LiveChat.Pad_Lobby;
import com.teltario.ia.asusapp.notify.NotifyClass;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryPage1Fragment;
import com.teltario.ia.asusapp.support.SupportInquiry.SupportInquiryActivity;
import com.selderio.http.CheckInternet;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.teltario.ia.asusapp.CountryUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * The Class LoginClass
 * 處理登入註冊的 AlertDialog等
 */
public class LoginClass extends MainTabActivity {

	/**
	 * Bound to the Looper of the thread that constructs this object. Runnables on the worker
	 * thread post their UI updates through it.
	 */
	private Handler UIthread = new Handler();

	/** The loading dialog. */
	private LoadingProgressDialog loadingDialog;

	/**
	 * Context used to build every dialog. Error and timeout dialogs are shown only when this
	 * equals MyGlobalVars.mMain.
	 */
	private Context mContext;
	private CheckInternet checkInternet;
	/**
	 * The sign-in dialog. findview replaces it with a new instance on each call, so any older
	 * reference points at a discarded dialog.
	 */
	private AlertDialog alertlogin;

	private EditText loginAccount;
	private EditText loginPwd;
	private Button forgewPwd;
	private ImageButton loginGoogleAccountBtn;
	private ImageButton loginFacebookAccountBtn;
	private ImageButton loginACMaccountBtn;
	/**
	 * pdialog holds the most recent one-button message dialog and pndialog the two-button timeout
	 * dialog; dismiss() closes both if they are showing.
	 */
	private AlertDialog pdialog;
	private AlertDialog pndialog;

	/**
	 * Keys "email" and "id" are sent to openID_ssologin. On a successful OpenID login the same
	 * values are copied into loginData as openid_email and openid_id.
	 */
	private HashMap<String, String> openid_info;

	/**
	 * Input for addLoginAPI: a ticket and customer id that were already issued, plus the account
	 * name. A successful rLogin also overwrites the ticket and customer id.
	 */
	private String userticket, uercusId, userAccount;

	/**
	 * All network runnables are queued on this thread in the order they are posted.
	 * reLoginClkLinstener replaces both the thread and mhandler.
	 */
	private HandlerThread thread;
	private Handler mhandler;
	/**
	 * Login type stored as text under loginData "loginType": 1 for password, 2 for OpenID, 3 for
	 * ticket; the refresh methods write the same codes.
	 */
	private int nowLoginType = 0;

	/**
	 * Read by rLogin when it runs and by the timeout retry. The dialog's cancel button clears them
	 * to empty strings, so the next findview leaves the email field blank.
	 */
	private String login_account;
	private String login_pwd;
	
	private final String className = LoginClass.class.getSimpleName();
	
	/**
	 * Created fresh by RunConnectTimer each time; it is only valid while ConnectTimerFlag is true.
	 */
	private Timer ConnectTimer;
	
	private AccountManager accountManager;

	/**
	 * Instantiates a new login class.
	 * 
	 * @param context
	 *            the context
	 */
	public LoginClass(Context context) {
		// mContext, checkInternet, the worker thread and loadingDialog are all set before
		// loginPageInit, because findview inflates views with mContext.
		LogTool.FunctionInAndOut(className, "LoginClass", LogTool.InAndOut.In);
		mContext = context;
		checkInternet = new CheckInternet(context);
		thread = new HandlerThread("thread");
		thread.start();
		// Handler on the worker Looper, so posted runnables run one after another off the main
		// thread.
		mhandler = new Handler(thread.getLooper());
		loadingDialog = new LoadingProgressDialog(context);
		// Starts in password mode; rLogin takes the OpenID branch for any nonzero value.
		registerType = 0;
		// Builds the dialog now so that its fields and buttons exist; register() builds it again
		// before showing it.
		loginPageInit();
		LogTool.FunctionInAndOut(className, "LoginClass", LogTool.InAndOut.Out);
	}

	/* (non-Javadoc)
	 * @see com.teltario.ia.asusapp.UIComponent.MainTabActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "<onCreate>", LogTool.InAndOut.In);
		
		// Get tracker.
		MyGlobalVars appContext = (MyGlobalVars) getApplicationContext();
		// getTracker is called with the two-letter language code; its return value is not kept.
		appContext.getTracker(MyGlobalVars.Api.getLangTwo());
		
		LogTool.FunctionInAndOut(className, "<onCreate>", LogTool.InAndOut.Out);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);
		
		LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
	}
	
    @Override
    public void onStop() {
    	LogTool.FunctionInAndOut(className, "<onStop>", LogTool.InAndOut.In);
    	
    	LogTool.FunctionInAndOut(className, "<onStop>", LogTool.InAndOut.Out);
        super.onStop();
    }

	/**
	 * 初始化/找view/Listener
	 */
	public void loginPageInit() {
		
		LogTool.FunctionInAndOut(className, "loginPageInit", LogTool.InAndOut.In);
		
		// findview must run before setListener, since the listeners attach to the buttons that
		// findview looks up.
		findview();
		setListener();
		// Used later by loginOrRegisterFromGoogleAccount to list the Google accounts on the
		// device.
		accountManager = AccountManager.get(mContext);
		
		LogTool.FunctionInAndOut(className, "loginPageInit", LogTool.InAndOut.Out);
	}

	/**
	 * 以已取得的 ticket 登入
	 * 
	 * @param cusid
	 *            userCusid
	 * @param ticket
	 *            userTicket
	 */
	public void AccountManagerLogin(final String cusid, final String ticket,
			final String account) {
		LogTool.FunctionInAndOut(className, "AccountManagerLogin", LogTool.InAndOut.In);
		// Stored in fields rather than passed on, because addLoginAPI runs later on the worker
		// thread and reads them from there.
		userticket = ticket;
		uercusId = cusid;
		userAccount = account;
		aaclogin();
		LogTool.FunctionInAndOut(className, "AccountManagerLogin", LogTool.InAndOut.Out);
	}

	private void aaclogin() {
		LogTool.FunctionInAndOut(className, "login", LogTool.InAndOut.In);
		
		// currentLogin records addLoginAPI so that a timeout retry calls aaclogin again instead of
		// login.
		if (checkInternet.checkInternetConnectionShowToast()) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			currentLogin = addLoginAPI;
			mhandler.post(addLoginAPI);
		} else {
			// Offline path. Unlike login(), this shows the connection dialog without checking
			// checkLogin, the main activity's finishing state or mContext.
			loadingDialog.dismiss();
			ConnectTimerCancel();
			pdialog = new PDialog(mContext, R.string.check_connection, null)
					.create();
			pdialog.show();
		}
		
		LogTool.FunctionInAndOut(className, "login", LogTool.InAndOut.Out);
	}

	/**
	 * Regist_to_login.
	 * 
	 * @param acc
	 *            the acc
	 * @param pwd
	 *            the pwd
	 */
	public void regist_to_login(String acc, String pwd) {
		LogTool.FunctionInAndOut(className, "regist_to_login", LogTool.InAndOut.In);
		// No connectivity check and no currentLogin update here. rLogin reads registerType as it
		// stands, so this is a password login only when registerType is still 0.
		loadingDialog.show();
		login_account = acc;
		login_pwd = pwd;
		mhandler.post(rLogin);
		LogTool.FunctionInAndOut(className, "regist_to_login", LogTool.InAndOut.Out);
	}

	/*
	 * 找view
	 */
	private void findview() {
		LogTool.FunctionInAndOut(className, "findview", LogTool.InAndOut.In);
		
		// Each call inflates a new layout, so the EditText and button fields always point at the
		// newest dialog.
		View loginView = LayoutInflater.from(mContext).inflate(R.layout.login,
				null);

		AlertDialog.Builder loginDialogBuilder = new AlertDialog.Builder(
				mContext);

		loginDialogBuilder.setView(loginView);
		loginDialogBuilder.setTitle(mContext.getResources().getString(
				R.string.sign_in));
		loginDialogBuilder.setPositiveButton(mContext.getResources()
				.getString(R.string.sign_in), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Validates that both fields are non-empty before logging in. register() replaces
				// this listener after show() with a View listener, which keeps the dialog open
				// when validation fails.
				if (loginAccount.getText().toString().isEmpty()) {
					Toast.makeText(mContext, R.string.login_no_email,
							Toast.LENGTH_SHORT).show();
				} else if (loginPwd.getText().toString().isEmpty()) {
					Toast.makeText(mContext, R.string.login_no_pw,
							Toast.LENGTH_SHORT).show();
				} else {
					registerType = 0;
					login(loginAccount.getText().toString(), loginPwd.getText()
							.toString());
					alertlogin.cancel();
				}

			}
		});
		loginDialogBuilder.setNeutralButton(mContext.getResources().getString(
				R.string.register), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes even when tabHomeActivity is null; in that case no
				// registration screen opens.
				alertlogin.cancel();

				if (MyGlobalVars.tabHomeActivity != null) {
					final Intent intent = new Intent(MyGlobalVars.tabHomeActivity,
							RegisterActivity.class);
					MyGlobalVars.tabHomeActivity.startChildActivity(RegisterActivity.class.toString(), intent);
				} 
			}
		});
		loginDialogBuilder.setNegativeButton(mContext.getResources().getString(
				R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogTool.FunctionInAndOut(className, "findview><loginDialogBuilder.setNegativeButton", LogTool.InAndOut.In);
				
				login_account = "";
				login_pwd = "";
				
				LogTool.FunctionInAndOut(className, "findview><loginDialogBuilder.setNegativeButton", LogTool.InAndOut.Out);
			}

		});
		alertlogin = loginDialogBuilder.create();

		// Taps outside the dialog do not dismiss it; only its three buttons close it.
		alertlogin.setCanceledOnTouchOutside(false);
		RelativeLayout layout1 = (RelativeLayout) loginView
				.findViewById(R.id.text1_layout);
		RelativeLayout layout2 = (RelativeLayout) loginView
				.findViewById(R.id.btn_layout);
		// For the CountryUtility.CN language, both layouts text1_layout and btn_layout are hidden;
		// for every other language they are shown.
		if (MyGlobalVars.language == CountryUtility.CN) {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
		} else {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
		}
		loginAccount = (EditText) loginView.findViewById(R.id.mail);
		loginAccount.setHint(Html.fromHtml("<i>"
				+ loginView.getResources().getString(R.string.email_hint)
				+ "</i>"));
		loginPwd = (EditText) loginView.findViewById(R.id.password);
		// Prefills the email from login_account when it is non-empty; the password field is always
		// cleared.
		if (login_account != null && !login_account.isEmpty()) {
			loginAccount.setText(login_account);
		} else {
			loginAccount.setText("");
		}
		loginPwd.setText("");

		forgewPwd = (Button) loginView.findViewById(R.id.forgotPW);
		loginGoogleAccountBtn = (ImageButton) loginView.findViewById(R.id.googleButton);	
		loginFacebookAccountBtn = (ImageButton) loginView.findViewById(R.id.fbButton);
		loginACMaccountBtn = (ImageButton) loginView.findViewById(R.id.asus_account);
		//asus 帳號
		if(MyGlobalVars.mMain.hasACM){
			loginACMaccountBtn.setVisibility(View.VISIBLE);
		} else {
			loginACMaccountBtn.setVisibility(View.GONE);
		}
		
		LogTool.FunctionInAndOut(className, "findview", LogTool.InAndOut.Out);
	}

	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.In);
		
		forgewPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Linkify.addLinks returns true only when it finds at least one email address in
				// the field, and it also adds link spans to that text. Without a match, the
				// forget_error dialog is shown instead of the reset page.
				if (Linkify.addLinks(loginAccount.getText(),
						Linkify.EMAIL_ADDRESSES)) {
					if ((loginAccount.getText().toString().length() != 0)
							&& (loginAccount.getText().toString() != null)) {
						try {
							// Opens the reset URL from the Api with ACTION_VIEW. If no app can
							// handle it, ActivityNotFoundException is logged and nothing else
							// happens.
							Uri uri = Uri.parse(MyGlobalVars.Api.getForgetPWDURL());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							mContext.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							LogTool.Message(Log.DEBUG, "myasus",
									"<LoginClass><Listener><forgetCheck><OnClickListener><onClick><Exception><"
											+ e.toString() + "><"
											+ e.getMessage() + ">");
						}

					} else {
						pdialog = new PDialog(mContext,
								R.string.forget_account_null, null).create();
						pdialog.show();
					}

				} else {
					pdialog = new PDialog(mContext, R.string.forget_error, null)
							.create();
					pdialog.show();
				}

			}
		});

		loginGoogleAccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginOrRegisterFromGoogleAccount();
			}
		});

		loginFacebookAccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Switches to Facebook mode before the session opens, so the later rLogin takes
				// the OpenID branch.
				registerType = 2;
				if (alertlogin != null) {
					if (alertlogin.isShowing()) {
						alertlogin.cancel();
					}
				}
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}

				// FacebookLogin runs on its own plain thread rather than on mhandler, so it is not
				// queued behind other login calls.
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {
						FacebookLogin();
					}
				});
				th.start();
			}
		});
		
		loginACMaccountBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// If the helper is already logged in, this shows the spinner and refreshes the
				// token; otherwise it starts the helper's own login. Either way the sign-in dialog
				// is closed below.
				if (MyGlobalVars.mMain.mAsusAccountHelper.isLogin()) {
					loadingDialog.show();
					MyGlobalVars.mMain.mAsusAccountHelper.refreshAuthToken();
				} else {
					MyGlobalVars.mMain.mAsusAccountHelper.login();
				}

				if (alertlogin != null) {
					if (alertlogin.isShowing()) {
						alertlogin.cancel();
					}
				}
			}
		});
			
		LogTool.FunctionInAndOut(className, "Listener", LogTool.InAndOut.Out);
	}
	
	public void cancelLoadingDialog() {
		LogTool.FunctionInAndOut(className, "cancelLoadingDialog", LogTool.InAndOut.In);
		// Lets other classes close the spinner, for example when an account-helper flow ends
		// outside this class.
		loadingDialog.dismiss();
		LogTool.FunctionInAndOut(className, "cancelLoadingDialog", LogTool.InAndOut.Out);
	}

	private void loginOrRegisterFromGoogleAccount() {
		LogTool.FunctionInAndOut(className, "loginOrRegisterFromGoogleAccount", LogTool.InAndOut.In);
		// Google mode; openlogin sets registerType to 1 again before posting rLogin.
		registerType = 1;
		
		// 取得裝置上的 google 帳號，沒有時改用網頁 OAuth
		Account[] Googleaccounts = accountManager.getAccountsByType("com.google");
		// With no Google account on the device, this opens PadGoogleOAuthWeb with an authorization
		// URL built from the redirect URI and client id. The result goes to mMain under request
		// code 1314.
		if (Googleaccounts.length <= 0) {

			String AccountURL = "https://accounts.google.com/o/oauth2/auth?scope=email%20profile&redirect_uri="
					+ MyGlobalVars.google_redirect_uri
					+ "&response_type=code&client_id="
					+ MyGlobalVars.google_client_id;

			Intent intent = new Intent(MyGlobalVars.mMain,
					PadGoogleOAuthWeb.class);
			intent.setData(Uri.parse(AccountURL));
			
			if (alertlogin != null) {
				if (alertlogin.isShowing()) {
					alertlogin.cancel();
				}
			}
				
			MyGlobalVars.mMain.startActivityForResult(intent, 1314);

		} else {

			// Only the first account is used, and its name serves as both email and id.
			// refreshOpenlogin relies on that equality to recognise a Google login.
			String loginGoogleAccount = Googleaccounts[0].name;
			openid_info = new HashMap<String, String>();
			openid_info.put("email", loginGoogleAccount);
			openid_info.put("id", loginGoogleAccount);
			OpenIdLogin(0, openid_info);

		}

		LogTool.FunctionInAndOut(className, "loginOrRegisterFromGoogleAccount", LogTool.InAndOut.Out);

	}

	/**
	 * Entry point for account info from the web OAuth flow. Type 0 marks a Google OpenID login.
	 */
	public void GOOGLE_updateInfo(HashMap<String, String> info) {
		LogTool.FunctionInAndOut(className, "GOOGLE_updateInfo", LogTool.InAndOut.In);
		registerType = 1;
		OpenIdLogin(0, info);
		LogTool.FunctionInAndOut(className, "GOOGLE_updateInfo", LogTool.InAndOut.Out);
	}

	/**
	 * Entry point for Facebook info obtained elsewhere. Type 1 marks a Facebook OpenID login.
	 */
	public void FB_updateInfo(HashMap<String, String> info) {
		LogTool.FunctionInAndOut(className, "FB_updateInfo", LogTool.InAndOut.In);
		registerType = 2;
		OpenIdLogin(1, info);
		LogTool.FunctionInAndOut(className, "FB_updateInfo", LogTool.InAndOut.Out);
	}

	private void FacebookLogin() {
		
		LogTool.FunctionInAndOut(className, "FacebookLogin", LogTool.InAndOut.In);
		
		// Opens a Facebook session with the login UI allowed and the basic_info and email
		// permissions. The callback can run for each session state change.
		Session.openActiveSession(MyGlobalVars.mMain, true, Arrays.asList(
				"basic_info", "email"), new Session.StatusCallback() {

			@Override
			public void call(final Session session, SessionState state,
					Exception exception) {

				if (session.isOpened()) {
					// Requests the current user through the Graph "me" call without blocking. Its
					// callback starts OpenIdLogin with type 1.
					Request.newMeRequest(Session.getActiveSession(),
							new Request.GraphUserCallback() {

								@Override
								public void onCompleted(GraphUser user,
										Response response) {
									if (user != null) {

										try {
											openid_info = new HashMap<String, String>();
											// If the user has no email property, getProperty
											// returns null and toString throws. The catch below
											// then only closes the spinner and logs.
											openid_info.put("email", user.getProperty("email").toString());
											openid_info.put("id", user.getId());

											OpenIdLogin(1, openid_info);

										} catch (Exception e) {
											e.printStackTrace();
											if (loadingDialog.isShowing()) {
												loadingDialog.dismiss();
											}
											
											LogTool.FunctionException(className, "loginOrRegisterFromGoogleAccount", e);
										}
									}
								}
							}).executeAsync();
				} else {
					// A session that is not open ends the attempt: the spinner is closed and the
					// state is logged.
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					LogTool.Message(Log.DEBUG, "JSP", " SESSION IS NOT OPEN");
				}

			}

		});		
		
		LogTool.FunctionInAndOut(className, "FacebookLogin", LogTool.InAndOut.Out);
	}

	/**
	 * Checks if is showing.
	 * 
	 * @return true, if is showing
	 */
	public boolean isShowing() {
		LogTool.FunctionInAndOut(className, "isShowing", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "isShowing");
		
		// Reflects the current alertlogin, which is the instance from the latest findview call.
		return alertlogin.isShowing();
	}

	/**
	 * Dismiss.
	 */
	public void dismiss() {
		LogTool.FunctionInAndOut(className, "dismiss", LogTool.InAndOut.In);
		
		// Closes the sign-in dialog along with any message or timeout dialog that is showing.
		alertlogin.dismiss();
		
		if (pdialog != null) {
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}
		}

		if (pndialog != null) {
			if (pndialog.isShowing()) {
				pndialog.dismiss();
			}
		}
		
		LogTool.FunctionInAndOut(className, "dismiss", LogTool.InAndOut.Out);
	}

	/**
	 * Shows the login dialog.
	 * 
	 * @return true, if already logged in
	 */
	public boolean register() {
		LogTool.FunctionInAndOut(className, "register", LogTool.InAndOut.In);
		
		// Rebuilds the dialog so the email prefill reflects the latest login_account.
		loginPageInit();

		alertlogin.show();
		// Setting a View listener on the button after show() replaces the dialog's default
		// handler. The dialog therefore stays open when a field is empty and is closed only after
		// login starts.
		alertlogin.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (loginAccount.getText().toString().isEmpty()) {
							Toast.makeText(mContext, R.string.login_no_email,
									Toast.LENGTH_SHORT).show();
						} else if (loginPwd.getText().toString().isEmpty()) {
							Toast.makeText(mContext, R.string.login_no_pw,
									Toast.LENGTH_SHORT).show();
						} else {
							registerType = 0;
							login(loginAccount.getText().toString(), loginPwd
									.getText().toString());
							alertlogin.dismiss();
						}
					}

				});
		
		LogTool.FunctionReturn(className, "register");
		
		// Returns immediately, before any posted login finishes, so this is the login state from
		// before this attempt.
		return MyGlobalVars.checkLogin;
	}

	/**
	 * Checks the registration input.
	 * 
	 * @param account
	 *            the account
	 * @param pwd
	 *            the pwd
	 * @param rePwd
	 *            the re pwd
	 * @param countryselect
	 *            the countryselect
	 * @param check
	 *            the check
	 * @return true, if successful
	 */
	public boolean checkAccount(EditText account, String pwd, String rePwd,
			int countryselect, boolean check) {
		// Runs the checks in order and shows a toast for the first one that fails. For example, a
		// password of length 7 fails the 8 to 25 inclusive range, while length 8 passes on to the
		// match check against rePwd. The terms box must also be checked.
		LogTool.FunctionInAndOut(className, "checkAccount", LogTool.InAndOut.In);
		boolean isOK = false;

		if (countryselect == -1) {
			Toast.makeText(mContext, R.string.setting_modify_5,
					Toast.LENGTH_LONG).show();
			LogTool.FunctionReturn(className, "checkAccount", 0);
		} else if (!Linkify.addLinks(account.getText(), Linkify.EMAIL_ADDRESSES)) {
			Toast.makeText(mContext, R.string.setting_null, Toast.LENGTH_LONG)
					.show();
			LogTool.FunctionReturn(className, "checkAccoun", 1);
		} else if (pwd.length() < 8 || pwd.length() > 25) {
			Toast.makeText(mContext, R.string.setting_error1, Toast.LENGTH_LONG)
					.show();
			LogTool.FunctionReturn(className, "checkAccount", 2);
		} else if (!pwd.equals(rePwd)) {
			Toast.makeText(mContext, R.string.setting_error, Toast.LENGTH_LONG)
					.show();
			LogTool.FunctionReturn(className, "checkAccount", 3);
		} else {
			if (!check) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.page3_checkterm), Toast.LENGTH_SHORT)
						.show();
				LogTool.FunctionReturn(className, "checkAccount", 4);
			} else {
				isOK = true;
				LogTool.FunctionReturn(className, "checkAccount", 5);
			}

		}
		return isOK;
	}

	/**
	 * Checks the current account input.
	 * 
	 * @param account
	 *            the account
	 * @param countryselect
	 *            the countryselect
	 * @param check
	 *            the check
	 * @return true, if successful
	 */
	public boolean checkCurrentAccount(TextView account,
			int countryselect, boolean check) {
		// Same as checkAccount, without the password checks: country selected, an email address
		// present in the view, and terms accepted.
		LogTool.FunctionInAndOut(className, "checkCurrentAccount", LogTool.InAndOut.In);
		boolean isOK = false;

		if (countryselect == -1) {
			Toast.makeText(mContext, R.string.setting_modify_5,
					Toast.LENGTH_LONG).show();
			LogTool.FunctionReturn(className, "checkCurrentAccount", 0);
		} else if (!Linkify.addLinks(account, Linkify.EMAIL_ADDRESSES)) {
			Toast.makeText(mContext, R.string.setting_null, Toast.LENGTH_LONG)
					.show();
			LogTool.FunctionReturn(className, "checkCurrentAccount", 1);

		} else {
			if (!check) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.page3_checkterm), Toast.LENGTH_SHORT)
						.show();
				LogTool.FunctionReturn(className, "checkCurrentAccount", 2);
			} else {
				isOK = true;
				LogTool.FunctionReturn(className, "checkCurrentAccount", 3);
			}
		}
		return isOK;
	}

	/**
	 * Worker-thread login for password and OpenID modes. It calls the login API, and on ResultCode
	 * "1" fetches user data, updates notifications and loginData, saves, then posts UI updates. On
	 * "2" in OpenID mode it opens registration; any other code shows an error dialog.
	 */
	private Runnable rLogin = new Runnable() {

		@Override
		public void run() {
			
			LogTool.FunctionInAndOut(className, "getLoginInfo><Runnable><run", LogTool.InAndOut.In);
			
			String account = login_account;
			String pwd = login_pwd;
			// Called before any MyGlobalVars.Api use in this runnable.
			MyGlobalVars.connectionAPI(mContext);
			
			try {
				
				LogTool.Message(Log.DEBUG, "selderio", "loginAPIStart");
				// The timer starts before the blocking call, so a call that hangs still leads to
				// the timeout dialog.
				RunConnectTimer();
				
				HashMap<String, String> ssoHashMap = new HashMap<String, String>();
				// registerType 0 sends the stored account and password to ssologin. Any other
				// value sends openid_info with openID_login_type to openID_ssologin.
				if (registerType == 0) {
					nowLoginType = 1;
					ssoHashMap = MyGlobalVars.Api.ssologin("w000000011", account,
							pwd);
					LogTool.Message(Log.DEBUG, "myasus", "<LoginClass><getLoginInfo><Runnable><Return><0>");
				} else {
					nowLoginType = 2;
					ssoHashMap = MyGlobalVars.Api.openID_ssologin(openid_info,
							openID_login_type);
					
					LogTool.Message(Log.DEBUG, "myasus", "<LoginClass><getLoginInfo><Runnable><Return><1>");
				}
				LogTool.Message(Log.DEBUG, "selderio", "ssoHashMap ResultCode = "
						+ (ssoHashMap == null ? null : ssoHashMap.get("ResultCode")));
				if (ssoHashMap.containsKey("ResultCode")) {

					if (ssoHashMap.get("ResultCode").equals("1")) {

						// Ticket and customer id from the response replace the fields, so a later
						// aaclogin or retry would use them.
						userticket = ssoHashMap.get("ticket");
						uercusId = ssoHashMap.get("cus_id");
						
						LogTool.Message(Log.DEBUG, "selderio", "ssoHashMap ResultCode = " + ssoHashMap.get("ResultCode"));
						
						MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004", userticket);
						LogTool.Message(Log.DEBUG, "selderio", "GetUserDataByTicketURL");

						LogTool.Message(Log.DEBUG, "selderio", "login");
						NotifyClass.update(MyGlobalVars.mMain, mContext,
								uercusId, userticket, MyGlobalVars.language);
						NotifyClass
								.getSenderListAndLatestMessage(userticket);
						NotifyClass.setBadge(mContext,
								MyGlobalVars.notify_unread);
						MyGlobalVars.mMain.delMCSenderList();
						MyGlobalVars.mMain.delMCAllMessageList();
						// The password is stored so that refreshRlogin can replay a password login
						// from loginData. OpenID logins store the password the worker read from
						// login_pwd.
						MyGlobalVars.loginData.put("Cus_id", uercusId);
						MyGlobalVars.loginData.put("Ticket", userticket);
						MyGlobalVars.loginData.put("Password", pwd);
						MyGlobalVars.loginData.put("loginType",
								Integer.toString(nowLoginType));

						// These two keys are what refreshOpenlogin reads to rebuild the OpenID
						// request.
						if (nowLoginType == 2) {
							MyGlobalVars.loginData.put("openid_id",
									openid_info.get("id"));
							MyGlobalVars.loginData.put("openid_email",
									openid_info.get("email"));
						}

						saveLoginData();
						MyGlobalVars.mMain
								.saveNotifyUnread(MyGlobalVars.notify_unread);

						UIthread.post(new Runnable() {
							
							@Override
							public void run() {
								// checkLogin is set on the UI thread before loginPass runs.
								if (!MyGlobalVars.checkLogin) {
									MyGlobalVars.checkLogin = true;
								}
								loginPass();
								//update live chat setting
								if(MyGlobalVars.tabPadLiveChat != null) {
									Pad_Lobby Lb = (Pad_Lobby) MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity(
											Pad_Lobby.class.toString());
									LogTool.Message(Log.DEBUG, "Tony", "MyGlobalVars.tabPadLiveChat != null");
									if (Lb != null) {	
										Fragment fragment = Lb.getFragmentManager().findFragmentById(
												R.id.user_guest);
										LogTool.Message(Log.DEBUG, "Tony", "Lb != null");
										if(fragment !=null) {
											LogTool.Message(Log.DEBUG, "Tony", "fragment.isResumed()" + fragment.isResumed());
											// The guest lobby is swapped for LoggedLobbyFrag only
											// when that fragment is resumed, so the transaction is
											// not committed while the lobby is stopped.
											if (fragment.toString().contains("GuestLobbyFrag") && fragment.isResumed() ) {
												
												 Fragment llFm = new LoggedLobbyFrag();
												 FragmentTransaction ft =Lb.getFragmentManager().beginTransaction();
										         ft.replace(R.id.user_guest, llFm, "LoggedLobbyFrag");
										         ft.commit();
												 
											}
										}
									}
								}
								
								ConnectTimerCancel();
								if (alertlogin != null) {
									if (alertlogin.isShowing()) {
										alertlogin.cancel();
									}
								}
								
								// The spinner is cancelled only when mContext is the main
								// activity.
								if (mContext.equals(MyGlobalVars.mMain)) {
									loadingDialog.cancel();
								}
							}
						});

						// These globals are written on the worker thread and can happen before the
						// posted UI runnable runs. OpenID logins keep the email and an empty
						// password.
						if (registerType == 0) {

							MyGlobalVars.account = account;
							MyGlobalVars.pwd = pwd;
						} else {
							MyGlobalVars.account = openid_info.get("email");
							MyGlobalVars.pwd = "";
						}

					} else if (ssoHashMap.get("ResultCode").equals("2")
							&& registerType != 0) {
						
						LogTool.Message(Log.DEBUG, "myasus","<OpenIDregister>NO");
						ConnectTimerCancel();
						
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								loadingDialog.dismiss();

								// Starts RegisterActivity, then looks up its "regist_page1"
								// fragment and passes the OpenID type and info so registration can
								// be prefilled. This relies on the activity and fragment being
								// present right after startChildActivity returns.
								MyGlobalVars.tabHomeActivity.startChildActivity(RegisterActivity.class.toString(), new Intent().setClass(MyGlobalVars.tabHomeActivity,
										RegisterActivity.class));
								
								RegisterActivity PR = (RegisterActivity) MyGlobalVars.tabHomeActivity.getLocalActivityManager().getActivity(
										RegisterActivity.class.toString());
								RegisterFrag prf3 = (RegisterFrag) PR.getFragmentManager().findFragmentByTag("regist_page1");

								prf3.updateInfo(openID_login_type, openid_info);
							}
						});

					} else {
						ConnectTimerCancel();
						
						try {

							// The error dialog needs three things: the user is not logged in, the
							// main activity is not finishing, and mContext is that activity. Its
							// confirm button calls expandLog on the UI thread.
							if (!MyGlobalVars.checkLogin) {

								if (!MyGlobalVars.mMain.isFinishing()) {

									if (mContext.equals(MyGlobalVars.mMain) ) {
										loadingDialog.dismiss();
										pdialog = new PDialog(mContext,
												R.string.login_error,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														
														runOnUiThread(new Runnable(){

															@Override
															public void run() {
																MyGlobalVars.mMain.expandLog();														
																
															}
															
														});
														
													}
												}).create();
										pdialog.show();
									} else {
										LogTool.Message(Log.DEBUG, "myasus", "Login not show dialog : mcontext != Main");
									}

								} else {
									LogTool.Message(Log.DEBUG, "myasus", "Login not show dialog : Main is finishing");
								}							
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							LogTool.FunctionException(className, "rLogin", e1);
						}

					}
				}
			} catch (Exception e) {
				// Any exception from the API calls or from reading the result ends the attempt.
				// The spinner and timer are stopped and the badge is refreshed; login_api_error is
				// shown under the same three conditions as the error dialog.
				loadingDialog.dismiss();
				ConnectTimerCancel();
				NotifyClass.setBadge(mContext, MyGlobalVars.notify_unread);
				if (!MyGlobalVars.checkLogin) {
					if (!MyGlobalVars.mMain.isFinishing()) {
						if (mContext.equals(MyGlobalVars.mMain)) {
							pdialog = new PDialog(mContext,
									R.string.login_api_error, null)
									.create();

							pdialog.show();
						} else {
							LogTool.Message(Log.DEBUG, "myasus", "Login not show dialog : mcontext != Main");
						}

					} else {

						LogTool.Message(Log.DEBUG, "myasus", "Login not show dialog : Main is finishing");

					}
				}
				
				e.printStackTrace();
				
				LogTool.FunctionException(className, "rLogin", e);
			}
			
			LogTool.FunctionInAndOut(className, "rLogin><Runnable><run", LogTool.InAndOut.Out);
		}
	};
	
	/**
	 * Worker-thread login for a ticket issued elsewhere. It skips the login API, fetches user data
	 * and message categories with userticket, and records login type 3 with an empty password.
	 */
	private Runnable addLoginAPI = new Runnable() {

		@Override
		public void run() {
			LogTool.FunctionInAndOut(className, "AsusLogin", LogTool.InAndOut.In);
			
			nowLoginType = 3;
			MyGlobalVars.connectionAPI(mContext);
			
			try {
				
				RunConnectTimer();
				
				MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004", userticket);
				MyGlobalVars.Api.getMessageCategory();
				
				NotifyClass.update(MyGlobalVars.mMain, mContext,
						uercusId, userticket, MyGlobalVars.language);
				NotifyClass
						.getSenderListAndLatestMessage(userticket);
				NotifyClass.setBadge(mContext,
						MyGlobalVars.notify_unread);
				MyGlobalVars.mMain.delMCSenderList();
				MyGlobalVars.mMain.delMCAllMessageList();
				MyGlobalVars.loginData.put("Cus_id", uercusId);
				MyGlobalVars.loginData.put("Ticket", userticket);
				MyGlobalVars.loginData.put("Password", "");
				MyGlobalVars.loginData.put("loginType",
						Integer.toString(nowLoginType));
				saveLoginData();
				MyGlobalVars.mMain
						.saveNotifyUnread(MyGlobalVars.notify_unread);

				UIthread.post(new Runnable() {

					@Override
					public void run() {

						// Here checkLogin is set after loginPass runs; loginPass itself does not
						// read checkLogin.
						loginPass();

						if (!MyGlobalVars.checkLogin) {
							MyGlobalVars.checkLogin = true;
						}
						//update live chat setting
						if(MyGlobalVars.tabPadLiveChat != null) {
							Pad_Lobby Lb = (Pad_Lobby) MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity(
									Pad_Lobby.class.toString());
							if (Lb != null) {	
								Fragment fragment = Lb.getFragmentManager().findFragmentById(
										R.id.user_guest);
								
								if(fragment !=null) {
									
									if (fragment.toString().contains("GuestLobbyFrag")) {
										
										 Fragment llFm = new LoggedLobbyFrag();
										 FragmentTransaction ft =Lb.getFragmentManager().beginTransaction();
								         ft.replace(R.id.user_guest, llFm, "LoggedLobbyFrag");
								         ft.commit();
										 
									}
									
								}
							}
						}

						ConnectTimerCancel();
						loadingDialog.cancel();
						MyGlobalVars.checkLogin = true;

						LogTool.FunctionInAndOut(className, "rLogin", LogTool.InAndOut.Out);
					}
				});
				

				// Written on the worker thread, so these globals may already be set before the
				// posted UI runnable runs.
				MyGlobalVars.account = userAccount;
				MyGlobalVars.pwd = "";
				MyGlobalVars.checkLogin = true;

			} catch (Exception e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "AsusLogin", e);
				// Failure handling matches rLogin's catch: stop the spinner and timer, refresh the
				// badge, and show login_api_error only when the user is not logged in, the main
				// activity is not finishing, and mContext is that activity.
				loadingDialog.dismiss();
				ConnectTimerCancel();
				NotifyClass.setBadge(mContext,
						MyGlobalVars.notify_unread);
				if (!MyGlobalVars.checkLogin) {
					if (!MyGlobalVars.mMain.isFinishing()) {
						if (mContext.equals(MyGlobalVars.mMain)) {
							pdialog = new PDialog(mContext,
									R.string.login_api_error, null)
									.create();

							pdialog.show();
						} else {

							LogTool.Message(Log.DEBUG, "myasus", "Login not show dialog : mcontext != Main");
						}
					} else {

						LogTool.Message(Log.DEBUG, "myasus", "Login not show dialog : Main is finishing");
					}
				}
			}
			
			LogTool.FunctionInAndOut(className, "AsusLogin", LogTool.InAndOut.Out);
		}
	};

	/**
	 * 檢查網路後以帳號密碼登入，無網路時顯示提示
	 * 
	 * @param account
	 *            the account
	 * @param password
	 *            the password
	 */
	private void login(String account, String password) {
		LogTool.FunctionInAndOut(className, "login", LogTool.InAndOut.In);
		
		if (checkInternet.checkInternetConnectionShowToast()) {

			// The spinner is made modal to outside touches; it closes on success, failure, or
			// timeout.
			loadingDialog.setMessage(mContext.getResources().getString(
					R.string.login_thread));
			loadingDialog.show();
			loadingDialog.setCanceledOnTouchOutside(false);

			// The fields are set before posting because rLogin reads them when it runs, and the
			// timeout retry replays them.
			login_account = account;
			login_pwd = password;

			currentLogin = rLogin;
			mhandler.post(rLogin);

		} else {
			loadingDialog.dismiss();
			ConnectTimerCancel();
			// With no connection, the connection dialog follows the same three conditions used for
			// login errors.
			if (!MyGlobalVars.checkLogin) {
				if (!MyGlobalVars.mMain.isFinishing()) {

					if (mContext.equals(MyGlobalVars.mMain)) {

						pdialog = new PDialog(mContext,
								R.string.check_connection, null).create();
						pdialog.show();

					} else {
						LogTool.Message(Log.DEBUG, "myasus", "Login not show dialog : mcontext != Main");
					}

				} else {

					LogTool.Message(Log.DEBUG, "myasus",
							"Login not show dialog : Main is finishing");
				}
			}
		}
		
		LogTool.FunctionInAndOut(className, "login", LogTool.InAndOut.Out);
	}

	/**
	 * openID_login_type is 0 for Google and 1 for Facebook, as set by the callers. registerType is
	 * 0 for password, 1 for Google and 2 for Facebook. currentLogin tells the timeout retry which
	 * runnable to repeat.
	 */
	private int openID_login_type;
	private int registerType;
	private Runnable currentLogin;

	public void OpenIdLogin(int type, HashMap<String, String> info) {
		LogTool.FunctionInAndOut(className, "OpenIdLogin", LogTool.InAndOut.In);
		
		// Both fields are set before openlogin posts rLogin, which reads them on the worker
		// thread.
		openID_login_type = type;
		openid_info = info;
		openlogin();
		
		LogTool.FunctionInAndOut(className, "OpenIdLogin", LogTool.InAndOut.Out);
	}

	private void openlogin() {
		
		LogTool.FunctionInAndOut(className, "openlogin", LogTool.InAndOut.In);
		
		if (checkInternet.checkInternetConnectionShowToast()) {

			loadingDialog.setMessage(mContext.getResources().getString(
					R.string.login_thread));
			if (alertlogin != null) {
				if (alertlogin.isShowing()) {
					alertlogin.cancel();
				}
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			// Facebook's 2 is overwritten with 1 here. This does not change the path, because
			// rLogin only tests whether registerType is zero, so the OpenID branch runs either
			// way.
			registerType = 1;
			currentLogin = rLogin;
			mhandler.post(rLogin);

		} else {
			loadingDialog.dismiss();
			ConnectTimerCancel();
			if (!MyGlobalVars.checkLogin) {
				if (!MyGlobalVars.mMain.isFinishing()) {

					if (mContext.equals(MyGlobalVars.mMain)) {
						pdialog = new PDialog(mContext,
								R.string.check_connection, null).create();
						pdialog.show();
					} else {
						LogTool.Message(Log.DEBUG, "myasus", "Login not show dialog : mcontext != Main");
					}

				} else {

					LogTool.Message(Log.DEBUG, "myasus", "Login not show dialog : Main is finishing");
				}
			}
		}
		
		LogTool.FunctionInAndOut(className, "openlogin", LogTool.InAndOut.Out);
	}

	/**
	 * Replays a password login from saved loginData LoginID and Password to get a new ticket. On
	 * "1" it updates the ticket and type, saves, and refreshes the subtitle and notifications with
	 * the stored Cus_id. Other codes are only logged. No timer or dialog is involved.
	 */
	public void refreshRlogin() {

		LogTool.FunctionInAndOut(className, "refreshRlogin", LogTool.InAndOut.In);
		mhandler.post(new Runnable() {

			@Override
			public void run() {

				HashMap<String, String> tmp = new HashMap<String, String>();

				try {
					
					// Captured before the call and written back afterwards, so the saved password
					// stays the same value.
					String password = MyGlobalVars.loginData.get("Password");
					
					tmp = MyGlobalVars.Api.ssologin("w000000011",
							MyGlobalVars.loginData.get("LoginID"),
							MyGlobalVars.loginData.get("Password"));

					if (tmp.get("ResultCode").equals("1")) {
						MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004",tmp.get("ticket"));
						MyGlobalVars.loginData.put("Ticket", tmp.get("ticket"));
						MyGlobalVars.loginData.put("Password", password);
						MyGlobalVars.loginData.put("loginType", "1");
						saveLoginData();
						updateActionBar();
						NotifyClass.update(MyGlobalVars.mMain,
								mContext, MyGlobalVars.loginData
										.get("Cus_id"),
								MyGlobalVars.loginData.get("Ticket"),
								MyGlobalVars.language);

					} else {

						LogTool.FunctionReturn(className, "refreshRlogin", 0);
					}

				} catch (Exception e) {
					e.printStackTrace();
					LogTool.FunctionException(className, "refreshRlogin", e);
				}
			}
		});
		LogTool.FunctionReturn(className, "refreshRlogin", 1);
		
	}

	public void refreshOpenlogin() {

		LogTool.FunctionInAndOut(className, "refreshOpenlogin", LogTool.InAndOut.In);
		
		mhandler.post(new Runnable() {

			@Override
			public void run() {

				HashMap<String, String> tmp = new HashMap<String, String>();

				try {
					
					String openid_id  = MyGlobalVars.loginData.get("openid_id");
					String oepnid_email = MyGlobalVars.loginData.get("openid_email");
					int login_type ;
					// The type is rebuilt from the saved values. A Google login stored its account
					// name as both id and email, so the two match and the type is 0; Facebook
					// stores a Graph id that differs from the email, giving 1.
					if (MyGlobalVars.loginData.get("openid_id")
							.equals(MyGlobalVars.loginData
									.get("openid_email"))) {
						login_type = 0;
					} else {
						login_type = 1;
					}
					
					tmp = new HashMap<String, String>();
					tmp.put("email", MyGlobalVars.loginData.get("openid_email"));
					tmp.put("id", MyGlobalVars.loginData.get("openid_id"));
					tmp = MyGlobalVars.Api.openID_ssologin(tmp, login_type);

					if (tmp.get("ResultCode").equals("1")) {
						MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004",tmp.get("ticket"));
						MyGlobalVars.loginData.put("Ticket", tmp.get("ticket"));
						MyGlobalVars.loginData.put("Password", "");
						MyGlobalVars.loginData.put("loginType", "2");
						// Both openid values are written back so the saved data keeps them after
						// saveLoginData.
						MyGlobalVars.loginData.put("openid_id", openid_id);
						MyGlobalVars.loginData.put("openid_email", oepnid_email);
						saveLoginData();
						updateActionBar();
						NotifyClass.update(MyGlobalVars.mMain,
								mContext, MyGlobalVars.loginData
										.get("Cus_id"),
								MyGlobalVars.loginData.get("Ticket"),
								MyGlobalVars.language);
					} else {

						LogTool.FunctionReturn(className, "refreshOpenlogin", 0);
					}

				} catch (Exception e) {
					e.printStackTrace();
					LogTool.FunctionException(className, "refreshOpenlogin", e);
				}
			}
		});
		LogTool.FunctionReturn(className, "refreshOpenlogin", 1);
	}

	/**
	 * Uses a ticket already refreshed by the caller. It only fetches user data, records login type
	 * 3 and saves. isAutoRefreshACM is cleared after the try, whether or not it succeeded.
	 */
	public void refreshASUSlogin(final String cusid, final String ticket,
			final String account) {

		LogTool.FunctionInAndOut(className, "refreshASUSlogin", LogTool.InAndOut.In);
		mhandler.post(new Runnable() {

			@Override
			public void run() {

				try {
					LogTool.Message(Log.DEBUG, "JSP", "REFRSH TICKET");
					MyGlobalVars.Api.GetUserDataByTicketURL("sso0000004",ticket);
					MyGlobalVars.loginData.put("Ticket", ticket);
					MyGlobalVars.loginData.put("Password", "");
					MyGlobalVars.loginData.put("loginType", "3");
					saveLoginData();
					updateActionBar();
					NotifyClass.update(MyGlobalVars.mMain, mContext,
							cusid, ticket, MyGlobalVars.language);
					LogTool.Message(Log.DEBUG, "JSP", "acm AFTER REFRSH, loginType = "+ MyGlobalVars.loginData.get("loginType"));
				} catch (Exception e) {
					e.printStackTrace();
					
					LogTool.FunctionException(className, "refreshASUSlogin", e);
				}
				
				MyGlobalVars.mMain.isAutoRefreshACM = false;
			}
		});
		LogTool.FunctionInAndOut(className, "refreshASUSlogin", LogTool.InAndOut.Out);
	}

	/**
	 * 更新 ActionBar 副標題
	 */
	private void updateActionBar() {
		LogTool.FunctionInAndOut(className, "updateActionBar", LogTool.InAndOut.In);
		
		// The subtitle is set on the UI thread because the refresh methods call this from the
		// worker thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Shows NickName when it is non-empty, otherwise LoginID.
				if (!MyGlobalVars.loginData.get("NickName").equals("")) {
					MyGlobalVars.mMain.actionBar
							.setSubtitle(MyGlobalVars.loginData.get("NickName"));
				} else {
					MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.loginData
							.get("LoginID"));
				}
			}
		});
		LogTool.FunctionInAndOut(className, "updateActionBar", LogTool.InAndOut.Out);
	}

	/**
	 * 登入API確認 成功時會執行
	 */
	public void loginPass() {

		// Must run on the UI thread, since it touches activities, fragments and the action bar. If
		// HomeMainActivity is not found, it logs and returns after removing the notification, with
		// no other updates.
		LogTool.FunctionInAndOut(className, "loginPass", LogTool.InAndOut.In);

	
		NotifyClass.removeNotification(MyGlobalVars.mMain,
				MyGlobalVars.Notify_message);
		
		HomeMainActivity hma = (HomeMainActivity) MyGlobalVars.tabHomeActivity.
				getLocalActivityManager().getActivity(HomeMainActivity.class.toString());
		  
		if(hma == null) {
			LogTool.FunctionReturn(className, "loginPass");
		}else {
		
		hma.updateHomeMsgUnread();
		hma.refreshDrawer();
		
		// An open LiveChatWeb is told to refresh its login.
		LiveChatWeb LCW = (LiveChatWeb) MyGlobalVars.tabHomeActivity.
				getLocalActivityManager().
				getActivity(LiveChatWeb.class.toString()); 
		if(LCW!=null){
			LCW.refreshLogin();
		  }
		
		
		Activity activity = MyGlobalVars.tabHomeActivity
				.getLocalActivityManager().getCurrentActivity();

		LogTool.Message(Log.DEBUG, "Tony", "<LoginClass><loginPass><getLocalClassName>"
				+ activity.getLocalClassName());

		// getLocalClassName returns the class name relative to the app package, hence the
		// "home.HomeMainActivity" form.
		if (activity.getLocalClassName().equals("home.HomeMainActivity")) {
			
			if (!MyGlobalVars.loginData.get("NickName").equals("")) {
				MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.loginData
						.get("NickName"));
			} else {
				MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.loginData
						.get("LoginID"));
			}
				
		} else if (activity.getLocalClassName().contains(
				SupportInquiryActivity.class.getSimpleName())) {

			SupportInquiryActivity si = (SupportInquiryActivity) MyGlobalVars.tabHomeActivity
					.getLocalActivityManager().
					getActivity(SupportInquiryActivity.class.toString());
			
			Fragment fm = si.getFragmentManager().findFragmentById(
					R.id.service_inquiry_content);
			
			
			LogTool.Message(Log.DEBUG, "Tony", "<LoginClass><loginPass><fm.toString()>"
					+ fm);
			
			// The name and email are filled only when the inquiry content fragment is
			// InquiryPage1Fragment.
			if (fm != null
					&& fm.toString().contains(
							InquiryPage1Fragment.class
									.getSimpleName())) {

				InquiryPage1Fragment f = 
				(InquiryPage1Fragment) fm;
				f.fillNameAndEmail();

			}

		}else if (activity.getLocalClassName().contains(
				RegisterActivity.class.getSimpleName())) {
			
			if (!MyGlobalVars.loginData.get("NickName").equals("")) {
				MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.loginData
						.get("NickName"));
			} else {
				MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.loginData
						.get("LoginID"));
			}
			
			// When login finishes while the registration screen is current, this closes the
			// spinner and leaves registration through pad_back.
			loadingDialog.dismiss();
			
			MyGlobalVars.mMain.pad_back();

		}

		LogTool.FunctionInAndOut(className, "loginPass", LogTool.InAndOut.Out);
		}
	}

	/**
	 * True while a timer is scheduled. RunConnectTimer checks it so only one timer runs, and
	 * ConnectTimerCancel checks it so the cancel only runs when a timer exists.
	 */
	private boolean ConnectTimerFlag = false;

	private void ConnectTimerCancel() {
		LogTool.FunctionInAndOut(className, "ConnectTimerCancel", LogTool.InAndOut.In);
		if (ConnectTimerFlag) {
			ConnectTimerFlag = false;
			ConnectTimer.cancel();
		}
		LogTool.FunctionInAndOut(className, "ConnectTimerCancel", LogTool.InAndOut.Out);
	}

	private void RunConnectTimer() {
		LogTool.FunctionInAndOut(className, "RunConnectTimer", LogTool.InAndOut.In);
		if (!ConnectTimerFlag) {
			ConnectTimerFlag = true;
			// A daemon Timer, so it does not keep the process alive. Each new timer gets a new
			// timerTask whose count starts at 0.
			ConnectTimer = new Timer(true);
			ConnectTimer.schedule(new timerTask(), 1000, 1000);
		}
		LogTool.FunctionInAndOut(className, "RunConnectTimer", LogTool.InAndOut.Out);
	}

	/**
	 * 每秒計數，超過 30 次時關閉進度條並顯示逾時對話框
	 */
	public class timerTask extends TimerTask {
		
		/**
		 * Number of one-second ticks so far.
		 */
		private int loginMin = 0;

		public void run() {
			
			LogTool.FunctionInAndOut(className, "timerTask><run", LogTool.InAndOut.In);
			
			LogTool.printLog("selderio", "loginMin = " + loginMin);
			// The first run happens 1 s after scheduling with loginMin 0, and the count rises by
			// one per run. loginMin > 30 is first true on the 32nd run, about 32 seconds in.
			if (loginMin > 30) {
				
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						loadingDialog.dismiss();	
						
					}
					
				});
				
				// ConnectTimerCancel clears the flag and stops the timer, so the timeout dialog is
				// raised once per timer.
				if (ConnectTimerFlag) {
					LogTool.printLog("selderio", "loginMin > 30");

					showTimeoutDialog();
					ConnectTimerCancel();
				}

			}
			loginMin++;
			LogTool.FunctionInAndOut(className, "timerTask><run", LogTool.InAndOut.Out);
		}
	}

	private void showTimeoutDialog() {
		LogTool.FunctionInAndOut(className, "showTimeoutDialog", LogTool.InAndOut.In);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					ConnectTimerCancel();
					// removeCallbacks only drops runnables still waiting in the queue; a login
					// call already running on the worker thread keeps going.
					mhandler.removeCallbacks(rLogin);
					mhandler.removeCallbacks(addLoginAPI);
					
					if (!MyGlobalVars.checkLogin) {

						if (!MyGlobalVars.mMain.isFinishing()) {
							if (mContext.equals(MyGlobalVars.mMain)) {

								// The positive slot gets the cancel label with no listener. The
								// negative slot gets the check label and reLoginClkLinstener, so
								// the check button starts the retry.
								pndialog = new PNDialog(mContext,
										R.string.login_timeOut,
										R.string.cancel, null,
										R.string.check, reLoginClkLinstener).create();
								pndialog.show();
							} else {
								LogTool.Message(Log.DEBUG, "myasus", "Login not show dialog : mcontext != Main");
							}

						} else {

							LogTool.Message(Log.DEBUG, "myasus", "Login not show dialog : Main is finishing");

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogTool.FunctionException(className, "showTimeoutDialog", e);
				}

			}
		});
		LogTool.FunctionInAndOut(className, "showTimeoutDialog", LogTool.InAndOut.Out);
	}

	/**
	 * Retries after a timeout. It quits the worker thread and starts a new one, so queued work is
	 * dropped and a call blocked on the old thread cannot delay the retry. It then repeats
	 * aaclogin or login according to currentLogin.
	 */
	private DialogInterface.OnClickListener reLoginClkLinstener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			LogTool.FunctionInAndOut(className, "reLoginClkLinstener", LogTool.InAndOut.In);
			LogTool.printLog("selderio", "relogin");
			thread.quit();
			thread = null;
			thread = new HandlerThread("thread");
			thread.start();
			mhandler = new Handler(thread.getLooper());
			if (currentLogin == addLoginAPI) {
				aaclogin();
			} else {
				// login() keeps registerType, so an OpenID attempt is retried as OpenID, and a
				// password attempt reuses login_account and login_pwd.
				login(login_account, login_pwd);
			}
			
			LogTool.FunctionInAndOut(className, "reLoginClkLinstener", LogTool.InAndOut.Out);
		}

	};

	/**
	 * A one-message dialog builder whose single button uses the check label and the given
	 * listener; a null listener just closes the dialog. Callers call create() and show().
	 */
	class PDialog extends AlertDialog.Builder {

		/**
		 * A general dialog.
		 * 
		 * @param context
		 *            the context
		 * @param megId
		 *            the meg id
		 * @param positiveListener
		 *            the positive listener
		 */
		protected PDialog(Context context, int megId, DialogInterface.OnClickListener positiveListener) {
			super(context);

			setMessage(megId).setPositiveButton(R.string.check,
					positiveListener);
		}
	}

	/**
	 * A message dialog builder with two buttons, each given its own label and listener. It is used
	 * for the login timeout dialog.
	 */
	class PNDialog extends AlertDialog.Builder {

		/**
		 * A general dialog.
		 * 
		 * @param context
		 *            the context
		 * @param msgId
		 *            the msg id
		 * @param positiveMsgId
		 *            the positive msg id
		 * @param positiveListener
		 *            the positive listener
		 * @param negativeMsgId
		 *            the negative msg id
		 * @param negativeListener
		 *            the negative listener
		 */
		protected PNDialog(Context context, int msgId, int positiveMsgId,
				DialogInterface.OnClickListener positiveListener, int negativeMsgId,
				DialogInterface.OnClickListener negativeListener) {
			super(context);

			setMessage(msgId)
					.setPositiveButton(positiveMsgId, positiveListener)
					.setNegativeButton(negativeMsgId, negativeListener);
		}
	}
	
}
