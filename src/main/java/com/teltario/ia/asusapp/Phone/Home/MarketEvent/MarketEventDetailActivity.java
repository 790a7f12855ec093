/*
 * Market event detail screen shown as a tab child. Each resume sets the shared main activity's
 * action bar: all buttons are hidden except settings, the market event title is set and the drawer
 * is locked closed. onStart reports the screen to analytics.
 */
package com.teltario.ia.asusapp.Phone.Home.MarketEvent;

import androidx.drawerlayout.widget.DrawerLayout;
import android.os.Bundle;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class MarketEventDetailActivity extends TabGroupChildActivity {

    private final String className = MarketEventDetailActivity.class
	    .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
	MyGlobalVars MyApp = (MyGlobalVars) getApplicationContext();
	MyApp.getTracker(MyGlobalVars.Api.getLangTwo());
	// Unlike MarketEventActivity, no parent reference is stored; onResume reads getParent()
	// directly each time.
	setContentView(R.layout.market_event_detail_activity);
	LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);

    }

    @Override
    public void onResume() {
	super.onResume();
	LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
	// Only the settings entry is re-enabled here, so the my-market-event entry that the list
	// screen shows disappears on this screen.
	MyGlobalVars.mMain.hideAllBtnOnActionBar();
	MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
	MyGlobalVars.mMain.invalidateOptionsMenu();
	// Title text comes from the hosting parent's resources, so a parent must exist when onResume
	// runs.
	MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources()
		.getString(R.string.home_market_activity));
	MyGlobalVars.mMain.actionBar.setSubtitle(null);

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
	MyGlobalVars MyApp = (MyGlobalVars) getApplicationContext();
	// Reported under the name "ActivityList".
	MyApp.setGATrack("ActivityList");

	LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
    }

    @Override
    public void onStop() {
	LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);

	// Both log lines run before super.onStop, so the Out log comes before the framework's stop
	// work.
	LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);

	super.onStop();
    }
}
