/*
 * Hosts the repair inquiry screen as a child of a tab group: on creation it loads its layout and
 * places the inquiry fragment into the repair_content container. Each time it resumes, it
 * reconfigures the shared main activity's action bar, menu and drawer for this screen.
 */
package com.teltario.ia.asusapp.support.MyRepair;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class MyRepairActivity extends TabGroupChildActivity{
	private final String className = this.getClass().getSimpleName();
	
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrepair2);
		// This runs after setContentView so that the repair_content container exists for the
		// fragment transaction.
		addFrag();
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	
    @Override
    public void onResume()
    {  		
        super.onResume();
    		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		// These calls change state on the global main activity, so they rely on it having been
		// set. getParent() must also be non-null, which holds when this activity is hosted in a
		// tab group.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		// Sets the settings entry's flag to 1 after the line above hid every button; the menu is
		// invalidated afterwards so it is rebuilt with that flag.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();			
		MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.pc_fix_progress));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		// The drawer icon is turned off and the drawer is locked closed, so the user cannot open
		// the drawer from this screen.
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);		
		
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }
	
	private void addFrag(){
		LogTool.FunctionInAndOut(className, "addFrag", LogTool.InAndOut.In);
		Fragment fragment = new RepairInquiryFrag();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// replace removes any fragment already in the container, and the tag lets this fragment be
		// looked up by name.
		ft.replace(R.id.repair_content, fragment, "RepairInquiryFrag");
		ft.addToBackStack(null);
		ft.commit();
		LogTool.FunctionInAndOut(className, "addFrag", LogTool.InAndOut.Out);
	}
}
