/*
 * Hosts the older tabbed screens. onCreate fills MyGlobalVars, wires the header, drawer, account
 * helper and unread receiver, then shows the China consent alert or calls LaunchAPP. LaunchAPP
 * builds the phone or pad tab set and routes the launch intent. Each tab is a TabGroupActivity
 * with a stack of child activities. Children turn options-menu items on by setting flags in
 * action_menu, which onPrepareOptionsMenu maps onto MENU_IDS. onOptionsItemSelected passes each
 * click to the current tab's top child, picked by its class. MainTabHost stays null until
 * LaunchAPP runs, which is why onNewIntent checks it.
 */
package com.teltario.ia.asusapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Locale;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.teltario.ia.asusapp.Login.LoginClass;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.Phone.Home.MarketEvent.MarketEventActivity;
import com.teltario.ia.asusapp.Phone.Home.Message_Center.PhoneMsgCenterActivity;
import com.teltario.ia.asusapp.Phone.Home.Message_Center.PhoneMsgCenterDetailFrag;
import com.teltario.ia.asusapp.Phone.Home.Message_Center.PhoneMsgCenterTitleFrag;
import com.teltario.ia.asusapp.Phone.Home.News.News_Detail_Fragment;
import com.teltario.ia.asusapp.Phone.Home.Products.PhoneFilterResult;
import com.teltario.ia.asusapp.Phone.Home.Products.PhoneProductLevel3Activity;
import com.teltario.ia.asusapp.Phone.Home.Products.PhoneProductsActivity;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.Phone.Home.Support.FAQ.FAQDetailActivity;
import com.teltario.ia.asusapp.Phone.Home.Support.FAQ.FAQDetailQuestFrag;
import com.teltario.ia.asusapp.Phone.Home.Support.ServiceCenter.ServiceCenter;
import com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry.SupportInquiry;
import com.teltario.ia.asusapp.Phone.Login.PhoneLoginDialog;
import com.teltario.ia.asusapp.Phone.Search.FaqPager;
import com.teltario.ia.asusapp.Phone.Search.PhoneSearchActivity;
import com.teltario.ia.asusapp.Phone.Search.Search_News_Fragment;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.Products.ProductsActivity;
import com.teltario.ia.asusapp.Products.ProductsHistoryDialog;
import com.teltario.ia.asusapp.Search.SearchActivity;
import com.teltario.ia.asusapp.Search.SearchNewsContentActivity;
import com.teltario.ia.asusapp.UIComponent.CTACheckerAlert;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.MainTabActivity;
import com.teltario.ia.asusapp.UIComponent.SelectLocaleAlert;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabHomeActivity;
import com.teltario.ia.asusapp.UIComponent.TabMoreActivity;
import com.teltario.ia.asusapp.UIComponent.TabMyASUSSetting;
import com.teltario.ia.asusapp.UIComponent.TabPadLiveChat;
import com.teltario.ia.asusapp.UIComponent.TabPhoneHomeActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneLiveChat;
import com.teltario.ia.asusapp.UIComponent.TabPhonePCActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneRegisterActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneServiceActivity;
import com.teltario.ia.asusapp.UIComponent.TabPhoneSearchActivity;
import com.teltario.ia.asusapp.UIComponent.TabProductActivity;
import com.teltario.ia.asusapp.UIComponent.TabSearchActivity;
import com.teltario.ia.asusapp.UIComponent.TabSupportActivity;
import com.teltario.ia.asusapp.home.FAQ.FAQActivity;
import com.teltario.ia.asusapp.home.FAQ.FaqQuestionFrag;
import com.teltario.ia.asusapp.home.LiveChat.Pad_LiveChatWeb;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterActivity;
import com.teltario.ia.asusapp.home.Message_Center.MsgCenterTitleFrag;
import com.teltario.ia.asusapp.more.NewNews.News_WebView;
import com.teltario.ia.asusapp.support.ServiceCenter.BaiduServiceCenterActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.MasterServiceCenterActivity;
import com.teltario.ia.asusapp.support.SupportInquiry.SupportInquiryActivity;

