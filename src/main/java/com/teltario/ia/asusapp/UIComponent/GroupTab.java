/*
 * An ActivityGroup that hosts a child activity through its LocalActivityManager and puts the
 * child's window decor view in as its own content. onCreate stores itself in the static group
 * field so other code can reach it. It reads an int "sort" from the launch extras. A back press is
 * handed to the current child activity.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

public class GroupTab extends ActivityGroup {
	/**
	 * Overwritten on every onCreate, so it points to the most recently created group.
	 */
	public static ActivityGroup group;
	private final String className=GroupTab.class.getSimpleName();
	public String from = null;
	/**
	 * Hex 0xc0de, which is 49374 in decimal.
	 */
	public final static int REQUEST_CODE = 0xc0de;
	public int sort;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		group = this;
		
		Bundle ssBundle = getIntent().getExtras();
		// getExtras returns null when the launching intent has no extras, so that intent must
		// carry some. A missing "sort" key yields 0.
		sort = ssBundle.getInt("sort");

		Intent intent = null;
		String activityID="";
		
		Window w = group.getLocalActivityManager().startActivity(activityID, intent);
        View view = w.getDecorView();
        group.setContentView(view);
        
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 

		LogTool.FunctionInAndOut(className, "onActivityResult", InAndOut.In);
		
		LogTool.FunctionInAndOut(className, "onActivityResult", InAndOut.Out);
		
		// Only logs, then defers to ActivityGroup's default handling.
		super.onActivityResult(requestCode, resultCode, data);  
	}

	@Override
	public void onBackPressed() {
		LogTool.FunctionInAndOut(className, "onBackPressed", InAndOut.In);
		
		// Back goes to the child's handler in place of the default finish, so this group closes
		// only if the child does so.
		group.getCurrentActivity().onBackPressed();
		
		LogTool.FunctionInAndOut(className, "onBackPressed", InAndOut.Out);
	}
	@Override
	protected void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
}
