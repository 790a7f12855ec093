/*
 * Hosts the support inquiry screen as a child of a tab group: on creation it loads the layout,
 * keeps the parent tab group and places the first inquiry fragment into the inquiry_frag
 * container. Each resume reconfigures the shared main activity's action bar, turning on the
 * settings and inquiry history menu entries and locking the drawer, while destroy switches the
 * history entry off again. startInquiryHistory pushes the history screen through the same parent,
 * so it relies on onCreate having stored parentActivity first.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry;

import androidx.drawerlayout.widget.DrawerLayout;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryHistoryActivity;

public class SupportInquiry extends TabGroupChildActivity {

    private final String className = SupportInquiry.class.getSimpleName();
    private TabGroupActivity parentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "SupportInquiry", LogTool.InAndOut.In);

        // Obtain the shared Tracker instance.
        MyGlobalVars mGlobavals = ((MyGlobalVars) getApplicationContext());
        // The return value is discarded here; onStart reports the screen through the same
        // application object.
        mGlobavals.getTracker(MyGlobalVars.Api.getLangTwo());


        setContentView(R.layout.supportinquiry_main);
        // The cast assumes this activity is always started inside a TabGroupActivity;
        // startInquiryHistory depends on this reference being set.
        parentActivity = (TabGroupActivity) getParent();
        // Runs after setContentView because the fragment goes into the inquiry_frag container that
        // the layout provides.
        addFrag();
        LogTool.FunctionInAndOut(className, "SupportInquiry", LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);
        MyGlobalVars mGlobavals = ((MyGlobalVars) getApplicationContext());
        mGlobavals.setGATrack("EmailUs");

        LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
    }

    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        // Both flags are written before invalidateOptionsMenu so the main activity rebuilds its
        // menu with these entries switched on.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_inquiry_history] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.phone_home_support));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        // Keep the drawer locked closed
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    protected void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
        // Only the history flag is cleared here; the settings flag set in onResume stays at 1.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_inquiry_history] = 0;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
        super.onDestroy();
    }

    private void addFrag() {
        LogTool.FunctionInAndOut(className, "addFrag", LogTool.InAndOut.In);
        Fragment page1 = new InquiryPage1Fragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // replace rather than add leaves page one as the only fragment in the container, and the
        // tag lets it be looked up later by that name.
        ft.replace(R.id.inquiry_frag, page1, "inquiry_page1");
        ft.commit();
        LogTool.FunctionInAndOut(className, "addFrag", LogTool.InAndOut.Out);
    }

    public void startInquiryHistory() {
        LogTool.FunctionInAndOut(className, "startInquiryHistory", LogTool.InAndOut.In);
        Intent intent = new Intent();
        intent.setClass(parentActivity, InquiryHistoryActivity.class);
        intent.putExtra("title", parentActivity.getResources().getString(R.string.record));
        // The key is the class's toString form, which is "class " followed by the fully qualified
        // class name.
        parentActivity.startChildActivity(InquiryHistoryActivity.class.toString(), intent);
        LogTool.FunctionInAndOut(className, "startInquiryHistory", LogTool.InAndOut.Out);
    }
}
