package com.teltario.ia.asusapp;

import android.content.Context;
import android.util.Log;

import com.teltario.api.APIClass;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Global variable delcaration.
 * Some variable of this class would be counted as session variable.
 *
 *
 */

public class MyGlobalVars extends MyApplication {

    /**
     * These statics live for the whole process, not per activity. Api stays null until
     * connectionAPI runs.
     */
    public static APIClass Api;
    public static MainActivity mMain;

    public static String gcm_reg_id = ""; // Google cloud message register id
    public static String baidu_user_id = "";
    public static final String baidu_push_api_key = "YOUR_BAIDU_PUSH_API_KEY"; // API Key for Baidu push message
    public static int notify_style = 0;
    public static int notify_unread = 0;
    /**
     * -1 is outside the 0..47 index range, so returnLocale treats it as unknown and gives
     * en_Global.
     */
    public static int language = -1;
    /** 1 on a pad, 0 on a phone: pad layouts show whole pictures. */
    public static int deviceType = 0;
    public static HashMap<String, String> OldLoginData = new HashMap<String, String>();
    public static HashMap<String, String> loginData = new HashMap<String, String>();
    // Sign-in data of the mid generation (profile keys as GetUserDataByTicketApi names them).
    public static HashMap<String, String> ssoData = new HashMap<String, String>();
    public static HashMap<String, String> memberInfo = new HashMap<String, String>();
    // API caches filled by APIClass and read by the screens.
    public static HashMap<String, String> countryCode = new HashMap<String, String>();
    public static ArrayList<HashMap<String, String>> countryCodeArray = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> countryCode2Array = new ArrayList<HashMap<String, String>>();
    public static HashMap<String, String> educationCode = new HashMap<String, String>();
    public static ArrayList<HashMap<String, String>> educationCodeArray = new ArrayList<HashMap<String, String>>();
    public static HashMap<String, String> professionCode = new HashMap<String, String>();
    public static ArrayList<HashMap<String, String>> professionCodeArray = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> myProducts = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> myProductsHashMap = new ArrayList<HashMap<String, String>>();
    public static HashMap<String, String> ProdcutAlternativeImage = new HashMap<String, String>();
    public static HashMap<String, String> supportData = new HashMap<String, String>();
    public static ArrayList<HashMap<String, String>> productsMain = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> HotProduct = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> HotProductNodeArray = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> Level3Product = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> controllerGroupName = new ArrayList<HashMap<String, String>>();
    public static ArrayList<ArrayList<HashMap<String, String>>> controllerItem = new ArrayList<ArrayList<HashMap<String, String>>>();
    public static ArrayList<HashMap<String, String>> Level3controllerGroupName = new ArrayList<HashMap<String, String>>();
    public static ArrayList<ArrayList<HashMap<String, String>>> Level3controllerItem = new ArrayList<ArrayList<HashMap<String, String>>>();
    public static ArrayList<HashMap<String, String>> productInformationArray = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> productInformationSmallArray = new ArrayList<HashMap<String, String>>();
    public static String ProductFeature = "";
    // The toolbar height in pixels that the collapsing product header uses.
    public static int toolbarHeight = (int) (56 * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    public static ArrayList<ArrayList<HashMap<String, String>>> search4Data = new ArrayList<ArrayList<HashMap<String, String>>>();
    // Filled by APIClass: support cases and the open case's text, the last support mail's answer,
    // service centres, news pages, Home CIO articles per tab and categories, articles found, videos.
    public static ArrayList<HashMap<String, String>> techData = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> techRightTextData = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> customerData = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> serviceCenterData = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> indexNewsData = new ArrayList<HashMap<String, String>>();
    public static ArrayList<ArrayList<HashMap<String, String>>> HomeCIO = new ArrayList<ArrayList<HashMap<String, String>>>();
    public static ArrayList<HashMap<String, String>> homeCIOcategoryData = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> categoryData = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> video = new ArrayList<HashMap<String, String>>();
    // SOAP 1.2 bodies, filled by String.format: app id, app key, api id, JSON data.
    public static String getUserDataByTicketBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><call xmlns=\"http://tempuri.org/\"><AppID>%s</AppID><AppKey>%s</AppKey><ApiID>%s</ApiID><Data>%s</Data></call></soap12:Body></soap12:Envelope>";
    // App id, account, secret, ticket, customer id, serial number.
    public static String RegProduct = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><RegProduct xmlns=\"http://tempuri.org/\"><AppID>%s</AppID><Account>%s</Account><Secret>%s</Secret><Ticket>%s</Ticket><CusID>%s</CusID><SN>%s</SN></RegProduct></soap12:Body></soap12:Envelope>";
    // Customer id.
    public static String getQuestionnairesBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><getQuestionnaires xmlns=\"http://tempuri.org/\"><cusid>%s</cusid></getQuestionnaires></soap12:Body></soap12:Envelope>";
    public static int Notify_message = 0;
    public static String appName = "myasus"; // log tag of LogTool
    public static boolean isDebugMode = false; // LogTool.Message logs only when true
    public static boolean checkLogin = false; // the old screens' login flag, set by their login and logout
    // The pad support tab's children and knowledge search: its customer-service and tech-support pages,
    // set by their onCreate; the articles found and the one opened.
    public static com.teltario.ia.asusapp.support.CustomerService.CustomerServiceActivity CustomerService;
    public static com.teltario.ia.asusapp.support.TechSupport.MasterTechActivity MyMasterTechActivity;
    public static boolean checkConnectionIntentPage = false;
    public static ArrayList<HashMap<String, String>> KnowledgeDate = new ArrayList<HashMap<String, String>>();
    public static int knowledgeNO = 0;
    public static String account = ""; // remembered login of the old screens
    public static String pwd = "";
    /** The pad personal centre while it is open. */
    public static android.app.Activity PersonalCenter;
    /** The old login panel: whether it remembers the login, its loading dialog, the member's display name. */
    public static boolean mrememberStatus = false;
    public static android.app.ProgressDialog MyloadingDialog;
    public static String userName = "";
    /** Google OAuth client of the old web sign-in; none is set, so Google's page refuses it. */
    public static String google_client_id = "YOUR_GOOGLE_CLIENT_ID";
    public static String google_redirect_uri = "http://localhost:9004";
    // The old hub's tab host and the tab groups, each set by its tab's onCreate.
    public static android.widget.TabHost mTabHost;
    /** The page the pad home tab opens on; whether the phone home grid is showing. */
    public static String HomePage = "home";
    public static boolean isPhoneHome = false;
    /** The old chat tabs (phone, pad), set by their onCreate; the drawer and language page ask them. */
    public static com.teltario.ia.asusapp.UIComponent.TabPhoneLiveChat tabPhoneLiveChat;
    public static com.teltario.ia.asusapp.UIComponent.TabPadLiveChat tabPadLiveChat;
    public static com.teltario.ia.asusapp.UIComponent.TabGroupActivity tabphoneHome, tabphonePlus, tabphoneSearch, tabphoneService, tabphoneRegister, tabphonePC, tabHomeActivity, tabSearchActivity, tabSupportActivity, tabProductActivity, tabMoreActivity;
    // The screen, set by readScreen at the start and by the old hub: dpi, density, size in px, smallest width in dp.
    public static int dpi, screenWidth, screenHeight, sw;
    public static float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
    public static boolean ifPortrait = true;
    /** The old chat tab: the chat service of the app's country, its skills, the chat's notification id. */
    public static com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatInfo liveChatInfo;
    public static ArrayList<HashMap<String, String>> skillCategory = new ArrayList<HashMap<String, String>>();
    public static int Notify_livechat = 2;
    /** When set, the guided help's live-chat button opens the chat without its node's service group. */
    public static boolean skipServiceGroup;
    public static int new_configuration = 0; // 0 = phone tab set, 1 = pad tab set
    /** The pad search's master-detail page while it is open, set by its onCreate. */
    public static com.teltario.ia.asusapp.Search.Search_new mySearch;
    public static Context appContext;
    public static ArrayList<HashMap<String, String>> messageCategory = new ArrayList<HashMap<String, String>>();
    /** The member's notices: all of them, one list per category, and those of one sender (APIClass.getMessage etc.). */
    public static ArrayList<HashMap<String, String>> noticeMessageData = new ArrayList<HashMap<String, String>>();
    public static ArrayList<ArrayList<HashMap<String, String>>> noticeAllCategoryData = new ArrayList<ArrayList<HashMap<String, String>>>();
    public static ArrayList<HashMap<String, String>> person_detail_message = new ArrayList<HashMap<String, String>>();
    /** A member's picture: String.format(UserPictureURL, size, picture file). */
    public static String UserPictureURL = "https://images.example/user/%s/%s";
    /** The message center as NotifyClass reads it: senders with their last message, one sender's messages, one message. */
    public static ArrayList<HashMap<String, String>> noifySenderListData = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> noifyMsgListData = new ArrayList<HashMap<String, String>>();
    public static HashMap<String, String> noifyMsgData = new HashMap<String, String>();
    public static com.teltario.ia.asusapp.notify.NotifyUtils notifyUtils;
    /** The pad Home CIO screen last opened, and whether a Twitter share came back done. */
    public static com.teltario.ia.asusapp.home.HomeCIO.HomeCIO MyHomeCIO;
    public static boolean twitterFlag = false;
    /** Message subscriptions of this device, as NotifyClass.getAllSenderAndSubCategory lists them. */
    public static ArrayList<HashMap<String, String>> noifyNotifySettingListData = new ArrayList<HashMap<String, String>>();
    /** The Baidu map key; none is set. */
    public static String baiduMapKey;
    /** The pad products tab, whose children's dialogs and resources it serves. */
    public static Context productsContext;
    /** The screen that started a Twitter share. */
    public static Context twitterParentActivity;
    /** The pad search screen, set by its onCreate. */
    public static com.teltario.ia.asusapp.Search.SearchActivity Search;
    /** The pad software-update list, set by its onCreate. */
    public static com.teltario.ia.asusapp.support.MyProduct.MyProductActivityNew MyProductActivityNew;

    /** The analytics tracker; the old screens ask for it with their language code before they send hits. */
    public com.google.analytics.tracking.android.Tracker getTracker(String lang) {
        return com.google.analytics.tracking.android.EasyTracker.getInstance(this);
    }

    private static android.content.SharedPreferences.Editor editor;

    /** The app's preferences (those of AppFlags). */
    public static android.content.SharedPreferences getPreferences() {
        return core.base.app.AppFlags.getPreferences();
    }

    /** One editor shared by all callers, so that values put through one call are applied by the next. */
    public static synchronized android.content.SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPreferences().edit();
        }
        return editor;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    /** 1 once this device is registered for push with the message server, 0 when that failed. */
    public static int pushState = 0;

