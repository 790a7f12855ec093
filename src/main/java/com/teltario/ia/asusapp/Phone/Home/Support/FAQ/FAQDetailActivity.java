/*
 * Shows one FAQ entry inside a TabGroupActivity, either as a web page or as a two-tab pager of
 * question and video fragments. onCreate picks the mode from the intent: a URL extra shows the
 * WebView and hides the pager, otherwise a level extra shows the pager and hides the WebView, and
 * with neither extra both keep the layout's visibility. The WebView's client routes dial links,
 * downloads and page loads, and ties the loading dialog to page start and finish. onResume and the
 * page listener reconfigure the main activity's action bar and menu flags.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.FAQ;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.Vector;

public class FAQDetailActivity extends FragmentActivity {
    private final String className = FAQDetailActivity.class.getSimpleName();
    public WebView webview;
    private LoadingProgressDialog loadingDialog;
    private Context mContext;
    private ViewPager pager;
    private TabPagerAdapter adapter;
    /**
     * title comes from the Name extra and feeds the action bar title and the onStart tracking
     * name. searchKey is read only in pager mode and feeds the page-change tracking.
     */
    private String title, searchKey;
    /**
     * The enclosing activity; it supplies resources and the dialog's context, and starts the
     * download intents.
     */
    private TabGroupActivity parentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        MyGlobalVars mGlobal = (MyGlobalVars) getApplicationContext();
        //Get tracker.
        mGlobal.getTracker(MyGlobalVars.Api.getLangTwo());
        View viewToLoad = LayoutInflater.from(getParent()).inflate(
                R.layout.faq_detail, null);
        setContentView(viewToLoad);
        mContext = this;
        parentActivity = (TabGroupActivity) getParent();
        loadingDialog = new LoadingProgressDialog(parentActivity);
        webview = (WebView) findViewById(R.id.faq_webview);
        pager = (ViewPager) findViewById(R.id.faq_pager);
        PagerTabStrip mPagerTabStrip = (PagerTabStrip) findViewById(R.id.faq_pagertab);
        mPagerTabStrip.setTabIndicatorColor(mContext.getResources().getColor(
                R.color.phone_base));

        Intent intent = getIntent();
        title = intent.getStringExtra("Name");

        // URL takes priority, so an intent with both URL and level extras opens the web page and
        // ignores level.
        if (intent.hasExtra("URL")) {
            String url = intent.getStringExtra("URL");
            webview.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            setWebView(url);
        } else if (intent.hasExtra("level")) {
            String level = intent.getStringExtra("level");
            searchKey = intent.getStringExtra("searchKey");
            webview.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            setPager(level, searchKey);

        }
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);
        // Example: a Name of Battery gives QSBatteryFAQ; with no Name extra, title is null and the
        // string becomes QSnullFAQ.
        MyGlobalVars mGlobal = (MyGlobalVars) getApplicationContext();
        //Send FAQ detail gatrack
        mGlobal.setGATrack("QS" + title + "FAQ");
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
    }

    @Override
    public void onResume() {
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);

        super.onResume();
        // Only search and setting are flagged 1 after everything is hidden, and
        // invalidateOptionsMenu rebuilds the menu from those flags.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(title);
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        // With the indicator disabled and the drawer locked closed, the side menu can't be opened
        // while this page is in front.
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        MyGlobalVars.mMain.mDrawerLayout
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);

    }

    @Override
    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        super.onDestroy();
        webview.loadUrl(parentActivity
                .getResources().getString(R.string.EmptyPage));
        webview = null;
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }

    /**
     * Configures the WebView for wide viewport, JavaScript, plugins and zoom, loads the URL, then
     * installs the clients that handle navigation, resource loads and file choosing.
     */
    private void setWebView(String url) {
        LogTool.FunctionInAndOut(className, "setWebView", LogTool.InAndOut.In);

        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setDisplayZoomControls(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                true);
        // Every request from this WebView carries the default user agent plus a fixed suffix.
        webview.getSettings().setUserAgentString(
                webview.getSettings().getUserAgentString() + ",MyASUS");
        webview.setWebChromeClient(new WebChromeClient());
        webview.setInitialScale(100);

        webview.loadUrl(url);

        webview.setWebViewClient(new WebViewClient() {

            // download
            @Override
            public void onLoadResource(WebView view, String url) {
                // A resource ending in .pdf or .zip is handed to whatever app handles ACTION_VIEW
                // for it. If starting that app throws, for example when no app can handle it, the
                // error is only printed. Other resources get the default handling.
                if (url.endsWith(".pdf") || url.endsWith(".zip")) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        parentActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else
                    super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // about:blank loads neither show nor hide the dialog; every other page shows it at
                // start and dismisses it at finish.
                if (!url.equals("about:blank")) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!url.equals("about:blank")) {
                    loadingDialog.dismiss();
                }
            }

            // Always returns true, so the WebView never follows a link on its own. tel: links open
            // the dialer through the main activity, http and https links load into this same
            // WebView, and any other scheme, such as mailto:, does nothing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent;
                    try {
                        intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse(url));
                        MyGlobalVars.mMain.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("http:")
                        || url.startsWith("https:")) {
                    view.loadUrl(url);
                }
                return true;
            }

        });
        // Replaces the plain WebChromeClient set above. All three openFileChooser overloads reduce
        // to the one-argument form, which opens a chooser for image content through
        // MyGlobalVars.tabphoneHome with request code 123.
        webview.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                MyGlobalVars.tabphoneHome.startActivityForResult(
                        Intent.createChooser(i, parentActivity
                                .getResources().getString(
                                        R.string.dia_choose_file)), 123);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                    String acceptType) {
                openFileChooser(uploadMsg);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                    String acceptType, String capture) {
                openFileChooser(uploadMsg);

            }
        });

        LogTool.FunctionInAndOut(className, "setWebView", LogTool.InAndOut.Out);
    }

    private void setPager(String level, String searchKey) {
        LogTool.FunctionInAndOut(className, "setPager", LogTool.InAndOut.In);
        Bundle args = new Bundle();
        args.putString("level", level);
        args.putString("searchKey", searchKey);

        // Both fragments get the same Bundle, so each reads the same level and searchKey. The
        // vector order puts questions at position 0 and video at 1, matching the inner adapter's
        // titles and the listener's cases.
        FAQDetailQuestFrag qf = new FAQDetailQuestFrag();
        FAQDetailVideoFrag vf = new FAQDetailVideoFrag();
        qf.setArguments(args);
        vf.setArguments(args);

        Vector<Fragment> fragments = new Vector<Fragment>();
        fragments.add(qf);
        fragments.add(vf);

        adapter = new TabPagerAdapter(mContext, getSupportFragmentManager(),
                fragments);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(listener);
        pager.setCurrentItem(0);
        LogTool.FunctionInAndOut(className, "setPager", LogTool.InAndOut.Out);
    }

    /**
     * Returns null when the activity was opened with a URL, since only setPager creates the
     * adapter.
     */
    public TabPagerAdapter getFaqViewPagerAdapter() {
        LogTool.FunctionInAndOut(className, "getFaqViewPagerAdapter",
                LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "getFaqViewPagerAdapter");
        return adapter;
    }

    /**
     * Pager adapter for this screen. It keeps the caller's vector, titles position 0 as questions
     * and 1 as video, and gives an empty title for any other position.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final String className = TabPagerAdapter.class.getSimpleName();
        private Context mContext;
        private Vector<Fragment> fragments;

        public TabPagerAdapter(Context context, FragmentManager fm,
                Vector<Fragment> _fragments) {
            super(fm);
            LogTool.FunctionInAndOut(className, "TabPagerAdapter",
                    LogTool.InAndOut.In);
            mContext = context;
            fragments = _fragments;
            LogTool.FunctionInAndOut(className, "TabPagerAdapter",
                    LogTool.InAndOut.Out);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            LogTool.FunctionInAndOut(className, "getPageTitle",
                    LogTool.InAndOut.In);
            String title = "";
            switch (position) {
            case 0:
                LogTool.FunctionReturn(className, "getPageTitle", 0);
                title = mContext.getResources().getString(R.string.faq_question);
                break;
            case 1:
                LogTool.FunctionReturn(className, "getPageTitle", 1);
                title = mContext.getResources().getString(R.string.faq_video);
                break;
            default:
                LogTool.FunctionReturn(className, "getPageTitle", 2);
                title = "";
                break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int i) {
            LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);

            LogTool.FunctionReturn(className, "getItem");
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItem");
            return fragments.size();
        }
    }

    /**
     * Page changes switch the tracking name and the FAQ filter flag. Position 0 sets the flag to 1
     * and sends QS + searchKey + FAQ; position 1 sets it to 0 and sends QS + searchKey +
     * VideoGuide. Example: searchKey Wifi on the video tab gives QSWifiVideoGuide and the event
     * path Mainpage/QuickService/Wifi/VideoGuide.
     */
    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            LogTool.FunctionInAndOut(className, "listener onPageSelected",
                    LogTool.InAndOut.In);
            switch (position) {
            case 0:
                ((MyGlobalVars) getApplicationContext())
                        .setGATrack("QS" + searchKey + "FAQ");
                ((MyGlobalVars) getApplicationContext())
                        .sendEventTracker("Mainpage/QuickService/" + searchKey + "/FAQ");

                MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 1;
                // Rebuilding the main activity's menu makes the changed filter flag take effect.
                MyGlobalVars.mMain.invalidateOptionsMenu();
                LogTool.FunctionReturn(className, "listener onPageSelected", 0);
                break;
            case 1:
                ((MyGlobalVars) getApplicationContext())
                        .setGATrack("QS" + searchKey + "VideoGuide");
                ((MyGlobalVars) getApplicationContext())
                        .sendEventTracker("Mainpage/QuickService/" + searchKey + "/VideoGuide");
                MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
                MyGlobalVars.mMain.invalidateOptionsMenu();
                LogTool.FunctionReturn(className, "listener onPageSelected", 1);
                break;
            default:
                break;
            }
        }
    };
}
