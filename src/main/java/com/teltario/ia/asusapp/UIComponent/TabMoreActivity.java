/*
 * Hosts the more tab: it registers itself in MyGlobalVars.tabMoreActivity and opens NewsActivity
 * as its first child, under the id of that class's name string.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Intent;
import android.os.Bundle;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.more.NewNews.NewsActivity;

public class TabMoreActivity extends TabGroupActivity
{
	/**
	 * Compared with resultCode, not requestCode, in onActivityResult.
	 */
	private int twitterResult = 1213;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogTool.printLog("myasus" , "<TabMoreActivity><onCreate><In>");
		
		MyGlobalVars.tabMoreActivity = this;
		// Its first screen, as every tab group starts one: the news that onActivityResult expects.
		startChildActivity(NewsActivity.class.toString(), new Intent(this, NewsActivity.class));
		
		LogTool.printLog("myasus" , "<TabMoreActivity><onCreate><Out>");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogTool.printLog("myasus" , "<TabMoreActivity><onActivityResult><In>");
		
		if(resultCode == twitterResult)
		{
			// The cast requires the current child to be a NewsActivity; any other child would
			// throw ClassCastException.
			NewsActivity activity = (NewsActivity) this.getLocalActivityManager().getCurrentActivity();
		}
		
		LogTool.printLog("myasus" , "<TabMoreActivity><onActivityResult><Out>");
	}
	
}
