/*
 * Shows service centers on a web map: a bundled HTML page runs in a WebView, Java drives it by
 * loading javascript: URLs that call the page's functions, and the page calls back through an
 * injected bridge object. onViewCreated wires the views, loads the page and installs a client
 * whose onPageFinished sets the inherited mapReady flag. loadLocations rebuilds the inherited
 * locations list and pushes it to the page at once only if mapReady is already true; otherwise
 * onPageFinished pushes it. Picks from the list fragment arrive on markerHandler and picks on the
 * page come through the bridge, and both end in showInfo.
 */
package com.teltario.ia.asusapp.Phone.ServiceCenter;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceCenterBaiduMapFrag extends ServiceCenterBaseFrag {

    private final String logTag = "ServiceCenterBaiduMapFrag";

    private LinearLayout infoLayout;
    /**
     * Set in onViewCreated and nulled in onDestroy; clearMap is the only method here that checks
     * it for null.
     */
    private WebView webView;

    // The url of webpage.
    private final String mapUrl = "file:///android_asset/baidumap.html";

    /**
     * Bound to the looper of the thread that creates the fragment, so work posted here runs on
     * that thread even when it is requested from the bridge, whose methods the WebView calls on a
     * background thread.
     */
    private Handler mainHandler = new Handler();

    // Focuses the marker chosen in the service center list
    private final Handler markerHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // arg1 is read as an index into locations and goes to both the page marker and the
            // info panel.
            focusWebMarker(message.arg1);
        }
    };

    // Display location selected by user
    private void focusMarker(final int index) {
        LogTool.log(logTag, "focusOnemarker", LogTool.InAndOut.In);

        // showInfo is posted with a 100 ms delay instead of being called directly, because the
        // bridge path reaches this method off the UI thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInfo(index);
            }
        }, 100);
    }

    // Remove all locations from the web map
    private void clearMap() {
        LogTool.log(logTag, "clearDataOnMap", LogTool.InAndOut.In);

        if (webView != null) {
            // Calls the page's clearData function; nothing happens once the WebView has been
            // destroyed.
            webView.loadUrl("javascript:clearData()");
        }
        LogTool.log(logTag, "clearDataOnMap", LogTool.InAndOut.Out);
    }

    private void focusWebMarker(int index) {
        LogTool.log(logTag, "focusWebviewMarker", LogTool.InAndOut.In);

        // With index 3 this loads javascript:focusOneMarker(3), a bare number passed to the page's
        // own function, and then focusMarker shows the matching panel.
        String url = "javascript:focusOneMarker(" + index + ")";
        webView.loadUrl(url);

        focusMarker(index);

        LogTool.log(logTag, "focusWebviewMarker", LogTool.InAndOut.Out);
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(Object value) {
        String text = String.valueOf(value);
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example O'Neil becomes O\'Neil. A null value becomes the text
        // null through String.valueOf.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // Add marker to baidu map
    private void initMapOverlays() {
        LogTool.log(logTag, "MapOverlayInit", LogTool.InAndOut.In);

        try {
            // Each location sends its coordinates and then its details, in list order, the same
            // order whose indices focusWebMarker and the bridge pass around.
            for (int i = 0; i < locations.size(); i++) {
                String longitude = locations.get(i).position.longitude + "";
                String latitude = locations.get(i).position.latitude + "";

                // Latitude comes first: a position of 25.03, 121.56 yields
                // javascript:addLocationToList(25.03,121.56), with the numbers unquoted so they
                // arrive as JavaScript numbers.
                String url = "javascript:addLocationToList(" + latitude + "," + longitude + ")";
                webView.loadUrl(url);

                // Text fields go in as single-quoted JavaScript strings, so each passes through
                // escapeJs to keep a quote or line break from ending the literal early.
                String infoUrl = "javascript:setServiceCenterInfo('" + escapeJs(locations.get(i).name) + "','"
                        + escapeJs(locations.get(i).address) + "','"
                        + escapeJs(locations.get(i).phone) + "','"
                        + escapeJs(locations.get(i).serviceHours) + "','"
                        + escapeJs(locations.get(i).products) + "')";
                webView.loadUrl(infoUrl);
            }
            // mapInit runs once, after every location has been queued; then the progress dialog,
            // if showing, is dismissed and the first location's panel is shown.
            webView.loadUrl("javascript:mapInit()");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Display marker on fragment start
            showInfo(0);
        } catch (Exception e) {
            // Any exception stops the loop, so locations after the failing one are not sent; it is
            // logged and the method returns normally.
            e.printStackTrace();

            LogTool.logError(logTag, "MapOverlayInit", e);
        }

        LogTool.log(logTag, "MapOverlayInit", LogTool.InAndOut.Out);
    }

    @Override
    public void hideInfo() {
        LogTool.log(logTag, "hidescInfoRL", LogTool.InAndOut.In);

        // The listener is replaced on each call. The start handler makes the title bar and WebView
        // visible again, undoing the show animation's end handler; the end handler removes the
        // panel from layout and restores the action bar buttons and menu.
        hideInfoAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                infoTitleLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoLayout.setVisibility(View.GONE);
                parentActivity.setActionBarButtonsVisible(true);
                parentActivity.invalidateOptionsMenu();
                infoLayout.clearAnimation();
            }
        });
        infoLayout.startAnimation(hideInfoAnim);
    }

    @Override
    protected void loadLocations(ArrayList<HashMap<String, String>> newGroup) {
        LogTool.log(logTag, "onCreate", LogTool.InAndOut.In);

        // A fresh list is built on each call, dropping earlier locations; each map is converted by
        // the ServiceCenterLocation constructor.
        locations = new ArrayList<ServiceCenterLocation>();
        for (int i = 0; i < newGroup.size(); i++) {
            locations.add(new ServiceCenterLocation(newGroup.get(i)));
        }

        // Before the page has finished loading, pushing is left to onPageFinished, which checks
        // the list itself.
        if (mapReady) {
            initMapOverlays();
        }

        LogTool.log(logTag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public void refreshMap(ArrayList<String> filteredKeys) {
        LogTool.log(logTag, "mapRefresh", LogTool.InAndOut.In);

        // The page's data is cleared before the inherited applyFilter runs with the given keys.
        clearMap();
        applyFilter(filteredKeys);

        LogTool.log(logTag, "mapRefresh", LogTool.InAndOut.Out);
    }

    @Override
    public boolean isInfoVisible() {
        // False until onViewCreated has found the panel.
        return (infoLayout != null) ? (infoLayout.getVisibility() == View.VISIBLE) : false;
    }

    @Override
    public void openServiceList() {
        LogTool.log(logTag, "startSCListFrag", LogTool.InAndOut.In);

        // The list fragment gets markerHandler and this fragment's locations list, so it can
        // report choices back through the handler.
        Fragment frag = new ServiceCenterListFrag(markerHandler, locations);

        // Added rather than replaced and put on the back stack, so this fragment and its WebView
        // stay underneath and Back returns to the map.
        getActivity().getFragmentManager().beginTransaction()
                .add(R.id.service_center_frag, frag, "ServiceCenterListFrag")
                .addToBackStack(null)
                .commit();

        LogTool.log(logTag, "startSCListFrag", LogTool.InAndOut.Out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogTool.log(logTag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        LogTool.log(logTag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.log(logTag, "onCreateView", LogTool.InAndOut.In);
        // The sc_googlemap_frag layout must hold the bmapsView WebView and the info views looked
        // up in onViewCreated.
        return inflater.from(getActivity()).inflate(R.layout.sc_googlemap_frag, container, false);
    }

    @Override
    public void onDestroy() {
        LogTool.log(logTag, "onDestroy", LogTool.InAndOut.In);

        // Loads about:blank and destroys the WebView, then nulls the field so clearMap sees it is
        // gone.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
        super.onDestroy();

        LogTool.log(logTag, "onDestroy", LogTool.InAndOut.Out);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogTool.log(logTag, "onViewCreated", LogTool.InAndOut.In);

        infoTitleLayout = (RelativeLayout) view.findViewById(R.id.sc_info_title_layout);
        infoLayout = (LinearLayout) view.findViewById(R.id.sc_info_layout);
        infoTitle = (TextView) view.findViewById(R.id.sc_info_title);
        infoAddress = (TextView) view.findViewById(R.id.sc_info_addr);
        infoPhone = (Button) view.findViewById(R.id.sc_info_phone);
        infoHours = (TextView) view.findViewById(R.id.sc_info_hour);
        infoProduct = (TextView) view.findViewById(R.id.sc_info_product);

        // When the show animation ends the title bar and WebView are hidden; hideInfo's start
        // handler shows them again.
        showInfoAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoTitleLayout.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.INVISIBLE);
            }
        });

        // Tapping the title bar slides the full panel in and hides the action bar buttons until
        // hideInfo restores them.
        infoTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogTool.log(logTag, "onViewCreated onClick", LogTool.InAndOut.In);

                infoLayout.startAnimation(showInfoAnim);
                infoLayout.setVisibility(View.VISIBLE);
                parentActivity.setActionBarButtonsVisible(false);
                parentActivity.invalidateOptionsMenu();
            }
        });

        webView = (WebView) view.findViewById(R.id.bmapsView);

        webView.setVisibility(View.VISIBLE);

        // Exposed to the page as injectedObject. The page passes the index as a string: "2"
        // focuses index 2, while text that is not an integer is logged and ignored.
        class MarkerJsBridge {
            @JavascriptInterface
            public void focusOneMarker(String index) {
                LogTool.log(logTag, "focusOneMarker index: " + index, LogTool.InAndOut.In);

                try {
                    focusMarker(Integer.parseInt(index));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    LogTool.logError(logTag, "focusOneMarker", e);
                }
            }
        }

        webView.addJavascriptInterface(new MarkerJsBridge(), "injectedObject");

        // JavaScript must be enabled for both the javascript: URLs and the bridge to work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content mode exists only from Lollipop on, so older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.loadUrl(mapUrl);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogTool.log(logTag, "onPageFinished", LogTool.InAndOut.In);
                LogTool.log(logTag, "onPageFinished url: " + url, LogTool.InAndOut.In);

                // Only the asset page counts as ready, so other loads such as about:blank neither
                // set mapReady nor push locations.
                if (url.equals(mapUrl)) {
                    mapReady = true;
                    parentActivity.setActionBarButtonsVisible(true);
                    // Locations loaded before the page was ready are pushed here; an empty list is
                    // skipped.
                    if (locations.size() > 0) {
                        initMapOverlays();
                    }
                }

                LogTool.log(logTag, "", LogTool.InAndOut.Out);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogTool.log(logTag, "onPageStarted", LogTool.InAndOut.In);
                LogTool.log(logTag, "onPageStarted", LogTool.InAndOut.Out);
            }
        });

        // Runs the inherited filter with null keys only after the WebView and its client are in
        // place.
        applyFilter(null);

        LogTool.log(logTag, "onViewCreated", LogTool.InAndOut.Out);
    }
}