    /** An int setting of the old screens, in the file where MainTabActivity keeps "language". */
    public static void saveInt(String key, int value) {
        core.base.app.AppFlags.getContext().getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return core.base.app.AppFlags.getContext().getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /** Analytics: the screen now shown. */
    public static void setGATrack(String screen) {
        com.teltario.ia.asusapp.analytics.AnalyticsTracker.trackScreen(screen);
    }

    /** Analytics: the member who signed in. */
    public void setTrackerSignIn(String userId) {
        com.teltario.ia.asusapp.analytics.AnalyticsTracker.trackEvent("login", "signin", userId);
    }

    /** Analytics: an event, named by its path. */
    public static void sendEventTracker(String path) {
        com.teltario.ia.asusapp.analytics.AnalyticsTracker.track(path);
    }

    @Override
    public void onCreate() {
        Log.d("myasus", "<MyGlobalVars><onCreate><In>");
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver is created, so Baidu
        // push is initialised first.
        NotifyClass.checkInitBaiduPush(getApplicationContext());
        notifyUtils = new com.teltario.ia.asusapp.notify.NotifyUtils();
        readScreen(getResources());
        Log.d("myasus", "<MyGlobalVars><onCreate><Out>");
    }

    /** The screen's size and density, and which tab set of the old hub it takes (a phone's below 600 dp). */
    public static void readScreen(android.content.res.Resources res) {
        android.util.DisplayMetrics dm = res.getDisplayMetrics();
        dpi = dm.densityDpi;
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        sw = res.getConfiguration().smallestScreenWidthDp;
        ifPortrait = sw < 600;
        new_configuration = ifPortrait ? 0 : 1;
    }

    public static void connectionAPI(Context context) {
        Log.d("myasus", "<MyGlobalVars><connectionAPI><In>");
        // Each call replaces the shared Api instance with a new one built on the given context.
        Api = new APIClass(context);
        Log.d("myasus", "<MyGlobalVars><connectionAPI><Out>");
    }

}
