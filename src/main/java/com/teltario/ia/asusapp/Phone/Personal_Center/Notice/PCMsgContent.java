/*
 * Shows one message as a child screen inside a tab group and lets the user delete it. findView,
 * called from onCreate, reads the message fields from the launching intent, fills the layout and
 * loads the sender picture next to a progress bar. Confirming the delete starts a background
 * thread that makes two API calls. On success it removes the item from the Category_Detail_Msg
 * list and goes back; on failure it reports the exception to analytics and only closes the loading
 * dialog. onResume sets the shared action menu flags and the title from global state.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.Notice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

public class PCMsgContent extends TabGroupChildActivity {
	/**
	 * All filled from intent extras in findView; Create_Time is cut at its first 'T' for display.
	 */
	private String id, Create_Time, pic, message, nick_name;
	private Button del;
	/**
	 * Assigned at the end of findView, after the button listener that uses it; it is read only on
	 * a click, so it is set by then.
	 */
	private DialogInterface.OnClickListener deleteClick;
	private ImageView ItemImage;
	private ImageLoader imageLoader;
	/**
	 * Position in MyGlobalVars.messageCategory used for the title; 0 if the extra is absent.
	 */
	private int index;
	private TabGroupActivity parentActivity;
	private LoadingProgressDialog loadingDialog;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("myasus", "<PCMsgContent><onCreate><In>");
		// Inflated with the parent as context because this activity runs embedded in a
		// TabGroupActivity.
		View v = LayoutInflater.from(getParent()).inflate(R.layout.pccontent_fragment, null);
		setContentView(v);
		// Must follow setContentView, since findView looks up views in this layout.
		findView();	
		Log.d("myasus", "<PCMsgContent><onCreate><Out>");
		
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	  
	@Override
	public void onStop() {
	    // Stop Google Analytics
	    EasyTracker.getInstance(this).activityStop(this);
	    super.onStop();
	}
	
	public void onDestroy (){
		Log.d("myasus", "<PCContent_Fragment><onDestroy><In>");	
		// imageLoader exists only once findView has run.
		if(imageLoader!=null)
			imageLoader.clearCache();		
		Log.d("myasus", "<PCContent_Fragment><onDestroy><Out>");
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("myasus", "<PCMsgContent><onResume><In>");
		// Sets search and setting to 1 and every other entry to 0, then invalidates so the main
		// activity rebuilds its options menu.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_filter] = 0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		
		// Title is the category name, then " - ", then the sender nickname; index and nick_name
		// come from findView, which runs in onCreate before onResume.
		MyGlobalVars.mMain.actionBar.setTitle(MyGlobalVars.messageCategory.get(index).get("name") + " - " + nick_name);
		
		Log.d("myasus", "<PCMsgContent><onResume><Out>");
	}
	
	private void deleteItem(final String deleteID){
		Log.d("myasus", "<PCMsgContent><deleteItem><In>");
		// A null id does nothing: no dialog and no request.
		if(deleteID!=null){
			loadingDialog.show();
			// Network calls stay off the UI thread; every UI change is posted back through
			// parentActivity.runOnUiThread.
			Thread DataThread = new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						MyGlobalVars.Api.getMessage("message009", null, deleteID,  null);
						// update data immediately
						MyGlobalVars.Api.getMessage("message004", null, null,  null);
					}catch(Exception e){
						EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
						easyTracker.send(MapBuilder
						.createException(new StandardExceptionParser(parentActivity, null) // Context and optional collection of package names
							// to be used in reporting the exception.
							.getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
							e), // The exception.
							false) // False indicates a non-fatal exception
						.build());
						e.printStackTrace();
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
							}
						});
						// Returning skips the success block, so the list is untouched and this
						// screen stays open.
						return;
					}					
					// Runs only after the calls succeed, so the item is removed locally and the
					// screen closed.
					parentActivity.runOnUiThread(
							new Runnable() {
								@Override
								public void run() {
									loadingDialog.dismiss();									
									// Finds the list activity by its class name in tabphoneHome's
									// activity manager, drops the deleted id from it, then backs
									// out to it.
									Category_Detail_Msg CDM = (Category_Detail_Msg) MyGlobalVars.tabphoneHome.getLocalActivityManager().getActivity(Category_Detail_Msg.class.toString());
									CDM.removelistitem(deleteID);
									MyGlobalVars.tabphoneHome.onBackPressed();
								}
							});	
				}
			});
			DataThread.start();
			Log.d("myasus", "<PCMsgContent><deleteItem><Out>");
		}
	}	
	
	private String parseTime(String ori){
		Log.d("myasus", "<PCMsgContent><parseTime><In>");
		// Keeps the text before the first 'T': "dayTtime" gives "day", and text without a 'T'
		// comes back whole.
		String[] tmp = ori.split("T");
		Log.d("myasus", "<PCMsgContent><parseTime><Return>");
		return tmp[0];
	}
	
	private void findView(){
		Log.d("myasus", "<PCMsgContent><findView><In>");
		parentActivity = (TabGroupActivity) getParent();		
		id = getIntent().getStringExtra("Id");
		pic = getIntent().getStringExtra("pic");
		index = getIntent().getIntExtra("index", 0);
		
		Create_Time = getIntent().getStringExtra("CreateTime");
		message = getIntent().getStringExtra("Message");
		nick_name = getIntent().getStringExtra("nick_name");
		
		loadingDialog = new LoadingProgressDialog(parentActivity);		
		imageLoader = new ImageLoader(parentActivity);
		
		TextView nick = (TextView) findViewById(R.id.nick_name);
		nick.setText(nick_name);
		
		TextView date = (TextView) findViewById(R.id.date);
		date.setText(parseTime(Create_Time));
		
		String imgurl = null;
		// UserPictureURL is a format string filled with the size "medium" and the picture value.
		imgurl = String.format(MyGlobalVars.UserPictureURL, "medium", pic);
		
		ItemImage = (ImageView) findViewById(R.id.ItemLoaderImage);		
		ItemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);	
		ProgressBar pb = (ProgressBar) findViewById(R.id.pb);
		imageLoader.DisplayImage(imgurl, ItemImage, pb);
		
		del = (Button) findViewById(R.id.del);
		
		WebView web = (WebView)findViewById(R.id.web_content);
		// The web view is hidden; the message is shown as plain text below.
		web.setVisibility(View.GONE);		
		
		TextView mess = (TextView) findViewById(R.id.text_content);		
		mess.setText(message);
		
		// The click only asks for confirmation: cancel closes the dialog, and confirm runs
		// deleteClick.
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
				 msgBox.setMessage(parentActivity.getResources().getString(R.string.notice_delete))
				   .setNegativeButton(R.string.cancel, null)
				   .setPositiveButton(R.string.check, deleteClick)
				   .show();						
			}
		});
			
		deleteClick = new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) { 
				 // Deletes the id taken from the intent, not anything typed by the user.
				 deleteItem(id);
			   }
			};	
		Log.d("myasus", "<PCMsgContent><findView><Out>");
	}	
}
