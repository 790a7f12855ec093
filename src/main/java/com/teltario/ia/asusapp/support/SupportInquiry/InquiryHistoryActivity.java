/*
 * Hosts the inquiry history screen as a tab child. On create it inflates a container layout and
 * places the list fragment in it. On each resume it reconfigures the shared main activity's action
 * bar, menu flags and drawer for this screen. All of those live on MyGlobalVars.mMain, so that
 * object must already exist when this activity resumes.
 */
package com.teltario.ia.asusapp.support.SupportInquiry;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class InquiryHistoryActivity extends TabGroupChildActivity {
	private final String className = InquiryHistoryActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		super.onCreate(savedInstanceState);
		
		((MyGlobalVars) getApplicationContext()).getTracker(MyGlobalVars.Api.getLangTwo());
		
        setContentView(R.layout.inquiry_history_activity);
		// addFrag targets the inquiry_history_frag container from the layout set just above, so it
		// must run after setContentView.
		addFrag();
		
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}
	@Override
	protected void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		//invalidate menu
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		// After every action bar button is hidden, only the settings slot is flagged back on, and
		// invalidateOptionsMenu is called once the flags are in place.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        //Title
        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.record));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        //icon
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        // The toggle icon is turned off and the drawer is locked closed, so the drawer cannot be
        // swiped open while this screen is showing.
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
	private void addFrag() {
		LogTool.FunctionInAndOut(className, "addFrag", InAndOut.In);
		Fragment history_page1 = new InquiryHistoryFragment1();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.inquiry_history_frag, history_page1, "history_page1");
		// This first page also goes on the back stack, so popping the stack can remove it as well
		// as the detail page stacked on top later.
		ft.addToBackStack(null);
		ft.commit();
		LogTool.FunctionInAndOut(className, "addFrag", InAndOut.Out);
	}
	
}