import core.base.app.api.member.LoginState;

/**
 * The old tab hub, started by the old push intents. Each tab runs a TabGroupActivity with its own
 * stack of children; the children share this activity's action bar, options menu (one flag per
 * item in action_menu), drawer and login dialog. The pages a notification opens are named by
 * class name, as the manifest names them.
 */
public class MainActivity extends MainTabActivity {
	/**
	 * Tag passed to LogTool on entry and exit of the methods.
	 */
	private final String className = MainActivity.class.getSimpleName();
	/** Path prefix of the development servers; "" for the production ones. */
	public static String MSG_ifdev = "";
	/** Version segment of the message-server URLs. */
	public static String MSG_version = "v1";
	/** Use the test live-chat tenant. */
	public static boolean OnlineChat_ifdev = false;

	// Indexes into action_menu, one per options-menu item.
	public static final int menu_search = 0, menu_setting = 1, menu_list = 2, menu_share = 3, menu_refresh = 4,
			menu_next = 5, menu_browser = 6, menu_faq_filter = 7, menu_filter = 8, menu_leave = 9,
			menu_inquiry_history = 10, menu_select = 11, menu_map_refresh = 12, menu_mymarketevent = 13;
	/**
	 * Order must match the menu_* indexes, since onPrepareOptionsMenu pairs action_menu[i] with
	 * MENU_IDS[i]; menu_share (3) maps to R.id.menu_sharing.
	 */
	private static final int[] MENU_IDS = {R.id.menu_search, R.id.menu_setting, R.id.menu_list, R.id.menu_sharing,
			R.id.menu_refresh, R.id.menu_next, R.id.menu_browser, R.id.menu_faq_filter, R.id.menu_filter,
			R.id.menu_leave, R.id.menu_inquiry_history, R.id.menu_select, R.id.menu_map_refresh, R.id.menu_mymarketevent};
	/** Phone tabs: 0 home, 1 personal centre, 2 hotline, 3 settings, 4 search, 5 register, 6 live chat. */
	static final Class<?>[] PHONE_TABS = {TabPhoneHomeActivity.class, TabPhonePCActivity.class, TabPhoneServiceActivity.class,
			TabMyASUSSetting.class, TabPhoneSearchActivity.class, TabPhoneRegisterActivity.class, TabPhoneLiveChat.class};
	/** Pad tabs: 0 home, 1 products, 2 search, 3 settings, 4 live chat, 5 support, 6 more. */
	static final Class<?>[] PAD_TABS = {TabHomeActivity.class, TabProductActivity.class, TabSearchActivity.class,
			TabMyASUSSetting.class, TabPadLiveChat.class, TabSupportActivity.class, TabMoreActivity.class};
	/** The pad tabs' labels, one per PAD_TABS entry (the phone's tab bar is hidden: its drawer reaches the tabs). */
	static final int[] PAD_LABELS = {R.string.phone_maintab_home, R.string.phone_home_products, R.string.hub_search,
			R.string.phone_maintab_setting, R.string.phone_home_livechat, R.string.pad_maintab_support, R.string.pad_maintab_more};
	/**
	 * Both tab sets put home at index 0 and settings at index 3, so these indexes hold for phone
	 * and pad alike.
	 */
	public static final int TAB_HOME = 0, TAB_SETTING = 3;

	/**
	 * A flag of 1 shows the item; any other value hides it.
	 */
	public int[] action_menu = new int[MENU_IDS.length];
	public TabHost MainTabHost;
	public ActionBar actionBar;
	public DrawerLayout mDrawerLayout;
	public ActionBarDrawerToggle mDrawerToggle;
	public SearchView searchView;
	public MenuItem searchMenuItem;
	public View Login, Search;
	public TextView title_name;
	public AlertDialog registerSuccessDialog;
	public AsusAccountHelper mAsusAccountHelper;
	/**
	 * Typed as Activity, made lazily in expandLog and cast back to PhoneLoginDialog or LoginClass
	 * there.
	 */
	public Activity plogin, padLogin;
	/**
	 * hasACM is set in onCreate from whether the account token helper service resolves on the
	 * device.
	 */
	public boolean hasACM, isAutoRefreshACM, ifAKAMI;

