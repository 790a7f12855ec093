/*
 * Base for activities hosted in a TabGroupActivity: back presses are forwarded to that parent,
 * which must be the hosting group or the cast fails.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;

public class TabGroupChildActivity extends Activity {
	final private String className = TabGroupChildActivity.class.getSimpleName();

	@Override
	public void onBackPressed() {
		LogTool.FunctionInAndOut(className, "onBackPressed",LogTool.InAndOut.In);
		TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		parentActivity.onBackPressed();
		LogTool.FunctionInAndOut(className, "onBackPressed",LogTool.InAndOut.Out);
	}
	
	
}
