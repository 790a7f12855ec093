/*
 * Shows the registration screen inside a tab group and places the registration fragment in its
 * container. onCreate inflates the layout through the parent activity and adds the fragment only
 * on a fresh start. onStart reports the screen to analytics, and onResume sets up the shared main
 * activity's action bar and drawer, so these settings are applied again each time the screen
 * returns to the foreground.
 */
package com.teltario.ia.asusapp.Phone.Register;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class PhoneRegister extends TabGroupChildActivity {
	// ===========================
	// Parameter
	// ===========================
	private final String className = PhoneRegister.class.getSimpleName();

	// ===========================
	// Override Method
	// ===========================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogTool.FunctionInAndOut(className,"PhoneRegister", LogTool.InAndOut.In);
		
		//GoogleAnalytics
		((MyGlobalVars) getApplicationContext()).getTracker(MyGlobalVars.Api.getLangTwo());
		
		// Inflates with the parent activity's context, because this activity is hosted inside the
		// tab group.
		LayoutInflater inflater = LayoutInflater.from(getParent());
		View myView = inflater.inflate(R.layout.phone_register, null);
		setContentView(myView);
		// After a recreation the fragment manager restores the old fragment, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			addFrag();
		}
		
		LogTool.FunctionInAndOut(className,"PhoneRegister", LogTool.InAndOut.Out);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className,"onResume", LogTool.InAndOut.In);
		// The action bar belongs to the shared main activity, so this screen hides the other
		// screens' buttons and rebuilds the menu each time it resumes.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.register));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);

		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		// Locking the drawer closed and hiding its indicator keeps users from leaving registration
		// through the navigation drawer.
		MyGlobalVars.mMain.mDrawerLayout
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		
		LogTool.FunctionInAndOut(className,"onResume", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className,"<onStart>", LogTool.InAndOut.In);

		// GoogleAnalytics screen tracking
		MyGlobalVars myGlobal = (MyGlobalVars) getApplicationContext();
		// Sends the screen name to analytics each time the screen becomes visible.
		myGlobal.setGATrack("MemberRegister");

		LogTool.FunctionInAndOut(className,"<onStart>", LogTool.InAndOut.Out);
	}

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className,"<onStop>", LogTool.InAndOut.In);

		LogTool.FunctionInAndOut(className,"<onStop>", LogTool.InAndOut.Out);
		super.onStop();
	}

	// =======================
	// Private Method
	// =======================
	private void addFrag() {
		LogTool.FunctionInAndOut(className,"addFrag", LogTool.InAndOut.In);
		
		Fragment page3 = new PhoneRegisterFrag3();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// replace clears whatever fragment currently sits in the container before adding the new
		// one.
		ft.replace(R.id.regist_frag, page3, "regist_page1");
		ft.commit();
		
		LogTool.FunctionInAndOut(className,"addFrag", LogTool.InAndOut.Out);
	}

}
