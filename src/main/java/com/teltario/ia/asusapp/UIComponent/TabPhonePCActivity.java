/*
 * Hosts the phone personal-center tab: it registers itself in MyGlobalVars.tabphonePC and opens
 * PhonePCActivity as its first child. Back presses hide the soft keyboard first. If the current
 * child is the notice category screen and its category_bg is showing, back closes that overlay
 * instead of going back.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.Phone.Personal_Center.Notice.NoticeCategory_Fragment;
import com.teltario.ia.asusapp.Phone.Personal_Center.PhonePCActivity;

public class TabPhonePCActivity extends TabGroupActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogTool.printLog("myasus" , "<TabPhonePCActivity><onCreate><In>");
		
		MyGlobalVars.tabphonePC = this;
		
		Intent i = new Intent();
        i.setClass(this, PhonePCActivity.class);
        startChildActivity(PhonePCActivity.class.toString(), i);
		
		LogTool.printLog("myasus" , "<TabPhonePCActivity><onCreate><Out>");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogTool.printLog("myasus" , "<TabPhonePCActivity><onActivityResult><In>");

		LogTool.printLog("myasus" , "<TabPhonePCActivity><onActivityResult><Out>");
		
		// The base handling runs after both log lines.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onBackPressed() {
		LogTool.printLog("myasus" , "<TabPhonePCActivity><onBackPressed><In>");
		
        // The keyboard is hidden through the focused view's window token; with no focused view
        // this step is skipped.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused != null)
            inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		Activity activity = getLocalActivityManager().getCurrentActivity();
		// Class.toString gives "class " plus the full name, so a contains test on the
		// package-relative path picks out the child; a subclass with another name would not match.
		if(activity.getClass().toString().contains("Phone.Personal_Center.Notice.NoticeCategory_Fragment"))
		{
			NoticeCategory_Fragment NC_activity = (NoticeCategory_Fragment)activity;
			
			// While category_bg is visible, back only closes it; a second back press then goes
			// through the base handling.
			if(NC_activity.category_bg.getVisibility() == View.VISIBLE)
				NC_activity.closeSpinner();
			else
				super.onBackPressed();
		}
		else if(activity.getClass().toString().contains("Phone.Products.ProductView.PhoneProductView"))
		{
			PhoneProductView PPV_activity = (PhoneProductView)activity;
			
			super.onBackPressed();
		}
		else
			super.onBackPressed();
		
		LogTool.printLog("myasus" , "<TabPhonePCActivity><onBackPressed><Out>");
	}
	
	public Activity getCurChlid()
	{
		LogTool.printLog("myasus" , "<TabPhonePCActivity><getCurChlid><In>");
		LogTool.printLog("myasus" , "<TabPhonePCActivity><getCurChlid><Return>");
		return this.getCurrentActivity();
	}
}
