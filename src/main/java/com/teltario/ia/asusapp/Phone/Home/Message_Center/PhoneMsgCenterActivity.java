/*
 * Hosts the message center screen inside a tab group and picks the fragment that fills the
 * message_center_frag container from the intent action. The action "fromHome" shows the title
 * fragment, and "fromMsgIntent" shows the detail fragment with a "from" argument of "Notify". Each
 * resume reconfigures the shared main activity's action bar and menu flags. On destroy it clears
 * the cache of the image loader it created.
 */
package com.teltario.ia.asusapp.Phone.Home.Message_Center;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.notify.NotifyClass;

public class PhoneMsgCenterActivity extends TabGroupChildActivity {

    private final String className = PhoneMsgCenterActivity.class.getSimpleName();
    public ImageLoader imageaLoader;


    public void onCreate(Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

        super.onCreate(savedInstanceState);
        ((MyGlobalVars) this.getApplicationContext()).getTracker(
                MyGlobalVars.Api.getLangTwo());
        setContentView(R.layout.message_center);
        // The loader is built with the parent activity (the tab group host), not this child;
        // onDestroy clears its cache.
        imageaLoader = new ImageLoader(getParent());

        Fragment m_frg = null;
        String TAG = "";

        String FROM_HOME = "fromHome";
        String FROM_NOTIFY = "fromMsgIntent";
        String FRAGMENT_TITLE_NAME = "PhoneMsgCenterTitleFrag";
        String FRAGMENT_DETAIL_NAME = "PhoneMsgCenterDetailFrag";

        // contentEquals compares the whole action string, so only an exact "fromHome" or
        // "fromMsgIntent" chooses a fragment.
        if (getIntent().getAction().contentEquals(FROM_HOME)) {
            LogTool.Message(Log.DEBUG, "ysc", FROM_HOME);
            m_frg = new PhoneMsgCenterTitleFrag();
            TAG = FRAGMENT_TITLE_NAME;
        } else if (getIntent().getAction().contentEquals(FROM_NOTIFY)) {
            LogTool.Message(Log.DEBUG, "ysc", FROM_NOTIFY);
            m_frg = new PhoneMsgCenterDetailFrag();
            Bundle bd = new Bundle();
            // The "from" extra tells the detail fragment that it was opened from a notification
            // rather than from the title list.
            bd.putString("from", "Notify");
            m_frg.setArguments(bd);

            TAG = FRAGMENT_DETAIL_NAME;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // replace removes any fragment already in the container and adds the new one under TAG, so
        // the FragmentManager can find it by that tag later.
        ft.replace(R.id.message_center_frag, m_frg, TAG);
        ft.commit();

        NotifyClass.checkNotifyScheme(getApplicationContext());
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }


    @Override
    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);

        // The button flags are written into the shared action_menu array after everything is
        // hidden and before invalidateOptionsMenu asks the main activity to rebuild its menu; only
        // settings and select are set here.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_select] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();

        MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.pc_msssage));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        // Turns the drawer indicator off for this screen, so the action bar home button no longer
        // shows the drawer toggle.
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);

        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }


    @Override
    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }


    @Override
    public void onStop() {

        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
        super.onStop();
    }


    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        // The null check covers an onCreate that stopped before the loader was assigned.
        if (this.imageaLoader != null)
            this.imageaLoader.clearCache();

        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }
}
