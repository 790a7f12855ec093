/*
 * Opens URLs in whatever app handles ACTION_VIEW. When MyGlobalVars.checkLogin is set,
 * loadSupportSSOURL first converts the URL through the API on a worker thread, then opens the
 * result on the UI thread. If that conversion throws, it opens the plain URL.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.teltario.ia.asusapp.MyGlobalVars;

public class LaunchBrowser {
	private static final String className = LaunchBrowser.class.getSimpleName();
	
	public static void loadFromURL(Activity activity, String url){
		LogTool.FunctionInAndOut(className, "loadFromURL", LogTool.InAndOut.In);
		
		try{
			Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(ie);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
			LogTool.FunctionException(className, "loadFromURL", e);
		}

		LogTool.FunctionInAndOut(className, "loadFromURL", LogTool.InAndOut.Out);
	}
	
	public static void loadSupportSSOURL(final Activity activity, final String url){
		LogTool.FunctionInAndOut(className, "loadSupportSSOURL", LogTool.InAndOut.In);
		
		if(MyGlobalVars.checkLogin){
			// The API call runs off the UI thread, and the launch returns to it through
			// runOnUiThread.
			new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						final String new_url = MyGlobalVars.Api.GetLoginWebURL("sso0000006", url);//Support SSO code is sso0000006
					
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								loadFromURL(activity, new_url);
							}
						});
					}catch(Exception e){
						e.printStackTrace();
						// This fallback launch runs directly on the worker thread, not through
						// runOnUiThread.
						loadFromURL(activity, url);
						LogTool.FunctionException(className, "loadSupportSSOURL", e);
					}
				}
			}).start();
		}else{
			loadFromURL(activity, url);
		}
		
		// When logged in, this exit log is written before the worker has finished.
		LogTool.FunctionInAndOut(className, "loadSupportSSOURL", LogTool.InAndOut.Out);
	}
}
