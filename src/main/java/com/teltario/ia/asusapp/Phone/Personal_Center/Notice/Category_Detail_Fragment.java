/*
 * Shows the notices of one category, chosen by the "index" argument, in a list hosted by a
 * TabGroupActivity, and reads them from the shared MyGlobalVars.noticeAllCategoryData cache. When
 * that cache is empty, it is filled by a background message004 request. A long press starts an
 * action mode in which taps toggle the "isCheck" flag of each row map. The delete item joins the
 * checked "Id" values into deleteID, and deleteItem sends them with message009, then reloads with
 * message004. Worker threads touch views only through parentActivity.runOnUiThread and only while
 * the fragment is still added. Outside action mode, a tap opens the row as a child activity of the
 * tab group.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.Notice;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ActionMenu;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class Category_Detail_Fragment extends Fragment {
	private LoadingProgressDialog loadingDialog;
	private TextView no_data;
	private TabGroupActivity parentActivity;
	/**
	 * Null means no delete is pending; it holds the comma-joined ids from the confirm dialog and
	 * is reset to null on the UI thread after a successful delete.
	 */
	private String deleteID = null;
	private ListView lv;
	/*
	 * for ActionMode
	 */
	private MessageListAdapter adapter;
	/**
	 * Starts as an empty list handed to the adapter, then is replaced by a reference to the
	 * category's list in the global cache, so flag edits below write into the cached row maps.
	 */
	private ArrayList<HashMap<String, String>> message = new ArrayList<HashMap<String, String>>();
	/**
	 * Number of checked rows while in action mode; it starts at 1 because the long press that
	 * opens the mode checks the pressed row.
	 */
	private int pickNumber = 1;
	/**
	 * Non-null only while selection mode is active; item taps use it to choose between opening a
	 * row and toggling its check.
	 */
	public ActionMode mActionMode;
	private Button select_btn;
	private int index;
	private String title;
	private Tracker tracker;
	long down_time;
	long up_time;
	
	private DialogInterface.OnClickListener deleteClick ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("myasus", "<Category_Detail_Fragment><onCreate><In>");
		// Kept for the screen-view hit sent in each onResume.
		tracker = EasyTracker.getInstance(this.getActivity());
		Log.d("myasus", "<Category_Detail_Fragment><onCreate><Out>");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d("myasus", "<Category_Detail_Fragment><onCreateView><In>");

		// Inflated with the tab group parent as context and no root, so the view is not attached
		// to the container here.
		View v = LayoutInflater.from(getActivity().getParent()).inflate(
				R.layout.pc_category_title, null);

		// Requires the hosting activity's parent to be a TabGroupActivity, since the loading
		// dialog, adapter, dialogs, UI-thread hops and child activity starts all go through it.
		parentActivity = (TabGroupActivity) getActivity().getParent();

		// The arguments must carry "index", which selects the category list in the cache, and
		// "title", which is shown in the action bar.
		index = getArguments().getInt("index");
		title = getArguments().getString("title");

		// Must run before the branch below, because it creates loadingDialog, lv, no_data and
		// adapter, which that code uses.
		findView(v);
		
		// An empty cache triggers a fetch; the code after the request reads noticeAllCategoryData,
		// so it relies on message004 filling the cache.
		if (MyGlobalVars.noticeAllCategoryData.size() == 0) {
			Thread DataThread = new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						MyGlobalVars.Api.getMessage("message004", null, null, null);
						// Skips the UI update when the fragment was detached while the request was
						// running, so views of a gone screen are not touched.
						if(Category_Detail_Fragment.this.isAdded()) {
							parentActivity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									loadingDialog.dismiss();
									if (MyGlobalVars.noticeAllCategoryData.get(index).size() > 0) {
										message = MyGlobalVars.noticeAllCategoryData.get(index);
										adapter.setIndex(message, index);
										lv.setVisibility(View.VISIBLE);
									    no_data.setVisibility(View.GONE);
									} else {
									    lv.setVisibility(View.GONE);
									    no_data.setVisibility(View.VISIBLE);
									}
								}
							});
						}
					} catch (Exception e) {
						// Get an Analytics tracker to report app exceptions.
	    				final EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
	    				// Construct an exception tracking event.
	    				easyTracker.send(MapBuilder
	    					.createException(new StandardExceptionParser(parentActivity, null) // Context and optional collection of package names 
	    	                    // to be used in reporting the exception.
	    					    .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
	    					    e), // The exception.
	    					     false) // Not a fatal exception
	    					.build()
	    				); 
						// On failure, the error is reported to Analytics as non-fatal, and the
						// dialog is closed with a connection toast if the fragment is still
						// attached.
						if(Category_Detail_Fragment.this.isAdded()) {
							parentActivity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Log.d("myasus", "<VideoActivity><onCreate><Exception><Exception><"+e.toString()+">");
									loadingDialog.dismiss();
									Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT)
										.show();
								}
							});
						}
						e.printStackTrace();
					}
				}
			});
			DataThread.start();
			// This runs on the UI thread, so any runnable the worker posts with runOnUiThread is
			// queued behind it; dismiss therefore cannot run before this show.
			loadingDialog.show();
		} else {
			// Cache already filled: the list is bound at once, with no thread or dialog.
			if (MyGlobalVars.noticeAllCategoryData.get(index).size() > 0) {
				message = MyGlobalVars.noticeAllCategoryData.get(index);
				adapter.setIndex(message, index);
				lv.setVisibility(View.VISIBLE);
			    no_data.setVisibility(View.GONE);
			} else {
			    lv.setVisibility(View.GONE);
			    no_data.setVisibility(View.VISIBLE);
			}
		}

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("myasus", "<Category_Detail_Fragment><onResume><In>");

		// Unlocks the drawer and sets the shared action-menu flags, with only search and setting
		// set to 1; invalidateOptionsMenu then rebuilds the menu from them.
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(true);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		   MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
	        MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
	        MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
	        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
	        MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;   
	        MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
	        MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;  
	        MyGlobalVars.mMain.action_menu[MainActivity.menu_filter] = 0;
	        MyGlobalVars.mMain.invalidateOptionsMenu();

		MyGlobalVars.mMain.actionBar.setTitle(title);
		
		tracker.set(Fields.SCREEN_NAME, "MessageDetail" );
		tracker.send(MapBuilder.createAppView().build());
		
		// Runs on every resume, so rows deleted or changed while a child activity was on top are
		// picked up from the cache.
		refreshView();
		Log.d("myasus", "<Category_Detail_Fragment><onResume><Out>");
	}

	private void refreshView() {		
		Log.d("myasus", "<Category_Detail_Fragment><refreshView><In>");
		// Does nothing while the cache is empty, as on first load; the fetch thread started in
		// onCreateView binds the list itself.
		if (MyGlobalVars.noticeAllCategoryData.size() > 0) {
			message = new ArrayList<HashMap<String, String>>();
			message = MyGlobalVars.noticeAllCategoryData.get(index);
			adapter.setIndex(message, index);
			if (message.size() > 0) {
				lv.setVisibility(View.VISIBLE);
				no_data.setVisibility(View.GONE);
			} else {
				lv.setVisibility(View.GONE);
				no_data.setVisibility(View.VISIBLE);
			}
		}
		Log.d("myasus", "<Category_Detail_Fragment><refreshView><Out>");
	}

	/**
	 * Runs only when the confirm dialog has set deleteID. It shows the dialog, then on a worker
	 * thread sends the delete and reloads the cache. On the UI thread it then clears deleteID,
	 * rebinds the list and closes the dialog.
	 */
	private void deleteItem() {
		Log.d("myasus", "<Category_Detail_Fragment><deleteItem><In>");
		if (deleteID != null) {
			loadingDialog.show();
			Thread DataThread = new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						MyGlobalVars.Api.getMessage("message009", null, deleteID, null);
						// The reload is needed so that refreshView reads a cache without the
						// deleted rows.
						MyGlobalVars.Api.getMessage("message004", null, null, null);
						if(Category_Detail_Fragment.this.isAdded()) {
							parentActivity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									deleteID = null;
									refreshView();
									loadingDialog.dismiss();
								}
							});
						}
					} catch (Exception e) {
						// Get an Analytics tracker to report app exceptions.
						final EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
						// Construct an exception tracking event.
						easyTracker.send(MapBuilder
							.createException(new StandardExceptionParser(parentActivity, null) // Context and optional collection of package names 
	                        // to be used in reporting the exception.
						    .getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
							e), // The exception.
						false) // Not a fatal exception
						.build());
						if(Category_Detail_Fragment.this.isAdded()) {
							parentActivity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									loadingDialog.dismiss();
								}
							});
						}
						e.printStackTrace();
					}
				}
			});		
			DataThread.start();
			Log.d("myasus", "<Category_Detail_Fragment><deleteItem><Out>");
		}
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = actionMode.getMenuInflater();
			inflater.inflate(R.menu.contextual_menu, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
			return true; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(final ActionMode actionMode,
				MenuItem item) {
			switch (item.getItemId()) {
			case R.id.item_delete:
				int delete_count = 0;
				// Each row map must hold an "isCheck" value, because equals is called on it
				// directly.
				for (int i = 0; i < message.size(); ++i) {
					if (message.get(i).get("isCheck").equals("1")) {
						delete_count++;
					}
				}

				// The confirm dialog is shown only when at least one row is checked, which
				// guarantees the id string below is non-empty.
				if (delete_count > 0) {
					new AlertDialog.Builder(parentActivity)
							.setMessage(R.string.notice_delete)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
										// do something when the button is clicked
										public void onClick(DialogInterface arg0, int arg1) {
											// Example: with checked ids 7 and 12 the loop builds
											// "7,12," and the substring drops the trailing comma,
											// leaving "7,12".
											deleteID = "";											
											for (int i = 0; i < message.size(); i++) {
												 if (message.get(i).get("isCheck").equals("1")) {													 
												     deleteID += message.get(i).get("Id")+",";
												 }
											}
											deleteID = deleteID.substring(0, deleteID.length() - 1);
											
											// Finishing first lets onDestroyActionMode clear the
											// checks; deleteID has already been built from them,
											// so the delete is unaffected.
											actionMode.finish();
											deleteItem();
										}
									}).show();
				}else{
					actionMode.finish();
				}
				
				// Returning false in both cases leaves closing the mode to the explicit finish
				// calls.
				return false;

			default:
				return false;
			}
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode actionMode) {
			// Resets every row to unchecked and out of action mode, and pickNumber to 1, ready for
			// the next long press.
			mActionMode = null;
			pickNumber = 1;
			for (int i = 0; i < message.size(); ++i) {
				message.get(i).put("isCheck", "0");
				message.get(i).put("actionMode", "0");
			}
			adapter.setIndex(message, index);
		}
	};

	/**
	 * Binds the adapter to the initial empty message list; later code swaps in the cached list
	 * through adapter.setIndex.
	 */
	private void findView(View v) {
		Log.d("myasus", "<Category_Detail_Fragment><findView><In>");
		loadingDialog = new LoadingProgressDialog(parentActivity);
		no_data = (TextView) v.findViewById(R.id.no_message);
		lv = (ListView) v.findViewById(R.id.mes_listview);
		adapter = new MessageListAdapter(parentActivity, message, index);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (mActionMode == null) {
					if (Category_Detail_Fragment.this.isAdded()) {
						// Category 0 opens Category_Detail_Msg with the sender's name, id and
						// text; every other category opens PCContent_Fragment with the full row
						// fields.
						if (index == 0) {
							Intent i = new Intent();
							i.setClass(parentActivity, Category_Detail_Msg.class);
							i.putExtra("cate", index);
							i.putExtra("index", position);
							i.putExtra("nick_name", message.get(position).get("nick_name"));
							i.putExtra("Sender_CID", message.get(position).get("Sender"));
							i.putExtra("Message", message.get(position).get("Message"));
							parentActivity.startChildActivity(
									Category_Detail_Msg.class.toString(), i);
						} else {
							Intent i = new Intent();
							i.setClass(parentActivity, PCContent_Fragment.class);
							i.putExtra("cate", index);
							i.putExtra("index", position);
							i.putExtra("Msg_Type", message.get(position).get("Msg_Type"));
							i.putExtra("Message", message.get(position).get("Message"));
							i.putExtra("Id", message.get(position).get("Id"));
							i.putExtra("nick_name", message.get(position).get("nick_name"));
							i.putExtra("IconName", message.get(position).get("IconName"));
							i.putExtra("CreateTime", message.get(position).get("CreateTime"));
							i.putExtra("pic", message.get(position).get("pic"));
							i.putExtra("Id", message.get(position).get("Id"));
							parentActivity.startChildActivity(
									PCContent_Fragment.class.toString(), i);
						}
					} else {
						Log.d("myasus", "Category detail fragment is not added");						
					}
				} else {
					// Example: with pickNumber 2, unchecking one row gives 1. Unchecking the last
					// gives 0 and finishes the mode, and onDestroyActionMode then resets the count
					// to 1.
					if (message.get(position).get("isCheck").equals("0")) {
						message.get(position).put("isCheck", "1");
						pickNumber += 1;
						select_btn.setText(Integer.toString(pickNumber) + " "
								+ parentActivity.getResources().getString(R.string.qr_menu_select));
					} else {
						message.get(position).put("isCheck", "0");
						pickNumber -= 1;
						select_btn.setText(Integer.toString(pickNumber) + " "
								+ parentActivity.getResources().getString(R.string.qr_menu_select));
						if (pickNumber == 0) {
							mActionMode.finish();
						}
					}
					// Rebinding makes the adapter redraw the row with its new check state.
					adapter.setIndex(message, index);
				}
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press starts the mode only when none is active; the mode is started on
				// the main activity with the callback above.
				if (mActionMode == null) {
					mActionMode = MyGlobalVars.mMain
							.startActionMode(mActionModeCallback);
					ActionMenu actionMenu = new ActionMenu(parentActivity);
					View v = LayoutInflater.from(parentActivity).inflate(
							R.layout.actoion_mode_spinner, null);

					// The custom view's button shows the checked count and opens a select-all or
					// deselect-all drop-down.
					mActionMode.setCustomView(v);
					select_btn = (Button) v.findViewById(R.id.addBtn);
					actionMenu.addDropDownMenu(select_btn,
							R.menu.actionmode_menu);
					actionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

						public boolean onMenuItemClick(MenuItem item) {

							switch (item.getItemId()) {
							case R.id.menu_select_all:
								// Select all sets the count to the row count; deselect all sets it
								// to 0 without ending the mode, so the next tap makes it 1.
								pickNumber = message.size();
								for (int i = 0; i < message.size(); ++i) {
									message.get(i).put("isCheck", "1");

								}
								adapter.setIndex(message, index);
								select_btn.setText(Integer.toString(message
										.size())
										+ " "
										+ parentActivity.getResources()
												.getString(R.string.qr_menu_select));
								break;

							case R.id.menu_deselect_all:
								pickNumber = 0;
								for (int i = 0; i < message.size(); ++i) {
									message.get(i).put("isCheck", "0");
								}
								adapter.setIndex(message, index);
								select_btn.setText("0 "
										+ parentActivity.getResources()
												.getString(R.string.qr_menu_select));
								break;

							}

							return false;
						}
					});

					// Flags every row as being in action mode, the field that onDestroyActionMode
					// clears again.
					for (int i = 0; i < message.size(); ++i) {
						message.get(i).put("actionMode", "1");
					}

					// The pressed row starts out checked, which matches the initial pickNumber of
					// 1.
					message.get(position).put("isCheck", "1");
					adapter.setIndex(message, index);

					return true;
				}
				return false;
			}
		});
		Log.d("myasus", "<Category_Detail_Fragment><findView><Out>");
	}
}
