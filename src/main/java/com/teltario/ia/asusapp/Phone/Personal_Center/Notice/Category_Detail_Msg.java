/*
 * Shows one sender's private messages inside a tab group and lets the user open or bulk-delete
 * them. onCreate reads the intent extras through findView and starts a background fetch. When the
 * fetch ends, the UI thread takes the list from MyGlobalVars.person_detail_message and hands it to
 * the adapter. A long press starts an action mode in which taps toggle each row's "isCheck" flag
 * and pickNumber counts them. Confirmed deletes go to the API on a worker thread; the removed rows
 * are then dropped from both the local list and the shared one.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.Notice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu.OnMenuItemClickListener;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ActionMenu;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.util.ArrayList;
import java.util.HashMap;

public class Category_Detail_Msg extends TabGroupChildActivity {

	private TabGroupActivity parentActivity;
	/**
	 * One map per row, keyed by "Id", "pic", "nick_name", "Message", "CreateTime", "isCheck" and
	 * "actionMode". Flags are stored as the strings "0" and "1".
	 */
	public ArrayList<HashMap<String, String>> message = new ArrayList<HashMap<String, String>>();

	private ListView lv;
	private int pos_index;
	private String qry_CID, nick_name,title_txt;

	private MessageListAdapter adapter;

	private LoadingProgressDialog loadingDialog;

	private DialogInterface.OnClickListener deleteClick;
	

	/**
	 * Comma-joined Ids built when a delete is confirmed. deleteItem does nothing while this is
	 * null.
	 */
	private String deleteID = null;
	public ActionMode mActionMode;
	private Button select_btn;
	/**
	 * Starts at 1 because entering action mode with a long press checks the pressed row.
	 * onDestroyActionMode resets it to 1.
	 */
	private int pickNumber = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("myasus","<Category_Detail_Msg><Category_Detail_Msg><In>");
		View v=LayoutInflater.from(getParent()).inflate(R.layout.pc_category_title, null);
		setContentView(v);
		parentActivity = (TabGroupActivity) getParent();

		findView();

		// The dialog is dismissed on the UI thread on both paths below, success and exception.
		loadingDialog.show();
		final Thread DataThread = new Thread(new Runnable() {
			public void run() {
				try {
					MyGlobalVars.Api
							.getPrivateMessagbySenderCus_id(qry_CID);
					// Skips UI work once the activity is finishing, so the dialog and adapter are
					// not touched after it closes.
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							public void run() {
								loadingDialog.dismiss();
								message = MyGlobalVars.person_detail_message;
								// On a null or empty result the adapter keeps the empty list it
								// was built with.
								if (message != null && message.size() > 0) {
									adapter.setIndex(message, -1);
								}
							}
						});
					}
				} catch (Exception e1) {
					// Reports the failure to Google Analytics as a non-fatal exception, then only
					// dismisses the dialog.
					EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
					easyTracker.send(
					        MapBuilder.createException(
					                new StandardExceptionParser(parentActivity, null)
					                .getDescription(Thread.currentThread().getName(), e1),
					                false).build()
					        );
					e1.printStackTrace();
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							public void run() {
								loadingDialog.dismiss();
							}
						});
					}
				}
			}
		});
		DataThread.start();
		Log.d("myasus","<Category_Detail_Msg><Category_Detail_Msg><Out>");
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
	public void onResume() {
		super.onResume();
		Log.d("myasus","<Category_Detail_Msg><onResume><In>");
		// Enables only the search and setting entries of the shared action menu, then rebuilds the
		// menu. The title joins the category name at pos_index with the sender's nickname.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search]=1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_filter] = 0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(MyGlobalVars.messageCategory.get(pos_index).get("name")+ " - "+ nick_name);
		Log.d("myasus","<Category_Detail_Msg><onResume><Out>");
	}

	/**
	 * Re-reads the shared list into message. When nothing remains, it leaves the screen through
	 * the parent's back handling.
	 */
	public void refreshview() {
		Log.d("myasus","<Category_Detail_Msg><refreshview><In>");
		message = MyGlobalVars.person_detail_message;
		adapter.setIndex(message, -1);

		if (message.size() == 0) {
			getParent().onBackPressed();
		}
		Log.d("myasus","<Category_Detail_Msg><refreshview><Out>");
	}

	private void findView() {
		Log.d("myasus","<Category_Detail_Msg><findView><In>");
		qry_CID = getIntent().getStringExtra("Sender_CID");
		nick_name = getIntent().getStringExtra("nick_name");
		// Defaults to category 0 when the "index" extra is missing. onResume uses this value to
		// look up the title.
		pos_index = getIntent().getIntExtra("index",0);
		loadingDialog = new LoadingProgressDialog(parentActivity);
		lv = (ListView) findViewById(R.id.mes_listview);

		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Outside action mode a tap opens the message as a child activity in the tab
				// group. Inside it, the tap toggles the row's check.
				if (mActionMode == null) {
					Intent i = new Intent();
					i.setClass(parentActivity, PCMsgContent.class);
					i.putExtra("pic", message.get(arg2).get("pic"));
					i.putExtra("index", pos_index);
					i.putExtra("Id", message.get(arg2).get("Id"));
					i.putExtra("nick_name",
							message.get(arg2).get("nick_name"));
					i.putExtra("Message", message.get(arg2).get("Message"));
					i.putExtra("CreateTime",
							message.get(arg2).get("CreateTime"));
					i.putExtra("title", title_txt);
					parentActivity.startChildActivity(PCMsgContent.class.toString(),i);
				} else {
					if (message.get(arg2).get("isCheck").equals("0")) {
						message.get(arg2).put("isCheck", "1");
						pickNumber++;
						select_btn.setText(Integer.toString(pickNumber) + " "
								+ parentActivity.getResources().getString(R.string.qr_menu_select));
					} else {
						message.get(arg2).put("isCheck", "0");
						pickNumber--;
						select_btn.setText(Integer.toString(pickNumber) + " "
								+ parentActivity.getResources().getString(R.string.qr_menu_select));
						// Unchecking the last checked row ends the mode. onDestroyActionMode then
						// clears every flag.
						if (pickNumber == 0) {
							mActionMode.finish();
						}
					}
					adapter.setIndex(message, -1);
				}
			}
		});

		adapter = new MessageListAdapter(parentActivity, message, -1);
		lv.setAdapter(adapter);

		lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Returning true consumes the long press. A second long press while the mode is
				// active is not handled here.
				if (mActionMode == null) {
					mActionMode = MyGlobalVars.mMain.startActionMode(mActionModeCallback);
					ActionMenu ActionMenu1 = new ActionMenu(parentActivity);
					View v = LayoutInflater.from(parentActivity).inflate(R.layout.actoion_mode_spinner, null);
					mActionMode.setCustomView(v);
					select_btn = (Button) v.findViewById(R.id.addBtn);
					// The custom view's button opens a drop-down with select-all and deselect-all.
					// Both rewrite every row's flag and set pickNumber to match.
					ActionMenu1.addDropDownMenu(select_btn, R.menu.actionmode_menu);
					ActionMenu1.setOnMenuItemClickListener(new OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.menu_select_all:
								pickNumber = message.size();
								for (int i = 0; i < message.size(); i++) {
									message.get(i).put("isCheck", "1");
								}
								adapter.setIndex(message, -1);
								select_btn.setText(Integer.toString(message.size()) + " "
												+ parentActivity.getResources().getString(R.string.qr_menu_select));
								break;
							case R.id.menu_deselect_all:
								pickNumber = 0;
								for (int i = 0; i < message.size(); i++) {
									message.get(i).put("isCheck", "0");
								}
								adapter.setIndex(message, -1);
								select_btn.setText("0 "+ parentActivity.getResources().getString(R.string.qr_menu_select));
								break;
							}
							return false;
						}
					});

					// Every row is marked "actionMode" = "1" so the adapter can draw them in
					// selection style. Only the pressed row starts checked.
					for (int i = 0; i < message.size(); i++) {
						message.get(i).put("actionMode", "1");
					}
					message.get(arg2).put("isCheck", "1");
					adapter.setIndex(message, -1);
					return true;
				} else {
					return false;
				}
			}
		});

		deleteClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteItem();
			}
		};
		Log.d("myasus","<Category_Detail_Msg><findView><Out>");
	}

	private ActionMode.Callback mActionModeCallback = 
	new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.contextual_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.item_delete:
				// Counts the checked rows first. With none, the mode just closes and no dialog
				// appears.
				int delete_count = 0;
				for (int i = 0; i < message.size(); i++) {
					if (message.get(i).get("isCheck").equals("1")) {
						delete_count++;
					}
				}
				if (delete_count > 0) {
					new AlertDialog.Builder(parentActivity)
							.setMessage(R.string.notice_delete)
							.setNegativeButton(R.string.cancel, null)
							.setPositiveButton(R.string.check,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,int arg1) {
											// Example: with Ids 12 and 15 checked the loop builds
											// "12,15,", and the substring trims the last comma to
											// give "12,15". delete_count > 0 guarantees that at
											// least one comma is there to trim.
											deleteID = "";
											for (int i = 0; i < message.size(); i++) {
												if (message.get(i).get("isCheck").equals("1")) {
													deleteID = deleteID+message.get(i).get("Id")+ ",";
												}
											}
											deleteID = deleteID.substring(0,deleteID.length() - 1);
											// Finishing the mode resets every "isCheck" to "0".
											// This is why deleteItem marks the rows again from
											// deleteID.
											mode.finish();
											deleteItem();
										}
									}).show();
				} else {
					mode.finish();
				}
				break;
			default:
				break;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Puts all selection state back to its starting point, so the next long press begins
			// with one checked row.
			mActionMode = null;
			pickNumber = 1;
			for (int i = 0; i < message.size(); i++) {
				message.get(i).put("isCheck", "0");
				message.get(i).put("actionMode", "0");
			}
			adapter.setIndex(message, -1);
		}
	};

	/**
	 * Removes only the first entry in the shared list with a matching Id, then refreshes from that
	 * list.
	 */
	public void removelistitem(String id) {
		Log.d("myasus","<Category_Detail_Msg><removelistitem><In>");
		for (int i = 0; i < MyGlobalVars.person_detail_message.size(); i++) {
			if (MyGlobalVars.person_detail_message.get(i).get("Id").equals(id)) {
				MyGlobalVars.person_detail_message.remove(i);
				break;
			}
		}
		refreshview();
		Log.d("myasus","<Category_Detail_Msg><removelistitem><Out>");
	}

	private void deleteItem() {
		Log.d("myasus","<Category_Detail_Msg><deleteItem><In>");
		if (deleteID != null) {
			loadingDialog.show();
			final Thread DataThread = new Thread(new Runnable() {
				public void run() {
					try {
						// Makes two API calls in order; the first one carries the joined Ids. Any
						// exception skips the local removal and only closes the dialog.
						MyGlobalVars.Api.getMessage("message009", null, deleteID, null);
						MyGlobalVars.Api.getMessage("message004", null, null, null);
						if (!isFinishing()) {
							runOnUiThread(new Runnable() {
								public void run() {
									int i, j;
									// Marks each row whose Id appears in deleteID, because the
									// checks were cleared when the mode finished.
									String[] delete_id = deleteID.split(",");
									for (i = 0; i < delete_id.length; i++) {
										for (j = 0; j < message.size(); j++) {
											if (message.get(j).get("Id").equals(delete_id[i])) {
												message.get(j).put("isCheck","1");
											}
										}
									}
									// Remove checked entries, restarting the scan after each removal
									for (i = 0; i < message.size(); i++) {
										if (message.get(i).get("isCheck").equals("1")) {
											message.remove(i);
											// Setting i to -1 restarts the scan at index 0 after
											// each removal, since removal shifts the later rows.
											// Example: [A✓, B, C✓] becomes [B, C] with i back at
											// 0. B is skipped, C is removed giving [B], and B is
											// then the last index, so the loop stops.
											i = -1;
											if (message.size() == 0) {
												break;
											}
										} else {
											if (i == message.size() - 1)
												break;
										}
									}
									// The trimmed local list becomes the shared list, so
									// refreshview sees the same rows and goes back when none
									// remain.
									MyGlobalVars.person_detail_message = message;
									refreshview();
									deleteID = "";
									loadingDialog.dismiss();
								}
							});
						}
					} catch (Exception e1) {
						EasyTracker easyTracker = EasyTracker.getInstance(parentActivity);
						easyTracker.send(
						        MapBuilder.createException(
						                new StandardExceptionParser(parentActivity, null)
						                .getDescription(Thread.currentThread().getName(), e1),
						                false).build()
						        );
						e1.printStackTrace();
						if (!isFinishing()) {
							runOnUiThread(new Runnable() {
								public void run() {
									loadingDialog.dismiss();
								}
							});
						}
					}
				}
			});
			DataThread.start();
			Log.d("myasus","<Category_Detail_Msg><deleteItem><Out>");
		}
	}
}
