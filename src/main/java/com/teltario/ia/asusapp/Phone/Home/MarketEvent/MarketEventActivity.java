/*
 * Entry screen for market events inside a tab group. onCreate sets up tracking and the layout and
 * keeps the hosting TabGroupActivity. onResume then sets the shared main activity's action bar for
 * this screen: it enables only the settings and my-market-event menu entries, sets the title and
 * hides and locks the navigation drawer. goToMyMarketEvent uses the saved parent to open
 * MyMarketEventActivity as a sibling child in the same tab.
 */
package com.teltario.ia.asusapp.Phone.Home.MarketEvent;

import androidx.drawerlayout.widget.DrawerLayout;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

/**
 * Phone欄位下的Market Event性能效果
 * 
 * */
public class MarketEventActivity extends TabGroupChildActivity {
    private final String className = MarketEventActivity.class
	    .getSimpleName();
    /**
     * Set in onCreate; goToMyMarketEvent and onResume both read it, so they rely on onCreate
     * having run first.
     */
    private TabGroupActivity parentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
	MyGlobalVars myApp = (MyGlobalVars) getApplicationContext();
	myApp.getTracker(MyGlobalVars.Api.getLangTwo());
	setContentView(R.layout.market_event_activity);
	// The cast requires this activity to be hosted by a TabGroupActivity; any other parent throws
	// ClassCastException here.
	parentActivity = (TabGroupActivity) getParent();

	LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);

    }

    @Override
    public void onResume() {
	super.onResume();
	LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);

	// Clears every action bar button first, so the two flags set next are the only menu entries
	// that show.
	MyGlobalVars.mMain.hideAllBtnOnActionBar();
	MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
	MyGlobalVars.mMain.action_menu[MainActivity.menu_mymarketevent] = 1;
	// Rebuilds the options menu so the new action_menu flags take effect.
	MyGlobalVars.mMain.invalidateOptionsMenu();
	MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources()
		.getString(R.string.home_market_activity));
	MyGlobalVars.mMain.actionBar.setSubtitle(null);

	// Drawer indicator off and drawer locked closed, so this screen can't open the side menu.
	MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
	// lock the drawer closed
	MyGlobalVars.mMain.mDrawerLayout
		.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
	super.onStart();
	LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);
	MyGlobalVars myApp = (MyGlobalVars) getApplicationContext();
	// Reports this screen to analytics under the name "MemberActivity".
	myApp.setGATrack("MemberActivity");
	LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
    }

    @Override
    public void onStop() {
	LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
	super.onStop();
	LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
    }

    public void goToMyMarketEvent() {
	LogTool.FunctionInAndOut(className, "goToMyMarketEvent",
		LogTool.InAndOut.In);
	// The class's toString is the child id handed to the tab group, and the Intent is built on the
	// parent's context.
	parentActivity.startChildActivity(MyMarketEventActivity.class
		.toString(), new Intent(parentActivity,
		MyMarketEventActivity.class));
	LogTool.FunctionInAndOut(className, "goToMyMarketEvent",
		LogTool.InAndOut.Out);
    }

    @Override
    public void onDestroy() {
	LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
	super.onDestroy();
	LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }

}
