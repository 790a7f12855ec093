/*
 * Hosts the registration screen inside a tab group. On first creation it sets the register layout
 * and puts a RegisterFrag into the regist_frag container. On every resume it turns off the drawer
 * indicator of the shared main activity.
 */
package com.teltario.ia.asusapp.Register;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class RegisterActivity extends TabGroupChildActivity {
	
	private final String className = RegisterActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		setContentView(R.layout.pad_register);
		// Only a fresh start adds the fragment, because after recreation the fragment manager
		// restores the earlier one itself.
		if (savedInstanceState == null) {
			addFrag();
		}
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
	
	private void addFrag(){
		LogTool.FunctionInAndOut(className, "addFrag", LogTool.InAndOut.In);
		
		Fragment page3 = new RegisterFrag();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// replace clears the container before adding, and the tag regist_page1 lets the fragment
		// be found by tag later.
		ft.replace (R.id.regist_frag, page3,"regist_page1");
		
		ft.commit();
		LogTool.FunctionInAndOut(className, "addFrag", LogTool.InAndOut.Out);
	}
}