	/** Unread count pushed by GCM or Baidu: stored, then shown on the home grid. */
	private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogTool.FunctionInAndOut(className, "unreadReceiver", InAndOut.In);
			// A broadcast without the extra stores 0; invalidateOptionsMenu re-runs
			// onPrepareOptionsMenu.
			saveNotifyUnread(intent.getIntExtra("unread", 0));
			invalidateOptionsMenu();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		// Static reference to the live hub; onDestroy clears it only if it still points here.
		MyGlobalVars.mMain = this;
		MyGlobalVars.appContext = getApplicationContext();
		MyGlobalVars.readScreen(getResources());
		// The old stored login, unless a login through the app is in force; checkLogin is LoginState's answer.
		if (!LoginState.isLoggedIn()) getLoginData();
		// Read after getLoginData, but it is always LoginState's answer, whatever the old stored
		// login held.
		MyGlobalVars.checkLogin = LoginState.isLoggedIn();
		MyGlobalVars.connectionAPI(this);
		// The old hub's stored country, else the one the start applied (-1 when none was chosen).
		int stored = getLanguage();
		// Only a stored country overrides the value already in MyGlobalVars.language.
		if (stored != -1) MyGlobalVars.language = stored;
		setContentView(R.layout.main_tab);
		actionBar = getActionBar();
		// The hub's drawer, there before any tab's page resumes; the home page puts its own in its place.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.hub_drawer);
		// The toggle ties the action bar's home button to the drawer; onPostCreate and
		// onConfigurationChanged keep its indicator in step.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.asus_ic_drawer, R.string.app_name, R.string.app_name);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		Login = findViewById(R.id.header_login);
		Search = findViewById(R.id.header_search);
		title_name = (TextView) findViewById(R.id.title_name);
		Login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { expandLog(); }
		});
		Search.setOnClickListener(new View.OnClickListener() {
			// Index 2 is the pad search tab; the header is only visible when not portrait.
			public void onClick(View v) { MainTabHost.setCurrentTab(2); }
		});
		findViewById(R.id.pad_header).setVisibility(MyGlobalVars.ifPortrait ? View.GONE : View.VISIBLE);
		// resolveService returns null when no service in that package answers the action, so the
		// helper is built only when the service is present.
		hasACM = getPackageManager().resolveService(new Intent(AsusAccountHelper.TOKEN_HELPER_SERVICE_ACTION)
				.setPackage(AsusAccountHelper.INENT_TOKEN_HELPER_PACKAGE), 0) != null;
		if (hasACM) {
			mAsusAccountHelper = new AsusAccountHelper(this);
			mAsusAccountHelper.onActivityCreated();
		}
		IntentFilter unread = new IntentFilter("com.teltario.ia.asusapp.GCMIntent.unread");
		unread.addAction("com.teltario.ia.asusapp.BaiduIntent.unread");
		// Local broadcasts only; onDestroy unregisters the same receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(unreadReceiver, unread);
		// China asks for consent before anything else starts.
		if (MyGlobalVars.language == CountryUtility.CN && !getCTAcheck()) {
			// LaunchAPP is not called on this path, so MainTabHost stays null until it runs.
			new CTACheckerAlert(this).show();
		} else {
			LaunchAPP();
		}
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}

	/** Start-up after consent: the tab set, then the page the launch intent asks for. */
	public void LaunchAPP() {
		LogTool.FunctionInAndOut(className, "LaunchAPP", InAndOut.In);
		MainTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Tabs whose content is an intent need the LocalActivityManager passed to setup.
		MainTabHost.setup(getLocalActivityManager());
		MyGlobalVars.mTabHost = MainTabHost;
		Class<?>[] tabs = MyGlobalVars.ifPortrait ? PHONE_TABS : PAD_TABS;
		for (int i = 0; i < tabs.length; i++) {
			Class<?> tab = tabs[i];
			Intent content = new Intent(this, tab);
			String name = tab.getSimpleName();
			if (name.equals("TabHomeActivity")) content.putExtra("HomePage", "home");
			if (name.equals("TabSupportActivity")) content.putExtra("from", "main");
			// The tab tag is the class's simple name, which logoutFunc uses to destroy the home
			// tab. The pad indicator reads PAD_LABELS[i], so PAD_LABELS must follow PAD_TABS in
			// length and order.
			MainTabHost.addTab(MainTabHost.newTabSpec(name).setIndicator(MyGlobalVars.ifPortrait ? name : getString(PAD_LABELS[i])).setContent(content));
		}
		if (MyGlobalVars.ifPortrait) MainTabHost.getTabWidget().setVisibility(View.GONE);
		// No country chosen yet: the hub asks for one, starting from the device's.
		if (MyGlobalVars.language == -1) {
			Locale device = Locale.getDefault();
			new SelectLocaleAlert(this, CountryUtility.returnLocaleIndex(device.getCountry(), device.getLanguage())).show();
		}
		if (!isTutorialPageShownAlrealy()) {
			startActivity(new Intent(this, TutorialPage.class).putExtra("lang", MyGlobalVars.language));
		}
		// Handled only once the tabs exist.
		handleIntent(getIntent());
		LogTool.FunctionInAndOut(className, "LaunchAPP", InAndOut.Out);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the newest intent, so if LaunchAPP has not run yet it handles this one when it
		// does.
		setIntent(intent);
		if (MainTabHost != null) handleIntent(intent);
	}

	/** Opens the page a notification names; with no action the hub only comes to the front. */
	void handleIntent(Intent intent) {
		String action = intent.getAction();
		LogTool.Message(Log.DEBUG, "myasus", "<MainActivity><handleIntent> " + action);
		if (action == null) return;
		// endsWith accepts any action with this suffix, so the GCM and Baidu variants take the
		// same path.
		if (action.endsWith("Intent.message_center")) {
			MainTabHost.setCurrentTab(TAB_HOME);
			startInTab(MyGlobalVars.ifPortrait ? MyGlobalVars.tabphoneHome : MyGlobalVars.tabHomeActivity,
					MyGlobalVars.ifPortrait ? "Phone.Home.Message_Center.PhoneMsgCenterActivity" : "home.Message_Center.MsgCenterActivity",
					intent);
		} else if (action.endsWith("Intent.myasus")) {
			MainTabHost.setCurrentTab(TAB_HOME);
			if ("Products".equals(intent.getStringExtra("pageName")) && MyGlobalVars.ifPortrait) {
				startInTab(MyGlobalVars.tabphoneHome, "Phone.Home.Products.ProductView.PhoneProductView", intent);
			}
		} else if (action.equals("com.teltario.ia.asusapp.LCIntent")) {
			// Live chat is tab 6 in the phone set and tab 4 in the pad set.
			MainTabHost.setCurrentTab(MyGlobalVars.ifPortrait ? 6 : 4);
		}
	}

	/** Pushes a child, named by class, onto a tab's stack with the extras of the intent given; the child reads it as opened from a message. */
	private void startInTab(TabGroupActivity tab, String child, Intent extras) {
		// The tab's group is null until that tab has been created, and then nothing is opened.
		if (tab == null) return;
		Intent i = childIntent(child).setAction("fromMsgIntent");
		if (extras.getExtras() != null) i.putExtras(extras.getExtras());
		// The full class name doubles as the child's id in the stack;
		// "Phone.Home.Products.ProductView.PhoneProductView" becomes
		// "com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView".
		tab.startChildActivity(i.getComponent().getClassName(), i);
	}

	private Intent childIntent(String name) {
		return new Intent().setClassName(this, "com.teltario.ia.asusapp." + name);
	}


	/** The current tab's top screen: the menu items that it switches on are handed to it. */
	private Activity currentChild() {
		Activity tab = getCurrentActivity();
		// Null when the current tab is not an ActivityGroup, and then no menu action finds a
		// target.
		return tab instanceof ActivityGroup ? ((ActivityGroup) tab).getCurrentActivity() : null;
	}

	public void hideAllBtnOnActionBar() {
		for (int i = 0; i < action_menu.length; i++) action_menu[i] = 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		searchMenuItem = menu.findItem(R.id.menu_search);
		searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				searchMenuItem.collapseActionView();
				// The search tab's screen reads the keyword and the kind of page the search came from, and starts afresh.
				Activity child = currentChild();
				// The lowercased class name decides the source: a name containing ".products."
				// gives "Products", one containing ".faq." gives "FAQ", and anything else gives
				// "News", including no child at all.
				String from = child == null ? "" : child.getClass().getName().toLowerCase(Locale.ROOT);
				// commit writes synchronously, so the keyword is stored before the search screen
				// is started and reads it.
				getSharedPreferences("tao", MODE_PRIVATE).edit().putString("search_key", query)
						.putString("search_from", from.contains(".products.") ? "Products" : from.contains(".faq.") ? "FAQ" : "News").commit();
				TabGroupActivity search = MyGlobalVars.ifPortrait ? MyGlobalVars.tabphoneSearch : MyGlobalVars.tabSearchActivity;
				if (search != null) {
					Class<?> screen = MyGlobalVars.ifPortrait ? PhoneSearchActivity.class : SearchActivity.class;
					search.finishChooseChild(0);
					search.startChildActivity(screen.toString(), new Intent(search, screen));
				}
				// Search is tab 4 in the phone set and tab 2 in the pad set.
				MainTabHost.setCurrentTab(MyGlobalVars.ifPortrait ? 4 : 2);
				return true;
			}
			public boolean onQueryTextChange(String newText) { return false; }
		});
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU_IDS.length; i++) {
			MenuItem item = menu.findItem(MENU_IDS[i]);
			// Ids missing from the inflated menu are skipped.
			if (item != null) item.setVisible(action_menu[i] == 1);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogTool.FunctionInAndOut(className, "onOptionsItemSelected", InAndOut.In);
		// The drawer toggle gets the home button first; only if it declines does Up pop the tab's
		// stack.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) return true;
		int id = item.getItemId();
		Activity child = currentChild();
		if (id == android.R.id.home) {
			// Up on a child page pops the current tab's stack.
			Activity tab = getLocalActivityManager().getCurrentActivity();
			if (tab != null) tab.onBackPressed();
		} else if (id == R.id.menu_setting) {
			MainTabHost.setCurrentTab(TAB_SETTING);
		} else if (id == R.id.menu_search) {
			searchMenuItem.expandActionView();
		} else if (id == R.id.menu_list) {
			// Each product screen keeps its own history dialog; any other child gives null and the
			// click does nothing.
			ProductsHistoryDialog history = child instanceof PhoneProductsActivity ? ((PhoneProductsActivity) child).historyDialog
					: child instanceof PhoneProductLevel3Activity ? ((PhoneProductLevel3Activity) child).historyDialog
					: child instanceof PhoneFilterResult ? ((PhoneFilterResult) child).historyDialog
					: child instanceof PhoneProductView ? ((PhoneProductView) child).historyDialog
					: child instanceof ProductsActivity ? ((ProductsActivity) child).phDialog
					: child instanceof ProductsAdvancedDetailActivity ? ((ProductsAdvancedDetailActivity) child).phDialog : null;
			if (history != null) history.loadHistory();
		} else if (id == R.id.menu_filter) {
			if (child instanceof PhoneFilterResult) ((PhoneFilterResult) child).filterDialog.show();
		} else if (id == R.id.menu_sharing) {
			if (child instanceof News_Detail_Fragment) ((News_Detail_Fragment) child).newsShare();
			else if (child instanceof News_WebView) ((News_WebView) child).newsShare();
			else if (child instanceof Search_News_Fragment) ((Search_News_Fragment) child).searchShare();
			else if (child instanceof SearchNewsContentActivity) ((SearchNewsContentActivity) child).searchShare();
		} else if (id == R.id.menu_refresh) {
			if (child instanceof LiveChatWeb) ((LiveChatWeb) child).refresh();
			else if (child instanceof Pad_LiveChatWeb) ((Pad_LiveChatWeb) child).refresh();
			else if (child instanceof BaiduServiceCenterActivity) ((BaiduServiceCenterActivity) child).serviceCenterListViewInit();
		} else if (id == R.id.menu_next) {
			if (child instanceof LiveChatWeb) ((LiveChatWeb) child).next();
			else if (child instanceof Pad_LiveChatWeb) ((Pad_LiveChatWeb) child).next();
		} else if (id == R.id.menu_browser) {
			if (child instanceof LiveChatWeb) ((LiveChatWeb) child).browser();
			else if (child instanceof Pad_LiveChatWeb) ((Pad_LiveChatWeb) child).browser();
		} else if (id == R.id.menu_faq_filter) {
			// The FAQ questions page of the current screen's pager.
			if (child instanceof FAQDetailActivity) ((FAQDetailQuestFrag) ((FAQDetailActivity) child).getFaqViewPagerAdapter().getItem(0)).faqFilterDialogShow();
			else if (child instanceof FAQActivity) ((FaqQuestionFrag) ((FAQActivity) child).getFaqViewPagerAdapter().getItem(0)).faqFilterDialogShow();
			else if (child instanceof PhoneSearchActivity) ((FaqPager) ((PhoneSearchActivity) child).getTabPagerAdapter().getItem(2)).faqFilterDialogShow();
		} else if (id == R.id.menu_leave) {
			if (child instanceof com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatActivity) ((com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatActivity) child).disconnectedByUser();
			else if (child instanceof com.teltario.ia.asusapp.home.LiveChat.LiveChatActivity) ((com.teltario.ia.asusapp.home.LiveChat.LiveChatActivity) child).disconnectedByUser();
		} else if (id == R.id.menu_inquiry_history) {
			if (child instanceof SupportInquiry) ((SupportInquiry) child).startInquiryHistory();
			else if (child instanceof SupportInquiryActivity) ((SupportInquiryActivity) child).startInquiryHistory();
		} else if (id == R.id.menu_select) {
			// Selection mode on the message centre's list, nothing ticked yet.
			android.app.Fragment list = child instanceof PhoneMsgCenterActivity ? child.getFragmentManager().findFragmentById(R.id.message_center_frag)
					: child instanceof MsgCenterActivity ? child.getFragmentManager().findFragmentById(R.id.message_center_title_frag) : null;
			if (list instanceof PhoneMsgCenterTitleFrag) ((PhoneMsgCenterTitleFrag) list).setActionMenu();
			else if (list instanceof PhoneMsgCenterDetailFrag) ((PhoneMsgCenterDetailFrag) list).setActionMenu();
			else if (list instanceof MsgCenterTitleFrag) ((MsgCenterTitleFrag) list).setActionMenu();
		} else if (id == R.id.menu_map_refresh) {
			if (child instanceof ServiceCenter) ((ServiceCenter) child).loadMStoreInfo();
			else if (child instanceof MasterServiceCenterActivity) ((MasterServiceCenterActivity) child).serviceCenterListViewInit();
		} else if (id == R.id.menu_mymarketevent) {
			if (child instanceof MarketEventActivity) ((MarketEventActivity) child).goToMyMarketEvent();
		} else {
			// Only ids not listed above reach super.
			return super.onOptionsItemSelected(item);
		}
		// Listed ids count as handled even when the child matched no branch.
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after the state restore, when the drawer's open state is
		// known.
		if (mDrawerToggle != null) mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/** Opens the login dialog of the phone or the pad, made once and kept (a language change drops it). */
	public void expandLog() {
		LogTool.FunctionInAndOut(className, "expandLog", InAndOut.In);
		// The drawer is closed first so the dialog is not shown under it.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.closeDrawers();
		if (MyGlobalVars.ifPortrait) {
			if (plogin == null) plogin = new PhoneLoginDialog(this);
			((PhoneLoginDialog) plogin).register();
		} else {
			if (padLogin == null) padLogin = new LoginClass(this);
			((LoginClass) padLogin).register();
		}
	}

	public void closeLog() {
		LogTool.FunctionInAndOut(className, "closeLog", InAndOut.In);
		invalidateOptionsMenu();
	}

	/** Logs out; source 1 is the drawer. */
	public void logoutFunc(int source) {
		LogTool.FunctionInAndOut(className, "logoutFunc " + source, InAndOut.In);
		// Clears the in-memory login and member data as well as the stored login.
		MyGlobalVars.loginData.clear();
		MyGlobalVars.memberInfo.clear();
		MyGlobalVars.checkLogin = false;
		MyGlobalVars.pwd = "";
		clearLoginData();
		closeLog();
		if (actionBar != null) actionBar.setSubtitle(R.string.login);
		// The home tab is rebuilt so its drawer shows the logged-out rows.
		TabGroupActivity home = MyGlobalVars.ifPortrait ? MyGlobalVars.tabphoneHome : MyGlobalVars.tabHomeActivity;
		if (home != null) {
			// The current tab cannot be torn down while shown, so the hub moves to settings first.
			if (MainTabHost.getCurrentTab() == TAB_HOME) MainTabHost.setCurrentTab(TAB_SETTING);
			// Destroys the home tab's activity by its tag; selecting home again at the next step
			// starts it afresh from its intent.
			getLocalActivityManager().destroyActivity((MyGlobalVars.ifPortrait ? PHONE_TABS : PAD_TABS)[TAB_HOME].getSimpleName(), true);
		}
		// Runs even when the home group is null, so home is always selected after logout.
		MainTabHost.setCurrentTab(TAB_HOME);
		LogTool.FunctionInAndOut(className, "logoutFunc", InAndOut.Out);
	}

	/** Opens member registration in its tab (phone tab 5). */
	public void register() {
		closeLog();
		// Index 5 is the register tab in the phone set.
		MainTabHost.setCurrentTab(5);
	}

	public void createMemberRegisterSuccessDialog() {
		// The positive button has no listener, so it only dismisses the dialog.
		registerSuccessDialog = new AlertDialog.Builder(this).setTitle(R.string.app_name)
				.setMessage(R.string.register_success).setPositiveButton(R.string.check, null).create();
		registerSuccessDialog.show();
	}

	/** Closes the pad web panel (live-chat web page) and shows the header search again. */
	public void closewebPad() {
		Activity tab = getLocalActivityManager().getCurrentActivity();
		// Pops only while midlist_size reports more than one, so the tab's root screen stays.
		if (tab instanceof TabGroupActivity && ((TabGroupActivity) tab).midlist_size() > 1) tab.onBackPressed();
		Search.setVisibility(View.VISIBLE);
	}

	/** Pad back: the current tab's back handling. */
	public void pad_back() {
		Activity tab = getLocalActivityManager().getCurrentActivity();
		if (tab != null) tab.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadReceiver);
		if (mAsusAccountHelper != null) mAsusAccountHelper.onDestroy();
		// Leaves the static alone if a newer hub has already replaced it.
		if (MyGlobalVars.mMain == this) MyGlobalVars.mMain = null;
		super.onDestroy();
	}
}
