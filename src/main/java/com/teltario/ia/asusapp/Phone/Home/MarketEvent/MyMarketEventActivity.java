/*
 * A tab-group child activity that shows the my-market-event layout. Each time it resumes, it
 * reconfigures the shared main activity's action bar: it hides all buttons, enables only the
 * settings menu entry, sets a fixed title, clears the subtitle, turns off the drawer indicator and
 * locks the drawer closed. It keeps no state of its own, and its other lifecycle overrides only
 * log entry and exit.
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

public class MyMarketEventActivity extends TabGroupChildActivity {
	
	private final String className = MyMarketEventActivity.class.getSimpleName();
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
        setContentView(R.layout.my_market_event_activity);
	    LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
    }
    
    protected void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
	    LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
        LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
        // This runs on every resume, so coming back to this screen puts the action bar back into
        // this state after another screen has changed it.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        // The title string is read through getParent, so this activity must be hosted in a parent
        // activity.
        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.home_mymarket_activity));  
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
    }
}
