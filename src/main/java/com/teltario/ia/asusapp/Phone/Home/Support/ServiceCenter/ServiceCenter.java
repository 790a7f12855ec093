/*
 * Shows a list of service centers inside a tab group. On creation it reads the device location on
 * the UI thread. A worker thread then runs the service-center query with that latitude and
 * longitude and adds display keys to each row of the shared MyGlobalVars.serviceCenterData list.
 * Back on the UI thread it puts a new ServiceCenterListAdapter over that list and shows the
 * no-info text when the list is empty. A row click passes the row position as "index" to a map
 * screen, which reads the row at that position in the same shared list.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.ServiceCenter;

import androidx.drawerlayout.widget.DrawerLayout;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.GetLactionInfo;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.ServiceCenterDataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ServiceCenter extends TabGroupChildActivity {

    private ListView lv;
    private Spinner cn_region_spin;
    private RelativeLayout cn_region_layout;
    private GetLactionInfo lactionInfo;
    private TextView sc_noinfo;
    private ServiceCenterDataLoader serviceCenterDataLoader;
    /**
     * Kept in a field so onStop can dismiss the location dialog if it is still showing.
     */
    private AlertDialog OpenLocaleDialog;
    private TabGroupActivity parentActivity;
    /**
     * Both start empty. cheakGPS treats an empty value as no fix, and getFromApi sends both values
     * as they are.
     */
    private String Lat = "", Lon = "";
    private LoadingProgressDialog loadingDialog;

    private final String className = ServiceCenter.class.getSimpleName();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        MyGlobalVars OSHandler = (MyGlobalVars) getApplicationContext();
        OSHandler.getTracker(MyGlobalVars.Api.getLangTwo());

        // The parent TabGroupActivity is the context for the inflater, the loader, the locator,
        // the loading dialog and the location dialog. The cast requires this screen to run inside
        // one.
        View v = LayoutInflater.from(getParent()).inflate(R.layout.phone_service_center, null);
        parentActivity = (TabGroupActivity) this.getParent();
        serviceCenterDataLoader = new ServiceCenterDataLoader(parentActivity);
        lactionInfo = new GetLactionInfo(parentActivity);
        loadingDialog = new LoadingProgressDialog(parentActivity);
        setContentView(v);
        findView();
        // The region spinner and its layout are hidden each time the screen is created, so only
        // the list and the no-info text take part in loading.
        cn_region_spin.setVisibility(View.GONE);
        cn_region_layout.setVisibility(View.GONE);
        // A load starts on every creation of this screen.
        loadMStoreInfo();
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    public void loadMStoreInfo() {
        LogTool.FunctionInAndOut(className, "loadMStoreInfo", LogTool.InAndOut.In);
        // cheakGPS runs on the UI thread before the worker starts, so Lat and Lon already hold
        // their values when getFromApi reads them. It can also open the location-settings dialog.
        cheakGPS();
        loadingDialog.show();
        Thread DataThread = new Thread(new Runnable() {
            public void run() {

                getFromApi();
                // If the activity is closing by the time the query returns, the views are left
                // alone and the loading dialog is not dismissed here.
                if(!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            if (lactionInfo != null)
                                lactionInfo.dismissLocate();
                            // Both branches set a new adapter, so an empty result also replaces
                            // rows shown by an earlier load. Only the visibility of the no-info
                            // text differs.
                            if (MyGlobalVars.serviceCenterData.size() > 0) {
                                sc_noinfo.setVisibility(View.GONE);
                                setAdapter();
                            } else {
                                setAdapter();
                                sc_noinfo.setVisibility(View.VISIBLE);
                            }
                            loadingDialog.dismiss();
                        }
                    });
                }
            }

        });
        DataThread.start();
        LogTool.FunctionInAndOut(className, "loadMStoreInfo", LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);
        ((MyGlobalVars) getApplicationContext()).setGATrack("ServiceLocation");
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
    }

    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
        // The dialogs this screen and its helpers opened are closed before super.onStop runs.
        if (serviceCenterDataLoader != null) {
            serviceCenterDataLoader.dismiss();
        }
        if (OpenLocaleDialog != null && OpenLocaleDialog.isShowing())
            OpenLocaleDialog.dismiss();

        if (lactionInfo != null)
            lactionInfo.dismissLocate();

        super.onStop();
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        // The action bar belongs to the shared main activity, so it is set up again each time this
        // screen comes to the front. All buttons are hidden, the settings and map-refresh entries
        // are set to 1, and invalidateOptionsMenu makes the menu rebuild from those entries.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_map_refresh] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.phone_home_sc));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        // 1: drawer locked closed
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    public void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
        super.onPause();
    }

    private void setAdapter() {
        LogTool.FunctionInAndOut(className, "setAdapter", LogTool.InAndOut.In);
        // The adapter reads its row count once in its constructor, so a new adapter is built after
        // every load instead of notifying an old one.
        ServiceCenterListAdapter adapter = new ServiceCenterListAdapter(parentActivity, MyGlobalVars.serviceCenterData);
        lv.setAdapter(adapter);
        LogTool.FunctionInAndOut(className, "setAdapter", LogTool.InAndOut.Out);
    }

    private void cheakGPS() {
        LogTool.FunctionInAndOut(className, "cheakGPS", LogTool.InAndOut.In);
        try {
            // If getNewLocationInfo throws, it has already shown the location-settings dialog. The
            // method then returns without asking the loader to check the locate level.
            getNewLocationInfo();
        } catch (Exception e) {
            LogTool.FunctionException(className, "cheakGPS", e);
            LogTool.FunctionReturn(className, "cheakGPS");
            return;
        }
        // A fix that gives an empty latitude or longitude still lets the query run, but
        // cheakLocateLevel is called before the loading dialog appears.
        if (Lat.equals("") || Lon.equals("")) {
            serviceCenterDataLoader.cheakLocateLevel();
        }
        LogTool.FunctionInAndOut(className, "cheakGPS", LogTool.InAndOut.Out);
    }

    private void getFromApi() {
        LogTool.FunctionInAndOut(className, "getFromApi", LogTool.InAndOut.In);
        try {
            // Runs on the worker thread. The country is the three-letter ISO code of the default
            // locale, and distances are asked for in kilometers. A failure is only logged, and the
            // loop below still walks whatever the shared list holds.
            MyGlobalVars.Api.qryServiceCenterInfoByLastUpdate("2011/11/01", Locale.getDefault().getISO3Country(), Lat, Lon, "Kilometers");
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.FunctionException(className, "getFromApi", e);
            LogTool.FunctionReturn(className, "getFromApi");
        }
        // Adds display keys to each row. The list adapter shows "title" and "summary". "vicetitle"
        // is null when the name has no bracket. The rows are walked through a local reference, so a
        // list that onDestroy or a later load puts in the shared field meanwhile does not change them.
        ArrayList<HashMap<String, String>> rows = MyGlobalVars.serviceCenterData;
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("title", parseTitle(rows.get(i).get("SC_NAME")));
            rows.get(i).put("vicetitle", parseViceTitle(rows.get(i).get("SC_NAME")));
            rows.get(i).put("summary", rows.get(i).get("ADDRESS"));
        }
        LogTool.FunctionInAndOut(className, "getFromApi", LogTool.InAndOut.Out);
    }

    /**
     * Keeps the text before the first "(", then before the first full-width "（", then before the
     * first "<". For example, "Store A (Mall)</span>" gives "Store A " with its trailing space,
     * and "Shop<b>x</b>" gives "Shop".
     */
    private String parseTitle(String ori) {
        LogTool.FunctionInAndOut(className, "parseTitle", LogTool.InAndOut.In);
        String[] tmp = ori.split("\\(");
        tmp = tmp[0].split("\\（")[0].split("\\<");
        LogTool.FunctionReturn(className, "parseTitle");
        return tmp[0];
    }

    /**
     * Returns the bracketed part with the bracket kept and every "</span>" removed. Splitting with
     * a limit of 2 leaves later brackets inside the result. For example, "Store A (Mall)</span>"
     * gives "(Mall)". A half-width bracket is checked first, so the full-width one is used only
     * when no "(" is present. The number passed to FunctionReturn marks which branch ran.
     */
    private String parseViceTitle(String ori) {
        LogTool.FunctionInAndOut(className, "parseViceTitle", LogTool.InAndOut.In);
        String[] tmp;
        String s;
        if (ori.contains("(")) {
            tmp = ori.split("\\(", 2);
            if (tmp[1].contains("</span>"))
                tmp[1] = tmp[1].replace("</span>", "");
            LogTool.FunctionReturn(className, "parseViceTitle", 0);
            s = "(" + tmp[1];
        } else if (ori.contains("（")) {
            tmp = ori.split("\\（", 2);
            if (tmp[1].contains("</span>"))
                tmp[1] = tmp[1].replace("</span>", "");
            LogTool.FunctionReturn(className, "parseViceTitle", 1);
            s = "（" + tmp[1];
        } else {
            LogTool.FunctionReturn(className, "parseViceTitle", 2);
            s = null;
        }
        return s;
    }

    /**
     * Any exception from the locator shows a dialog with an ignore button and a settings button,
     * then rethrows so the caller stops. On success the latitude and longitude are copied into Lat
     * and Lon.
     */
    private void getNewLocationInfo() throws Exception {
        LogTool.FunctionInAndOut(className, "getNewLocationInfo", LogTool.InAndOut.In);
        try {
            lactionInfo.setLocation();
            this.Lat = lactionInfo.GetLat();
            this.Lon = lactionInfo.GetLon();
        } catch (Exception e) {

            OpenLocaleDialog = new AlertDialog.Builder(parentActivity)
                    .setTitle(R.string.loc_dialog_title_disable)
                    .setMessage(R.string.loc_dialog_message_disable)
                    .setNegativeButton(R.string.loc_dialog_ignore, null)
                    .setPositiveButton(R.string.phone_maintab_setting, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens the system location settings. If no activity handles that
                                // action, the error is only logged and the dialog closes.
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                LogTool.FunctionException(className, "getNewLocationInfo", e);
                            }
                        }
                    }).create();
            OpenLocaleDialog.show();
            // The message text is empty. The caller only needs the throw to know that no location
            // was read.
            throw new Exception("");
        }
        LogTool.FunctionInAndOut(className, "getNewLocationInfo", LogTool.InAndOut.Out);
    }

    /*
     * This method checks the current location mode on the device.
     * @param context
     * @return integer value that indicates the current location mode on the device
     * @throws Settings.SettingNotFoundException
     */
    public int getLocationMode(Context context) throws Settings.SettingNotFoundException {
        // Nothing is caught here, so a device without the LOCATION_MODE secure setting passes
        // Settings.SettingNotFoundException to the caller.
        LogTool.FunctionInAndOut(className, "getLocationMode", LogTool.InAndOut.In);
        LogTool.FunctionReturn(className, "getLocationMode");
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
    }

    private void findView() {
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
        lv = (ListView) findViewById(R.id.sclistview);
        cn_region_spin = (Spinner) findViewById(R.id.cn_region_spinner);
        cn_region_layout = (RelativeLayout) findViewById(R.id.cn_region_layout);
        sc_noinfo = (TextView) findViewById(R.id.sc_noinfo);

        RelativeLayout text_layout = (RelativeLayout) findViewById(R.id.cn_text_layout);
        // The cn_text_layout block is shown only when MyGlobalVars.language equals 1000.
        if (MyGlobalVars.language == 1000)
            text_layout.setVisibility(View.VISIBLE);
        else
            text_layout.setVisibility(View.GONE);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ((MyGlobalVars) getApplicationContext()).sendEventTracker("MainPage/ServiceLocation/LocationDetail/Click");
                // Language CN opens the Baidu map page. Every other language opens ServiceCenterMap
                // only if checkGooglePlayService is true; otherwise the click is only tracked.
                if (MyGlobalVars.language != CountryUtility.CN) {
                    if (ServiceCenterDataLoader.checkGooglePlayService()) {
                        Intent i = new Intent();
                        i.setClass(parentActivity, ServiceCenterMap.class);
                        i.putExtra("title",
                                getIntent().getStringExtra("title"));
                        // "index" is the clicked row's position in MyGlobalVars.serviceCenterData.
                        // The map screen reads the row at that position, so the shared list must
                        // still hold the same rows when that screen opens.
                        i.putExtra("index", position);
                        parentActivity.startChildActivity(
                                ServiceCenterMap.class.toString(), i);
                    }
                } else {
                    Intent i = new Intent();
                    i.setClass(parentActivity, ServiceCenterBaiduMap.class);
                    i.putExtra("title",
                            getIntent().getStringExtra("title"));
                    i.putExtra("index", position);
                    parentActivity.startChildActivity(
                            ServiceCenterBaiduMap.class.toString(), i);
                }
            }
        });
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }

    @Override
    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        // Puts an empty shared list in place when the screen is destroyed, so the next open starts
        // empty, while a load still running keeps the rows it walks.
        if (MyGlobalVars.serviceCenterData != null) {
            MyGlobalVars.serviceCenterData = new ArrayList<HashMap<String, String>>();
        }
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
        super.onDestroy();
    }

}
