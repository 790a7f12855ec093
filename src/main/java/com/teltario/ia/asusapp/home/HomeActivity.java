/*
 * Builds the home screen as a grid of image buttons, each opening an in-app screen, a web page or
 * an outside app. Every in-app screen is pushed through the enclosing TabGroupActivity, which
 * onCreate captures, so onCreate must run before onCreateView. onCreateView then calls findView
 * and setListener, in that order. Which optional buttons exist depends on the global
 * MyGlobalVars.language, and both methods test it the same way. Some buttons first check
 * MyGlobalVars.checkLogin and otherwise show a shared login prompt. onResume resets the shared
 * action bar and the unread badge, and onStop dismisses open dialogs.
 */
package com.teltario.ia.asusapp.home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatInfo;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.Phone.Home.MarketEvent.MarketEventActivity;
import com.teltario.ia.asusapp.Phone.Personal_Center.ProductRegist.ProductsRegiActivity;
import com.teltario.ia.asusapp.Phone.Setting.LanguageSettingFrag;
import com.teltario.ia.asusapp.Products.ProductsActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.Video.VideoActivity;
import com.teltario.ia.asusapp.home.FAQ.FAQActivity;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterActivity;
import com.teltario.ia.asusapp.more.NewNews.NewsActivity;
import com.teltario.ia.asusapp.support.MyRepair.MyRepairActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.BaiduServiceCenterActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.MasterServiceCenterActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.ServiceCenterDataLoader;
import com.teltario.ia.asusapp.support.SupportInquiry.SupportInquiryActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends Fragment {
	/**
	 * Tag passed to every LogTool entry, exit and exception trace in this class.
	 */
	private static final String className = HomeActivity.class.getSimpleName();
	public DrawerLayout mDrawerLayout;
	public ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Filled by findView. zentalk, digitalschoolBtn, rcbookingBtn, market_activity and asus_coupon
	 * stay null unless the language matches, and setListener touches them only under the same
	 * language checks.
	 */
	private ImageButton store, zentalk, facebook, product, lc, hotline, cs,
			service_center, video, news, repair, message, faq, products_register, asus_coupon,
			digitalschoolBtn,rcbookingBtn, market_activity;
	/**
	 * Unread-message badge over the message button, updated only by updateMsgUnread.
	 */
	private TextView message_unread;
	/**
	 * Login prompt built once in findView, shown by each login-gated button and dismissed in
	 * onStop.
	 */
	private AlertDialog RequestLogin;
	/**
	 * Enclosing tab group. Each intent here uses it as context, and startChildActivity keeps the
	 * opened screen inside the current tab.
	 */
	private TabGroupActivity parentActivity;

	/**********Service Center**********/
	private ServiceCenterDataLoader serviceCenterDataLoader;
	/***************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		/**********Service Center**********/
		parentActivity = ((TabGroupActivity) getActivity().getParent());
		// Built with the tab group as context. This class itself only calls the static
		// checkGooglePlayService on ServiceCenterDataLoader.
		serviceCenterDataLoader = new ServiceCenterDataLoader(parentActivity);
		/***************************/

		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		// Raises the priority of the calling thread, which is the UI thread here, for everything
		// it runs afterwards, not only this inflate.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.zen_home, container, false);
		// findView must run first: setListener calls setOnClickListener on the fields it assigns,
		// and would hit null otherwise.
		findView(v);
		setListener();
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		store = (ImageButton) v.findViewById(R.id.home_store_btn);
		// Only TW gets the five extra buttons: talk, digital school, booking, market activity and
		// coupon.
		if (MyGlobalVars.language == CountryUtility.TW) {
			zentalk = (ImageButton) v.findViewById(R.id.home_talk_btn);
			digitalschoolBtn = (ImageButton)v.findViewById(R.id.home_digitalschool_btn);
			rcbookingBtn = (ImageButton)v.findViewById(R.id.home_rcbooking_btn);
			market_activity = (ImageButton) v.findViewById(R.id.home_market_activity_btn);
			asus_coupon = (ImageButton)v.findViewById(R.id.home_asus_coupon_btn);
		}
		// Together with the TW branch, zentalk is found for exactly the four languages that
		// setListener checks before wiring it.
		if (MyGlobalVars.language == CountryUtility.GLOBAL || MyGlobalVars.language == CountryUtility.CN || MyGlobalVars.language == CountryUtility.IN) {
			zentalk = (ImageButton) v.findViewById(R.id.home_talk_btn);
		}

		facebook = (ImageButton) v.findViewById(R.id.home_facebook_btn);
		product = (ImageButton) v.findViewById(R.id.home_product_btn);
		lc = (ImageButton) v.findViewById(R.id.home_lc_btn);
		hotline = (ImageButton) v.findViewById(R.id.home_hotline_btn);
		cs = (ImageButton) v.findViewById(R.id.home_cs_btn);
		service_center = (ImageButton) v.findViewById(R.id.home_sc_btn);
		video = (ImageButton) v.findViewById(R.id.home_video_btn);
		news = (ImageButton) v.findViewById(R.id.home_news_btn);
		repair = (ImageButton) v.findViewById(R.id.home_repair_btn);
		message = (ImageButton) v.findViewById(R.id.home_message_btn);
		message_unread = (TextView) v.findViewById(R.id.home_message_unread);
		faq = (ImageButton) v.findViewById(R.id.home_faq_btn);
		products_register = (ImageButton)v.findViewById(R.id.home_products_register_btn);

		// Uses parentActivity, so it depends on onCreate having run first.
		RequestLogin = new RequestLogin_alert(parentActivity).create();
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}

	/**
	 * The live-chat dialog is kept in fields so onStop can dismiss it. Each branch of the
	 * live-chat handler replaces both fields, so only the most recent dialog is tracked.
	 */
	private AlertDialog.Builder LCAlertDialogBuilder;
	private AlertDialog LCAlertDialog;
	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.In);
		store.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetCountryParameter cp = GetCountryParameter.getInstance();
				// Looks up the "Store" entry in the parameter map for the current language and
				// opens that URL through LaunchBrowser.
				String url = cp.getParemeter(MyGlobalVars.language).get("Store");
				LaunchBrowser.loadFromURL(parentActivity, url);
			}
		});
		// Must list the same languages as findView. A language added here alone would call
		// setOnClickListener on a null zentalk.
		if (MyGlobalVars.language == CountryUtility.GLOBAL || MyGlobalVars.language == CountryUtility.IN || MyGlobalVars.language == CountryUtility.CN || MyGlobalVars.language == CountryUtility.TW) {
			zentalk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = MyGlobalVars.Api.getZentalkURL();
					// The talk URL comes from the Api object and opens through the SSO-aware
					// browser launcher rather than loadFromURL.
					LaunchBrowser.loadSupportSSOURL(parentActivity, url);
				}
			});
		}
		if (MyGlobalVars.language == CountryUtility.TW) {
			market_activity.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The market event screen needs a logged-in user; otherwise the shared login
					// prompt is shown instead.
					if(MyGlobalVars.checkLogin) {
						Intent i = new Intent(parentActivity, MarketEventActivity.class);
						parentActivity.startChildActivity(MarketEventActivity.class.toString(), i);
					} else{
						RequestLogin.show();//登入
					}
				}
			});
			rcbookingBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The three TW web buttons share one pattern: LiveChatWeb with a "url" extra,
					// "supportSSO" set to true, and a localized label string placed in the intent
					// action.
					Intent i = new Intent(parentActivity, LiveChatWeb.class);
					i.putExtra("url", parentActivity.getResources().getString(R.string.RCBookingURL));
					i.putExtra("supportSSO", true);
					i.setAction(parentActivity.getResources().getString(R.string.home_rcbooking));
					parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
				}
			});
			digitalschoolBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = parentActivity.getResources().getString(R.string.digitalschool);
					Intent i = new Intent(parentActivity, LiveChatWeb.class);
					i.putExtra("url", url);
					i.putExtra("supportSSO", true);
					i.setAction(parentActivity.getResources().getString(R.string.phone_home_digitalschool));
					parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
				}
			});
			asus_coupon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(parentActivity, LiveChatWeb.class);
					i.putExtra("url", parentActivity.getResources().getString(R.string.ASUSCoupon));
					i.putExtra("supportSSO", true);
					i.setAction(parentActivity.getResources().getString(R.string.home_asus_coupon));
					parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
				}
			});
		}
		repair.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(parentActivity, MyRepairActivity.class);
				parentActivity.startChildActivity(MyRepairActivity.class.toString(), i);
			}

		});
		message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(parentActivity, MsgCenterActivity.class);
				i.setAction("fromHome");
				parentActivity.startChildActivity(MsgCenterActivity.class.toString(), i);
			}
		});

		facebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For CN, the handler first builds a VIEW intent with an app URI.
				// queryIntentActivities with MATCH_DEFAULT_ONLY tests whether any installed app
				// accepts it, and if the list is empty the data is swapped for a web URL so a
				// browser takes it.
				if (MyGlobalVars.language == CountryUtility.CN) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.setData(Uri.parse("sinaweibo://userinfo?uid=1000000000"));

					PackageManager packageManager = parentActivity.getPackageManager();
					List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() == 0) {
						intent.setData(Uri.parse("http://weibo.com/exampleaccount"));
					}
					try {
						// If no activity matches even the fallback, ActivityNotFoundException is
						// only printed, so the click does nothing visible.
						parentActivity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				else {
					HashMap<String,String> info = MyGlobalVars.Api.getFB_info();
					String urlFb = "fb://page/" + info.get("id");

					Intent intent1 = new Intent("android.intent.action.VIEW");
					intent1.setData(Uri.parse(urlFb));

					PackageManager packageManager = parentActivity.getPackageManager();
					List<ResolveInfo> list = packageManager.queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() == 0) {
						urlFb = info.get("url");
						intent1.setData(Uri.parse(urlFb));
					}
					try {
						parentActivity.startActivity(intent1);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});

		product.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(parentActivity, ProductsActivity.class);
				parentActivity.startChildActivity(ProductsActivity.class.toString(), i);
			}
		});

		lc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Live chat needs a logged-in user. Otherwise only the login prompt appears and no
				// thread is started.
				if (MyGlobalVars.checkLogin) {
					// The country lookups run on a new background thread. Every dialog or tab
					// change is posted back with runOnUiThread, because views may only be touched
					// on the UI thread.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							/*
							 * get CloudMsg2 country
							 */
							try {
								GetCountryParameter cp = GetCountryParameter.getInstance();
								// appCountry is the two-letter code the app is set to;
								// localCountry is the code reported by MsgCountryCode.
								final String appCountry = cp.getParemeter(MyGlobalVars.language).get("countryTWO");
								final String localCountry = MyGlobalVars.Api.MsgCountryCode();

								// The user is asked only when the two codes differ and
								// mMain.ifAKAMI is set. In every other case, chat opens directly
								// for the app language.
								if (!localCountry.equals(appCountry) && MyGlobalVars.mMain.ifAKAMI) {
									//MsgCountry is different with AppCountry, ask user.
									final int localLanguage = CountryUtility.returnLocaleIndex(localCountry, Locale.getDefault().getLanguage());
									final String appRegion = cp.getParemeter(MyGlobalVars.language).get("ChatServer");
									final String localChatTenant = cp.getParemeter(localLanguage).get("ChatTenant");
									final String localRegion = cp.getParemeter(localLanguage).get("ChatServer");

									/*
									 * local chat tenant present:
									 *   local region != app region: show diff region msg.
									 *   else: show same region msg.
									 * else:
									 *   local region != app region: show no lc diff region msg.
									 *   else: open live chat for the app country.
									 */
									if (localChatTenant != null && !localChatTenant.isEmpty()) {
										// If ChatServer is missing for the local index,
										// localRegion is null and equals throws. The catch at the
										// end then opens chat for the app language.
										if (!localRegion.equals(appRegion)) {
											final String str = parentActivity.getResources().getString(R.string.lc_warn_with_lc_diff_region);
											parentActivity.runOnUiThread(new Runnable() {
												public void run() {
													// The dialog is built on the UI thread inside the
													// posted Runnable, and assigning it to the field
													// lets onStop close it.
													LCAlertDialogBuilder = new AlertDialog.Builder(parentActivity);
													LCAlertDialog = LCAlertDialogBuilder.setMessage(str)
																				.setNegativeButton(R.string.cancel, null)
													                            .setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
																 					@Override
																					public void onClick(DialogInterface dialog, int which) {
																						// Positive choice switches the main tab host to
																						// index 3 and, when tabphonePlus exists, pushes the
																						// language setting screen onto it.
																						MyGlobalVars.mMain.MainTabHost.setCurrentTab(3);
																						if(MyGlobalVars.tabphonePlus != null) {
																							Intent i = new Intent(MyGlobalVars.tabphonePlus, LanguageSettingFrag.class);
																							MyGlobalVars.tabphonePlus.startChildActivity(LanguageSettingFrag.class.toString(), i);
																						}
																					}
																				}).create();
													LCAlertDialog.show();
												}
											});
										}
										else {
											String str = parentActivity.getResources().getString(R.string.lc_warn_with_lc_same_region);
											parentActivity.runOnUiThread(new Runnable() {
												public void run() {
													LCAlertDialogBuilder = new AlertDialog.Builder(parentActivity);
													LCAlertDialog = LCAlertDialogBuilder.setMessage(str)
																				.setNegativeButton(R.string.cancel, null)
																				.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
																					@Override
																					public void onClick(DialogInterface dialog, int which) {
																						//set liveChatInfo
																						MyGlobalVars.liveChatInfo = new LiveChatInfo(localLanguage);
																						MyGlobalVars.mMain.MainTabHost.setCurrentTab(4);
																					}
																				}).create();
													LCAlertDialog.show();
												}
											});
										}
									}
									else {
										if (!localRegion.equals(appRegion)) {
											String str = parentActivity.getResources().getString(R.string.lc_warn_no_lc_diff_region);
											parentActivity.runOnUiThread(new Runnable() {
												public void run() {
													LCAlertDialogBuilder = new AlertDialog.Builder(parentActivity);
													LCAlertDialog = LCAlertDialogBuilder.setMessage(str)
															.setNegativeButton(R.string.cancel, null)
															.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	MyGlobalVars.mMain.MainTabHost.setCurrentTab(3);
																	if(MyGlobalVars.tabphonePlus != null) {
																		Intent i = new Intent(MyGlobalVars.tabphonePlus, LanguageSettingFrag.class);
																		MyGlobalVars.tabphonePlus.startChildActivity(LanguageSettingFrag.class.toString(), i);
																	}
																}
															}).create();
													LCAlertDialog.show();
												}
											});
										}
										else {
											parentActivity.runOnUiThread(new Runnable() {
												public void run() {
													// No local tenant and the same region: no dialog;
													// chat info comes from the app language before
													// switching to tab index 4.
													MyGlobalVars.liveChatInfo = new LiveChatInfo(MyGlobalVars.language);
													MyGlobalVars.mMain.MainTabHost.setCurrentTab(4);
												}
											});
										}
									}
								}
								else {
									parentActivity.runOnUiThread(new Runnable() {
										public void run() {
											// Codes match or ifAKAMI is off: chat info is built
											// from the app language and tab index 4 is selected
											// without asking.
											MyGlobalVars.liveChatInfo = new LiveChatInfo(MyGlobalVars.language);
											MyGlobalVars.mMain.MainTabHost.setCurrentTab(4);
										}
									});
								}
							} catch (Exception e) {
								// Any exception in the lookups, including a null localCountry or
								// parameter map, falls back to the same app-language chat, so a
								// failed lookup still opens a chat.
								parentActivity.runOnUiThread(new Runnable() {
									public void run() {
										MyGlobalVars.liveChatInfo = new LiveChatInfo(MyGlobalVars.language);
										MyGlobalVars.mMain.MainTabHost.setCurrentTab(4);
									}
								});
							}
						}
					});
					thread.start();
				} else {
					RequestLogin.show();
				}
			}

		});

		hotline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hotline page comes from the Api object and opens in LiveChatWeb with SSO,
				// with a localized label as the intent action.
				String url = MyGlobalVars.Api.getHotlineURL();
				Intent i = new Intent(parentActivity, LiveChatWeb.class);
				i.putExtra("url", url);
				i.putExtra("supportSSO", true);
				i.setAction(parentActivity.getResources().getString(R.string.phone_home_hotline));
				parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
			}
		});

		cs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(parentActivity, SupportInquiryActivity.class);
				parentActivity.startChildActivity(SupportInquiryActivity.class.toString(), i);
			}
		});

		service_center.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// CN opens the Baidu-based service center. Other languages open the map-based one
				// only when checkGooglePlayService passes; otherwise the click does nothing here.
				if (MyGlobalVars.language == CountryUtility.CN) {
					Intent i = new Intent(parentActivity, BaiduServiceCenterActivity.class);
					parentActivity.startChildActivity(BaiduServiceCenterActivity.class.toString(), i);
				} else {
					if (ServiceCenterDataLoader.checkGooglePlayService()) {//check Google Play services available
						Intent i = new Intent(parentActivity, MasterServiceCenterActivity.class);
						parentActivity.startChildActivity(MasterServiceCenterActivity.class.toString(), i);
					}
				}
			}
		});

		faq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(parentActivity, FAQActivity.class);
				parentActivity.startChildActivity(FAQActivity.class.toString(), i);
			}
		});

		products_register.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MyGlobalVars.checkLogin){
					Intent i = new Intent(parentActivity, ProductsRegiActivity.class);
					// The action is set to this class's simple name, "HomeActivity", so the
					// registration screen receives the name of the screen that opened it.
					i.setAction(HomeActivity.class.getSimpleName());
					parentActivity.startChildActivity(ProductsRegiActivity.class.toString(), i);
				}else{
					RequestLogin.show();
				}
			}
		});

		video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(parentActivity, VideoActivity.class);
				parentActivity.startChildActivity(VideoActivity.class.toString(), i);
			}
		});

		news.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same class as the imported NewsActivity, written with its fully qualified name.
				Intent i = new Intent(parentActivity,
						com.teltario.ia.asusapp.more.NewNews.NewsActivity.class);
				parentActivity
						.startChildActivity(NewsActivity.class.toString(), i);
			}
		});
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.Out);
	}

	/* 將取得URL轉換成圖片 */
	private Bitmap returnBitmap(String url) {
		LogTool.FunctionInAndOut(className, "returnBitmap", LogTool.InAndOut.In);
		URL FileUrl = null;
		Bitmap bitmap = null;
		try {
			// A malformed URL is logged and execution continues with FileUrl still null.
			FileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "returnBitmap", e);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) FileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "returnBitmap", e);
		}
		LogTool.FunctionReturn(className, "returnBitmap>");
		return bitmap;
	}

	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		// Home is a root screen, so the drawer indicator is shown and the drawer is unlocked for
		// swiping.
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
		MyGlobalVars.mMain.mDrawerLayout
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		// Order matters: every action-bar button is hidden first, then search and setting are
		// flagged with 1, then invalidateOptionsMenu rebuilds the menu from those flags.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();

		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources()
				.getString(R.string.app_name));
		// Clears the global isPhoneHome flag each time this screen resumes.
		MyGlobalVars.isPhoneHome = false;
		// Runs on every resume, so the badge reflects messages read on other screens while this
		// one was paused.
		updateMsgUnread();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
		super.onResume();
	}

	/**
	 * Reads the count from the main activity, stores it in the global, and sets the badge. For
	 * example, 5 shows "5", 1500 is capped to "999", and 0 or a negative count hides it. This
	 * needs findView to have assigned message_unread.
	 */
	public void updateMsgUnread() {
		LogTool.FunctionInAndOut(className, "updateHomeMsgUnread",
				LogTool.InAndOut.In);
		MyGlobalVars.notify_unread = MyGlobalVars.mMain.getNotifyUnread();
		if (MyGlobalVars.notify_unread > 0 && MyGlobalVars.notify_unread <= 999) {
			message_unread.setVisibility(View.VISIBLE);
			message_unread.setText(Integer
					.toString(MyGlobalVars.notify_unread));
		} else if (MyGlobalVars.notify_unread > 999) {
			message_unread.setVisibility(View.VISIBLE);
			message_unread.setText("999");
		} else {
			message_unread.setVisibility(View.GONE);
		}
		LogTool.FunctionInAndOut(className, "updateHomeMsgUnread",
				LogTool.InAndOut.Out);
	}

	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
		super.onPause();
	}

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
		// Dismisses each dialog this screen may have opened so none stays attached after the
		// screen stops. The login prompt and live-chat dialog are checked for null and visibility
		// first.
		if (RequestLogin != null && RequestLogin.isShowing()) {
			RequestLogin.dismiss();
		}
		if(LCAlertDialog != null && LCAlertDialog.isShowing()) {
			LCAlertDialog.dismiss();
		}
		// Also closes the main activity's registration-success dialog if it is visible.
		if(MyGlobalVars.mMain.registerSuccessDialog != null && MyGlobalVars.mMain.registerSuccessDialog.isShowing()) {
			MyGlobalVars.mMain.registerSuccessDialog.dismiss();
		}
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
	}
}
