/*
 * Hosts the repair-progress screen inside a tab group. It loads its layout and places
 * ProductRepairFrag1 in the repair_content container. On each resume it sets up the shared main
 * activity's action bar and drawer for this screen.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.Repair;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class ProductRepair extends TabGroupChildActivity{
	private final String className = ProductRepair.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		//for GA
		MyGlobalVars application = (MyGlobalVars) getApplicationContext();
		// The tracker that getTracker returns is not kept here.
		application.getTracker(MyGlobalVars.Api.getLangTwo());
		setContentView(R.layout.myrepair2);
		// Must run after setContentView, because the transaction puts the fragment into
		// repair_content, which has to exist in the inflated myrepair2 layout.
		addFrag();
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		// mMain is a global shared with other screens, so its action bar, menu flags and drawer
		// are reset each time this screen comes back to the front, not only once in onCreate.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
        // After all action-bar buttons are hidden, only the settings entry is flagged on;
        // invalidateOptionsMenu asks the framework to rebuild the options menu so the changed flag
        // can take effect.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        // The title string is loaded through the parent tab group activity's resources.
        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.pc_fix_progress));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        // Hides the drawer indicator and locks the drawer closed so it cannot be swiped open on
        // this screen.
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
	}

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "<onStop>", LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className, "<onStop>", LogTool.InAndOut.Out);
		super.onStop();
	}

	private void addFrag() {
		LogTool.FunctionInAndOut(className, "addFrag", LogTool.InAndOut.In);
		Fragment Frag = new ProductRepairFrag1();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.repair_content, Frag);
		ft.addToBackStack(null);
		ft.commit();
		LogTool.FunctionInAndOut(className, "addFrag", LogTool.InAndOut.Out);
	}

}
