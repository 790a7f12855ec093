/*
 * Shows a single notice passed in the launching intent and lets the user delete it. findView reads
 * the extras "Id", "IconName", "CreateTime", "Message" and "nick_name", fills the nickname, date,
 * image and a WebView holding the HTML message, and wires the delete button to a confirm dialog. A
 * confirmed delete runs deleteItem, which makes the "message009" delete request and a "message004"
 * request on a background thread, then goes back through the global tab host on success. onResume
 * sets the shared action-menu flags and the action bar title from the "Msg_Type" extra, and
 * onDestroy clears the image loader's cache.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.Notice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class PCContent_Fragment extends TabGroupChildActivity{
	private ImageView ItemImage;
	private TabGroupActivity parentActivity;
	private ImageLoader imageLoader;
	private String id, icon, Create_Time, message,nick_name;
	private int _cate, _index;
	private Button del;
	
	/**
	 * Assigned after the delete button's listener is set, but the listener reads this field only
	 * when tapped, so it gets the assigned value.
	 */
	private DialogInterface.OnClickListener deleteClick;
	
	private LoadingProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.d("myasus","<PCContent_Fragment><onCreate><In>");
		// Inflated with the parent activity as context, since this activity runs inside a
		// TabGroupActivity.
		View v =LayoutInflater.from(getParent()).inflate(R.layout.pccontent_fragment, null);
		setContentView(v);
		findView();
		Log.d("myasus","<PCContent_Fragment><onCreate><Out>");
		
	}
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	    EasyTracker.getInstance(this).activityStop(this);
	    super.onStop();
	}
	
	@Override
	public void onDestroy(){
		Log.d("myasus","<PCContent_Fragment><onDestroy><In>");
		
		// Null only if onCreate did not get as far as findView.
		if (imageLoader != null)
			imageLoader.clearCache();
		
		Log.d("myasus","<PCContent_Fragment><onDestroy><Out>");
		super.onDestroy();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.d("myasus","<PCContent_Fragment><onResume><In>");
		
		// Flags in the main activity's shared array: 1 shows a menu item and 0 hides it;
		// invalidateOptionsMenu then rebuilds the menu.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_filter] = 0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		// "Msg_Type" must be a numeric string that indexes MyGlobalVars.messageCategory, or this
		// line throws.
		MyGlobalVars.mMain.actionBar.setTitle(MyGlobalVars.messageCategory.get(Integer.valueOf(getIntent().getStringExtra("Msg_Type")).intValue()).get("name"));
		
		Log.d("myasus","<PCContent_Fragment><onResume><Out>");
	}
	private void deleteItem(final String deleteID){
		Log.d("myasus","<PCContent_Fragment><deleteItem><In>");
		// A null id does nothing: no dialog and no request.
		if (deleteID != null){
			loadingDialog.show();
			Thread DataThread = new Thread(new Runnable(){

				@Override
				public void run() {
					try {
						// Delete request for this notice's id.
						MyGlobalVars.Api.getMessage("message009", null, deleteID, null);
						// Runs only if the delete call did not throw.
						MyGlobalVars.Api.getMessage("message004", null, null, null);
						
					} catch (Exception e) {
						EasyTracker easyTracker = EasyTracker.getInstance(PCContent_Fragment.this.parentActivity);
						easyTracker.send(MapBuilder
							    .createException(new StandardExceptionParser(PCContent_Fragment.this.parentActivity, null) // Context and optional collection of package names
							                                                      // to be used to find the root cause Exception.
							          .getDescription(Thread.currentThread().getName(), e),               // The name of the thread on which the exception occurred.
							      false)                           // False indicates a non-fatal exception
							    .build()
							);
						Log.d("myasus","<PCContent_Fragment><Exception><Exception><"+e.toString()+">");
						e.printStackTrace();
						// On failure the dialog closes and the screen stays open, so the user can
						// try again.
						parentActivity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								loadingDialog.dismiss();
							}
						});
						// Returns so that the success block below does not run after a failure.
						return;
					}
					// Runs only after the requests succeed, so the screen is left only then.
					parentActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Leaves this screen through the global tab host, then closes the
							// dialog.
							MyGlobalVars.tabphoneHome.onBackPressed();
							loadingDialog.dismiss();
						}
					});
				}
			});
			DataThread.start();
			Log.d("myasus","<PCContent_Fragment><deleteItem><Out>");
		}
	}
	private String parseTime(String ori){
		Log.d("myasus","<PCContent_Fragment><parseTime><In>");
		
		// Keeps only the date part: "YYYY-MM-DDThh:mm:ss" gives "YYYY-MM-DD"; a string with no "T"
		// comes back whole.
		String[] tmp = ori.split("T");
		
		Log.d("myasus","<PCContent_Fragment><parseTime><Return>");
		return tmp[0];
	}
	private void findView(){
		Log.d("myasus","<PCContent_Fragment><findView><In>");
		parentActivity = (TabGroupActivity) getParent();

		imageLoader = new ImageLoader(parentActivity);
		
		// All five extras are read once here; nick_name must not be null because equals is called
		// on it below.
		id = this.getIntent().getStringExtra("Id");
		icon = this.getIntent().getStringExtra("IconName");
		Create_Time = this.getIntent().getStringExtra("CreateTime");
		message = this.getIntent().getStringExtra("Message");
		nick_name = this.getIntent().getStringExtra("nick_name");
		
		
		loadingDialog = new LoadingProgressDialog(parentActivity);
		
		TextView nick = (TextView) findViewById(R.id.nick_name);
		// The literal string "NULL" marks a notice without a nickname, and the nickname view is
		// then removed from the layout.
		if (!nick_name.equals("NULL")){
			nick.setText(nick_name);
		}else{
			nick.setVisibility(View.GONE);
		}
		
		
		
		TextView date = (TextView) findViewById(R.id.date);
		date.setText(parseTime(Create_Time));
		
		ItemImage = (ImageView) findViewById(R.id.ItemLoaderImage);
		ItemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The image address is built from the icon name, and the progress bar is handed to the
		// loader along with the image view.
		String imgurl ="https://images.example/img/"+icon;
		ProgressBar pb = (ProgressBar) findViewById(R.id.pb);
		imageLoader.DisplayImage(imgurl, ItemImage, pb);
		
		
		del = (Button) findViewById(R.id.del);
		
		TextView mess = (TextView) findViewById(R.id.text_content);
		// The plain text view is hidden and the message is shown as HTML in the WebView instead.
		mess.setVisibility(View.GONE);
		
		WebView w = (WebView) findViewById(R.id.web_content);
		
		w.setVisibility(View.VISIBLE);
		
		// A null base URL and the UTF-8 HTML type are used, so the message is rendered as a
		// standalone page.
		w.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
		
		// Cancel has no listener, so only the confirm button leads to deleteItem.
		del.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View view) {
				AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
				msgBox.setMessage(parentActivity.getResources().getString(R.string.notice_delete))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.check, deleteClick)
				.show();

			}
		});
		// Deletes the id taken from the intent in findView.
		deleteClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteItem(id);
			}
		};
		Log.d("myasus","<PCContent_Fragment><findView><Out>");
	}
	Handler myHandler =new Handler(){


		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("myasus","<PCContent_Fragment><myHandler><In>");
			del.setTextColor(parentActivity.getResources().getColor(R.color.black));
			
			// Drops any other pending what-0 messages so the confirm dialog is not queued more
			// than once.
			myHandler.removeMessages(0);
			
			// Takes the id from the global per-category notice data at _cate/_index, so a
			// confirmed delete targets that entry.
			id = MyGlobalVars.noticeAllCategoryData.get(_cate).get(_index).get("Id");
			
			
			
			AlertDialog.Builder msgBox = new AlertDialog.Builder(parentActivity);
			msgBox.setMessage(parentActivity.getResources().getString(R.string.notice_delete))
			.setPositiveButton(R.string.check, deleteClick)
			.show();
			
			Log.d("myasus","<PCContent_Fragment><myHandler><Out>");
		}
		
	};
}
