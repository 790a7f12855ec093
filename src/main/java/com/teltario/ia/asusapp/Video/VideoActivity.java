/*
 * Shows a grid of videos inside a tab group and opens a video's link when its cell is tapped. The
 * video list is cached in MyGlobalVars.video, so onCreate fetches it through GetVideo only while
 * that cache is empty and otherwise reuses it. GetVideo shows the loading dialog, runs getFromApi
 * off the main thread, then hands youtubeData to the adapter or shows a connection toast. onResume
 * restyles MainActivity's shared action bar and drawer for this screen.
 */
package com.teltario.ia.asusapp.Video;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoActivity extends TabGroupChildActivity {
	private GridView videoGridView;
	private VideoGridAdapter GridAdapter;
	/**
	 * Backing list for the adapter and for click lookups: a tapped position indexes this list, so
	 * it has to hold the same rows, in the same order, as the grid shows.
	 */
	private ArrayList<HashMap<String, String>> youtubeData = new ArrayList<HashMap<String, String>>();
	
	private TabGroupActivity parentActivity;
	private LoadingProgressDialog loadingDialog;
	private final String className = VideoActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_grid_layout);
		
		// The cast means this activity has to be started as a child of a TabGroupActivity; the
		// parent also serves as the context for the dialog, adapter, toast and link launch.
		parentActivity = (TabGroupActivity) getParent();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		youtubeData.clear();
		findView();
		setAdapter();
		if(MyGlobalVars.video.size() == 0){ // 第一次進入就去抓資料
			new GetVideo().execute();
		}else{ // 上一動已經有抓到資料了，直接放進去youtubeData
			// The adapter is pointed at the global list itself, while youtubeData gets a copy of
			// its rows so click lookups by position still match what is shown.
			GridAdapter.dataUpdate(MyGlobalVars.video);
			youtubeData.clear();
			youtubeData.addAll(MyGlobalVars.video);
		}
		
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	
	@Override
	protected void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		
		super.onResume();

		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		// After every button is hidden, only the settings entry is flagged on;
		// invalidateOptionsMenu makes Android rebuild the options menu so the new flag can take
		// effect.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_video));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
	
	/**
	 * 抓Layout
	 */
	private void findView()
	{
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		
		videoGridView = (GridView)findViewById(R.id.video_grid);
		
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
	
	private void getFromApi() throws Exception{ 
		LogTool.FunctionInAndOut(className, "getFromApi", LogTool.InAndOut.In);
		
		//連api抓youtubelink跟連結圖
		MyGlobalVars.Api.getYoutube("12");
		youtubeData.clear();
		youtubeData.addAll(MyGlobalVars.video);
		
		LogTool.FunctionInAndOut(className, "getFromApi", LogTool.InAndOut.Out);
	}
	
	/**
	 * 設定adapter
	 */
	private void setAdapter()
	{
		LogTool.FunctionInAndOut(className, "setAdapter", LogTool.InAndOut.In);
		
		GridAdapter = new VideoGridAdapter(parentActivity , youtubeData);
		videoGridView.setAdapter(GridAdapter);
		videoGridView.setOnItemClickListener(video_listener);
		
		LogTool.FunctionInAndOut(className, "setAdapter", LogTool.InAndOut.Out);
	}
	
	/**
	 * 點item之後的動作
	 */
	private AdapterView.OnItemClickListener video_listener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			LogTool.FunctionInAndOut(className, "onItemClick", LogTool.InAndOut.In);
			
			try 
			{
				// The tapped row's "youtubeLink" string is parsed as a Uri and sent with
				// ACTION_VIEW; if no installed app can handle it, the exception is only printed
				// and the tap has no visible effect.
				parentActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(youtubeData.get(position).get("youtubeLink"))));
			} catch (ActivityNotFoundException e) 
			{
				e.printStackTrace();
			}
			
			LogTool.FunctionInAndOut(className, "onItemClick", LogTool.InAndOut.Out);
		}
	};
	
	@Override
	public void onDestroy()
	{
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
		
		youtubeData.clear();
		// GridAdapter is null only if onCreate did not reach setAdapter; otherwise its image
		// loader's cache is released along with this screen.
		if(GridAdapter != null)
		{
			GridAdapter.imageLoader.clearCache();
		}
		
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
		
		super.onDestroy();
		
	}
	
	/**
	 * get api data
	 */
	private class GetVideo extends AsyncTask<Void, Void, Boolean>
	{
		private final String className = GetVideo.class.getSimpleName();
		@Override
		protected void onPreExecute() 
		{
			LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.In);
			
			// Runs on the main thread before doInBackground, so the dialog stays up for the whole
			// fetch; onPostExecute dismisses it whether the fetch worked or not.
			loadingDialog.show();
			super.onPreExecute();
			
			LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.Out);
		}
		@Override
		protected Boolean doInBackground(Void... params)
		{
			LogTool.FunctionInAndOut(className, "doInBackground", LogTool.InAndOut.In);
			
			try 
			{
				getFromApi();
				
				LogTool.FunctionReturn(className, "doInBackground", 0);
				return true;
			} catch (Exception e)
			{
				e.printStackTrace();
				
				LogTool.FunctionException(className, "doInBackground", e);
				LogTool.FunctionReturn(className, "doInBackground", 1);
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) 
		{
			LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.In);
			
			loadingDialog.dismiss();
			// A successful but empty result changes nothing and shows no toast, so the grid stays
			// empty.
			if(result)
			{
				if(youtubeData.size() > 0)
				{
					GridAdapter.dataUpdate(youtubeData);
				}
			}else
			{
				Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();			
			}
			super.onPostExecute(result);
			
			LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.Out);
		}
	}
}
