/*
 * Builds a non-cancelable language picker from the language_table string array: tapping a row
 * moves selectIndex and the adapter's highlight, and only the confirm button applies the choice.
 * On confirm, the index goes into MyGlobalVars.language and a background thread saves it through
 * mMain, sends a notification update and deletes the cached message-center lists. At the same
 * time, on the calling thread, ResetUI switches the default locale and resource configuration,
 * refreshes the menu and subtitle, reloads the home child activity for the current orientation,
 * and sets the layout direction. Everything goes through MyGlobalVars.mMain and the tab hosts, so
 * these must be set before the dialog is confirmed.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.HomeMainActivity;
import com.teltario.ia.asusapp.Phone.Setting.LanguageAdapter;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.util.Locale;

public class SelectLocaleAlert extends AlertDialog.Builder{
    
    private final String className = SelectLocaleAlert.class.getSimpleName();
    
    /**
     * Holds a row position, which is also the language index that gets saved; the constructor
     * replaces the -1 with the caller's index.
     */
    private int selectIndex = -1;
    private LanguageAdapter la;
    private DialogInterface.OnClickListener Clickcheck = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogTool.FunctionInAndOut(className, "Clickcheck", InAndOut.In);
            MyGlobalVars.language = selectIndex;

            // Computed on the click's thread before the background work starts.
            MyGlobalVars.notify_style = NotifyClass.checkNotifyScheme(MyGlobalVars.mMain.getApplicationContext());

            // The saving, notification and message-center work runs at the same time as ResetUI.
            // Exceptions are caught inside the thread and only logged.
            Thread updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        //Update preference
                        MyGlobalVars.mMain.saveLanguage(selectIndex);

                        //Notify
                        NotifyClass.update(MyGlobalVars.mMain, MyGlobalVars.mMain.getApplicationContext(), 
                                MyGlobalVars.loginData.get("Cus_id"), MyGlobalVars.loginData.get("Ticket"), selectIndex);

                        //Message Center
                        MyGlobalVars.mMain.delMCSenderList();
                        MyGlobalVars.mMain.delMCAllMessageList();
                    }catch(Exception e){
                        e.printStackTrace();
                        LogTool.FunctionException(className, "Clickcheck", e);
                    }
                }
            });
            // ResetUI runs straight after start() and does not wait for the thread to finish.
            updateThread.start();
            
            ResetUI();
            LogTool.FunctionInAndOut(className, "Clickcheck", InAndOut.Out);
        }

    };

    public SelectLocaleAlert(Context mContext, int index) {

        super(mContext);
        LogTool.FunctionInAndOut(className, "SelectLocaleAlert", InAndOut.In);
        selectIndex = index;

        // Only a positive button is set and the dialog cannot be cancelled, so confirming is the
        // only way out.
        setCancelable(false);
        setTitle(mContext.getResources().getString(R.string.setting2));
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.myproduct_support, null);
        setView(convertView);
        ListView lv = (ListView) convertView.findViewById(R.id.myproduct_lv);
        String[] country_table = mContext.getResources().getStringArray(R.array.language_table);
        // The adapter receives the starting index so that row is highlighted when the dialog
        // opens.
        la = new LanguageAdapter(mContext, selectIndex, country_table, 0);
        lv.setAdapter(la);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position is used directly as the language index, so the order of
                // language_table must match the indices CountryUtility maps to locales.
                selectIndex = position;
                la.setIndex(selectIndex);
            }
        });

        this.setPositiveButton(mContext.getResources().getString(R.string.check), Clickcheck);
        LogTool.FunctionInAndOut(className, "SelectLocaleAlert", InAndOut.Out);
    }

    private void ResetUI() {
        
        LogTool.FunctionInAndOut(className, "ResetUI", InAndOut.In);
        MyGlobalVars.language = selectIndex;

        Locale setlocale = CountryUtility.returnLocale(MyGlobalVars.language);
        // Changes the JVM default locale, then applies a Configuration that carries only the new
        // locale to mMain's resources, passing null display metrics.
        Locale.setDefault(setlocale);
        Configuration sysconfig = new Configuration();
        sysconfig.locale = setlocale;
        MyGlobalVars.mMain.getResources().updateConfiguration(sysconfig, null);
        // Rebuild the options menu
        MyGlobalVars.mMain.invalidateOptionsMenu();

        // After the locale change, the subtitle is "login" in the new language, or the user's
        // NickName when logged in.
        if (!MyGlobalVars.checkLogin) {
            MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.mMain.getResources().getString(R.string.login));
        } else {
            MyGlobalVars.mMain.actionBar.setSubtitle(MyGlobalVars.loginData.get("NickName"));
        }

        // Reload the home page in the new language
        if (MyGlobalVars.ifPortrait) {
            // Finishes child 0 of the portrait tab host and starts the phone HomeMainActivity,
            // using its class string as the child id.
            MyGlobalVars.tabphoneHome.finishChooseChild(0);
            Intent intent = new Intent();
            intent.setClass(MyGlobalVars.tabphoneHome, HomeMainActivity.class);
            MyGlobalVars.tabphoneHome.startChildActivity(HomeMainActivity.class.toString(), intent);
        } else {
            // Landscape does the same on tabHomeActivity, using the other HomeMainActivity class.
            MyGlobalVars.tabHomeActivity.finishChooseChild(0);
            Intent intent = new Intent();
            intent.setClass(MyGlobalVars.tabHomeActivity, com.teltario.ia.asusapp.home.HomeMainActivity.class);
            MyGlobalVars.tabHomeActivity.startChildActivity(
                    com.teltario.ia.asusapp.home.HomeMainActivity.class.toString(), intent);
        }

        // RTL support
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1); CountryUtility.ifRTL
            // decides between RTL and LTR for the chosen index.
            if (CountryUtility.ifRTL(MyGlobalVars.language)) {
                MyGlobalVars.mMain.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                MyGlobalVars.mMain.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
        LogTool.FunctionInAndOut(className, "ResetUI", InAndOut.Out);
    }

}
