/*
 * Shows one service center's details and its position on a map page. findView reads the row at the
 * "index" extra from the shared MyGlobalVars.serviceCenterData list. It fills the name, address,
 * phone, hours and products views and wires the phone button to the dialer. It then loads a local
 * HTML asset into a WebView. When that page finishes, setBaiduMap calls the page's phoneMapInit
 * function with the row's GPS_Lat and GPS_Lng values. onDestroy blanks and destroys the WebView.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.ServiceCenter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class ServiceCenterBaiduMap extends TabGroupChildActivity {
    private WebView bmapsView;
    private String Lat, Lon;
    private int index;
    /**
     * The same string is loaded and later compared in onPageFinished, so only this page triggers
     * the map setup.
     */
    private final String baiduMapPath = "file:///android_asset/baidumap.html";
    private final String className = ServiceCenterBaiduMap.class.getSimpleName();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        setContentView(R.layout.servicecenter_baidumap);
        findView();
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    /**
     * Builds a javascript: URL from the saved coordinates. For example, Lat "25.03" and Lon
     * "121.56" give "javascript:phoneMapInit(25.03,121.56)". The values are joined without quotes,
     * so they reach the script as number literals. This only runs after the asset page has
     * finished loading.
     */
    private void setBaiduMap() {
        LogTool.FunctionInAndOut(className, "setBaiduMap", LogTool.InAndOut.In);
        try {
            String setMapCenterUrl = "javascript:phoneMapInit("
                    + Lat + ","
                    + Lon + ")";

            bmapsView.loadUrl(setMapCenterUrl);

        } catch (Exception e) {
            e.printStackTrace();
            LogTool.FunctionException(className, "setBaiduMap", e);
        }
        LogTool.FunctionInAndOut(className, "setBaiduMap", LogTool.InAndOut.Out);
    }

    protected void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        if (bmapsView != null) {
            // Loads a blank page before destroy, and the field is set to null afterwards so later
            // lifecycle code skips the WebView.
            bmapsView.loadUrl("about:blank");
            bmapsView.destroy();
            bmapsView = null;
        }
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }

    protected void onResume() {
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        super.onResume();
        // Unlike the list screen, only the settings entry is set to 1, and the drawer is left as
        // the list screen set it.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar
                .setTitle(getParent().getResources().getString(
                        R.string.phone_home_sc));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);
        ((MyGlobalVars) getApplicationContext()).setGATrack("ServiceLocationDetail");
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
    }

    private void findView() {
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
        // The position passed by ServiceCenter's list click. Each field below reads the row at
        // that position from the shared list.
        index = getIntent().getExtras().getInt("index");

        TextView sc_addr = (TextView) findViewById(R.id.addr);
        sc_addr.setText(MyGlobalVars.serviceCenterData.get(index).get("ADDRESS"));

        TextView sc_name = (TextView) findViewById(R.id.sc_name);
        sc_name.setText(parseTitle(MyGlobalVars.serviceCenterData.get(index).get("SC_NAME")));

        Button sc_phone = (Button) findViewById(R.id.tel);
        // The number is wrapped in <u> and passed through Html.fromHtml, so the button shows it
        // underlined.
        sc_phone.setText(Html.fromHtml("<u>" + MyGlobalVars.serviceCenterData.get(index).get("PHONE") + "</u>"));

        TextView sc_hour = (TextView) findViewById(R.id.hour);
        sc_hour.setText(paresHour(MyGlobalVars.serviceCenterData.get(index).get("HOURS")));

        TextView sc_product = (TextView) findViewById(R.id.product);
        sc_product.setText(MyGlobalVars.serviceCenterData.get(index).get("PRODUCTS"));

        // Saved for setBaiduMap, which runs once the page has finished loading.
        Lat = MyGlobalVars.serviceCenterData.get(index).get("GPS_Lat");
        Lon = MyGlobalVars.serviceCenterData.get(index).get("GPS_Lng");

        if (sc_phone != null) {
            sc_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LogTool.FunctionInAndOut(className, "findView",LogTool.InAndOut.In);
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call. The number is read from the shared list again at click
                        // time. If no dialer exists, the error is only logged.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:"
                                + MyGlobalVars.serviceCenterData.get(index).get("PHONE")));
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        LogTool.FunctionException(className, "findView", e);
                    }
                }
            });
        }

        bmapsView = (WebView) findViewById(R.id.bmapsView);
        // Full screen width, with a height of three quarters of the width, truncated by the int
        // cast. For example, a width of 1080 gives a height of 810.
        bmapsView.setLayoutParams(new RelativeLayout.LayoutParams(MyGlobalVars.screenWidth, (int) (MyGlobalVars.screenWidth * 0.75)));
        bmapsView.getSettings().setJavaScriptEnabled(true);
        bmapsView.getSettings().setLoadWithOverviewMode(true);
        bmapsView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        bmapsView.setWebChromeClient(new WebChromeClient());
        bmapsView.getSettings().setDomStorageEnabled(true);
        bmapsView.loadUrl(baiduMapPath);

        bmapsView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogTool.FunctionInAndOut(className, "onPageStarted", LogTool.InAndOut.In);
                LogTool.FunctionInAndOut(className, "onPageStarted", LogTool.InAndOut.Out);
            }

            public void onPageFinished(WebView view, String url) {
                LogTool.FunctionInAndOut(className, "onPageFinished", LogTool.InAndOut.In);
                // Other URLs, such as the blank page loaded in onDestroy, do not trigger the map
                // setup.
                if (url.equals(baiduMapPath)) {
                    setBaiduMap();
                }
                LogTool.FunctionInAndOut(className,"",LogTool.InAndOut.Out);
            }
        });
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }

    /**
     * Same trimming as ServiceCenter.parseTitle: the name is cut at the first "(", "（" or "<".
     */
    private String parseTitle(String ori) {
        LogTool.FunctionInAndOut(className, "parseTitle", LogTool.InAndOut.In);
        String[] tmp = ori.split("\\(");
        tmp = tmp[0].split("\\（")[0].split("\\<");
        LogTool.FunctionReturn(className, "parseTitle");
        return tmp[0];
    }

    /**
     * Turns line breaks into commas. For example, "Mon-Fri 9-18<br />Sat 9-12" becomes "Mon-Fri
     * 9-18, Sat 9-12". Only the exact text "<br />" is replaced.
     */
    private String paresHour(String ori) {
        LogTool.FunctionInAndOut(className, "paresHour", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "paresHour");
        return ori.replaceAll("<br />", ", ");
    }
}
