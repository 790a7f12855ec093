/*
 * A tab-group child activity that shows the market-event detail layout. Each time it resumes, it
 * applies the same action-bar setup as the list screen: buttons hidden, only the settings menu
 * entry enabled, fixed title, no subtitle, drawer locked closed with its indicator off.
 */
package com.teltario.ia.asusapp.Phone.Home.MarketEvent;

import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class MyMarketEventDetailActivity extends TabGroupChildActivity {

	private final String className = MyMarketEventDetailActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_market_event_detail_activity);
	    LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}
	
    @Override
    protected void onResume() {
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
        super.onResume();
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        // The flag is set before invalidateOptionsMenu, so the rebuilt menu sees it.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.home_mymarket_activity));  
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
    }

}
