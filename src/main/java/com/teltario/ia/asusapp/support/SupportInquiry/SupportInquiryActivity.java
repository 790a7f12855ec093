/*
 * Shows the support inquiry screen as a child of a tab group. On create it inserts the first
 * inquiry page fragment, but only when the internet check passes. On resume it sets up the main
 * activity's shared action bar, menu flags and drawer. On destroy it clears the inquiry-history
 * menu flag that resume turned on. startInquiryHistory opens the history screen inside the same
 * parent tab group.
 */
package com.teltario.ia.asusapp.support.SupportInquiry;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.selderio.http.CheckInternet;

public class SupportInquiryActivity extends TabGroupChildActivity {
	private final String className = SupportInquiryActivity.class.getSimpleName();
	/**
	 * Host tab group, taken from getParent() in onCreate; onResume and startInquiryHistory read
	 * it, so both need onCreate to have run first.
	 */
	private TabGroupActivity parentActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className,"onCreate",LogTool.InAndOut.In);
		parentActivity = (TabGroupActivity) getParent();
		CheckInternet CI =new CheckInternet(parentActivity);
		setContentView(R.layout.support_inquiry);
		// When the check fails, the layout is shown without any fragment in
		// service_inquiry_content, so the screen stays empty until it is recreated.
		if(CI.checkInternetConnectionShowToast()) {
			addFrag();
		}
		LogTool.FunctionInAndOut(className,"onCreate",LogTool.InAndOut.Out);
	}
	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className,"onStart",LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className,"onStart",LogTool.InAndOut.Out);
	}
	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className,"onStop",LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className,"onStop",LogTool.InAndOut.Out);
		super.onStop();
	}
	@Override
	protected void onDestroy () {
		LogTool.FunctionInAndOut(className,"onDestroy",LogTool.InAndOut.In);
		// Undoes the flag set in onResume, so the history entry stops being marked once this
		// screen is gone and the menu is rebuilt.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_inquiry_history]=0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		LogTool.FunctionInAndOut(className,"onDestroy",LogTool.InAndOut.Out);
		super.onDestroy();
	}
	@Override
    public void onResume() {
		super.onResume(); 
		LogTool.FunctionInAndOut(className,"onResume",LogTool.InAndOut.In);
		// Marks the settings and inquiry-history entries with 1 in the main activity's shared
		// action_menu array after the reset call, then invalidateOptionsMenu makes Android rebuild
		// the options menu from that state.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]=1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_inquiry_history]=1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
	
    	MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_support));
    	MyGlobalVars.mMain.actionBar.setSubtitle(null);
    	// Hides the drawer indicator and locks the drawer closed, so the navigation drawer cannot
    	// be opened while this screen is in front.
    	MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
    	MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    	LogTool.FunctionInAndOut(className,"onResume",LogTool.InAndOut.Out);
    }
	
	private void addFrag() {
		LogTool.FunctionInAndOut(className,"addFrag",LogTool.InAndOut.In);
		Fragment page1 = new InquiryPage1Fragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// replace rather than add, so a repeated call swaps in a new first page under the tag
		// "inquiry_page1" instead of stacking fragments.
		ft.replace(R.id.service_inquiry_content, page1, "inquiry_page1");
		ft.commit();
		LogTool.FunctionInAndOut(className,"addFrag",LogTool.InAndOut.Out);
	}
	
	public void startInquiryHistory() {
		LogTool.FunctionInAndOut(className,"startInquiryHistory",LogTool.InAndOut.In);
		Intent intent = new Intent();
		intent.setClass(parentActivity , InquiryHistoryActivity.class);
		intent.putExtra("title", parentActivity.getResources().getString(R.string.record));
		// The class's toString() serves as the child id in the parent tab group, and the "title"
		// extra carries the record string to the history screen.
		parentActivity.startChildActivity(InquiryHistoryActivity.class.toString(), intent);
		LogTool.FunctionInAndOut(className,"startInquiryHistory",LogTool.InAndOut.Out);
		
	}
}
