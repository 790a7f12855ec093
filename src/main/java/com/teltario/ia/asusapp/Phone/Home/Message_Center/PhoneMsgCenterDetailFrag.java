package com.teltario.ia.asusapp.Phone.Home.Message_Center;

import static com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut.In;
import static com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut.Out;

import androidx.drawerlayout.widget.DrawerLayout;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ActionMenu;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PhoneMsgCenterDetailFrag extends Fragment {

	private final String TAG = "myasus";
	private final String className = PhoneMsgCenterDetailFrag.class
			.getSimpleName();
	private ListView lv;
	private notifyMsgDetailAdapter adapter;
	private String sender = "";
	private String senders_name = "";
	private TextView no_notify_text;
	private RelativeLayout new_notify_layout;
	private TabGroupActivity parentActivity;
	private PhoneMsgCenterActivity pmca;
	private LoadingProgressDialog loadingDialog;
	private LoadingProgressDialog syncDialog;
	private Integer total_unread = 0;
	private Integer sender_unread = 0;
	private ArrayList<HashMap<String, String>> listViewData = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> oldDetailData = new ArrayList<HashMap<String, String>>();
	private int lastVisibleRow = -1;

	private SyncLocalData sld;

	private ActionMode mActionMode;

	private final int NormalMode = 0;
	private final int ActionMode = 1;
	private int pickNumber = 0;
	private boolean longClickToActionMode = false;
	private Button select_btn;
	private Menu mMenu;

	private Boolean syncFlag = false;
	private Boolean delFlag = false;

	private ArrayList<String> deleteList = new ArrayList<String>();
	private ArrayList<String> addList = new ArrayList<String>();

	// sync type
	private Boolean isSyncing = false;
	private ArrayList<Integer> syncQueue = new ArrayList<Integer>();
	private final int syncMsg = 0;
	private final int delMsg = 1;
	private final int addMsg = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", In);
		parentActivity = (TabGroupActivity) getActivity().getParent();
		pmca = (PhoneMsgCenterActivity) getActivity();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		syncDialog = new LoadingProgressDialog(parentActivity);
		syncDialog.setMessage(parentActivity.getResources().getString(
				R.string.mc_data_sync));
		// The "from" argument must be "Notify" or "TitleFrag". With any other value, sender stays
		// empty and syncMsgFunc skips the fetch.
		if (getArguments().getString("from").contentEquals("Notify")) {
			getSenderFromNotify();
		} else if (getArguments().getString("from").contentEquals("TitleFrag")) {
			sender = getArguments().getString("sender");
			senders_name = getArguments().getString("senders_name");
			// The "unread" argument must be a numeric string. It is kept for updateUnread to
			// subtract from the global count.
			sender_unread = Integer
					.parseInt(getArguments().getString("unread"));
			setTitleUnread(sender);
		}
		LogTool.Message(Log.DEBUG, "ysc", "sender=" + sender + ", senders_name="
				+ senders_name);
		LogTool.FunctionInAndOut(className, "onCreate", Out);
	}

	private void getSenderFromNotify() {
		LogTool.FunctionInAndOut(className, "getSenderFromNotify", In);
		try {

			// The intent extra "message" is JSON with Sender, senders_name and unread. Any missing
			// key or bad number ends here with a connection toast, and sender stays empty.
			String message = getActivity().getIntent().getExtras().getString("message");
			LogTool.Message(Log.DEBUG, "ysc", "PhoneMsgCenterDetailFrag message = " + message);
			JSONObject jObject = new JSONObject(message);
			sender = jObject.getString("Sender");
			senders_name = jObject.getString("senders_name");
			total_unread = Integer.parseInt(jObject.getString("unread"));
		} catch (Exception e) {
			loadingDialog.dismiss();
			if(!pmca.isFinishing())
				Toast.makeText(parentActivity,
					parentActivity.getResources().getString(R.string.check_connection),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			LogTool.FunctionException(className, "getSenderFromNotify", e);
		}
		LogTool.FunctionInAndOut(className, "getSenderFromNotify", Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", In);
		View v = inflater.inflate(R.layout.message_center_detail, container,
				false);

		findView(v);
		setAdapter();
		setListener();
		getMsgList();
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", In);
		super.onResume();
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		// lock the drawer closed
		MyGlobalVars.mMain.mDrawerLayout
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		MyGlobalVars.mMain.actionBar.setTitle(senders_name);
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		LogTool.FunctionInAndOut(className, "onResume", Out);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className, "<onStart>", In);
		// GoogleAnalytic Code
		((MyGlobalVars)getActivity().getApplicationContext()).setGATrack("MessageList");
		LogTool.FunctionInAndOut(className, "<onStart>", Out);
	}

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", In);
		// The confirm dialog is dismissed on stop so it does not stay up over a stopped fragment.
		if (DeleteMessageDialog != null && DeleteMessageDialog.isShowing()) {
			DeleteMessageDialog.dismiss();
		}

		LogTool.FunctionInAndOut(className, "onStop", Out);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", In);
		// sld is assigned by the first addToSyncQueue call, which onCreateView makes through
		// getMsgList.
		sld.cancel(true);
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", Out);
	}

	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", In);
		lv = (ListView) v.findViewById(R.id.msg_detail_lv);
		no_notify_text = (TextView) v.findViewById(R.id.msg_detail_text);
		new_notify_layout = (RelativeLayout) v.findViewById(R.id.msg_detail_info);
		LogTool.FunctionInAndOut(className, "findView", Out);
	}

	private void setAdapter() {
		LogTool.FunctionInAndOut(className, "setAdapter", In);
		adapter = new notifyMsgDetailAdapter(parentActivity, listViewData);
		lv.setAdapter(adapter);
		LogTool.FunctionInAndOut(className, "setAdapter", Out);
	}

	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener", In);
		lv.setOnItemLongClickListener(itemNormalLongClickListener);
		lv.setOnScrollListener(scrollListener);
		new_notify_layout.setOnClickListener(clickListener);
		LogTool.FunctionInAndOut(className, "setListener", Out);
	}

	private void getMsgList() {
		LogTool.FunctionInAndOut(className, "getList", In);

		oldDetailData = MyGlobalVars.mMain.getMCMessageList(sender);

		// Cached rows are shown at once. Coming from a notification, the loading dialog is still
		// shown after initData dismissed it, and it stays until the sync step finishes.
		if (oldDetailData != null && !oldDetailData.isEmpty()) {
			initData(oldDetailData);

			if(getArguments().getString("from").contentEquals("Notify")
				&& !loadingDialog.isShowing() && !pmca.isFinishing()){
				loadingDialog.show();
			}
		}else{
			if(!loadingDialog.isShowing() && !pmca.isFinishing())
				loadingDialog.show();
		}

		// all types need to sync first
		addToSyncQueue(syncMsg);

		LogTool.FunctionInAndOut(className, "getList", Out);
	}

	public String getSender() {
		LogTool.FunctionInAndOut(className, "getSender", In);
		LogTool.FunctionReturn(className, "getSender");
		return sender;
	}

	public void addNewMCDetailItem(String message_id) {
		LogTool.FunctionInAndOut(className, "addNewMCDetailItem", In);


		addList.add(message_id);
		addToSyncQueue(addMsg);

		LogTool.FunctionInAndOut(className, "addNewMCDetailItem", Out);
	}

	/**
	 * Rebuilds the shared message list without the deleted ids. When delList is not smaller than
	 * the list, every row goes, and the shared list stays empty. The sender's stored list is then
	 * deleted, and the sender is removed from the title list, which is saved on a new thread.
	 */
	public void delMCDetailItem(ArrayList<String> delList) {
		LogTool.FunctionInAndOut(className, "delMCDetailItem", In);
		MyGlobalVars.noifyMsgListData.clear();

		// detail item size < listview data size, means no need to clean up all listviewdata
		if (delList.size() < listViewData.size()) {
			MyGlobalVars.noifyMsgListData
					.addAll(MyGlobalVars.notifyUtils.delItemFromDetailList(
							delList, listViewData));
		}

		initData(MyGlobalVars.noifyMsgListData);
		if (MyGlobalVars.noifyMsgListData.size() > 0) {
			saveMCMessageList();
		} else {
			MyGlobalVars.mMain.delMCMessageList(sender);
			// delete Detail, update Title
			ArrayList<HashMap<String, String>> tmpListData = new ArrayList<HashMap<String, String>>();

			tmpListData.addAll(MyGlobalVars.noifySenderListData);
			MyGlobalVars.noifySenderListData.clear();
			MyGlobalVars.noifySenderListData.addAll(MyGlobalVars.notifyUtils
					.delItemFromTitleList(sender, tmpListData));

			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					MyGlobalVars.mMain
							.saveMCSenderList(MyGlobalVars.noifySenderListData);
				}
			});
			th.start();
		}

		LogTool.FunctionInAndOut(className, "delMCDetailItem", Out);
	}

	/**
	 * Sets this sender's unread to "0" in the stored sender list and saves it on a new thread. The
	 * match uses the field sender, and only the first match is changed.
	 */
	private void setTitleUnread(String Sender) {
		LogTool.FunctionInAndOut(className, "setTitleUnread", In);
		MyGlobalVars.noifySenderListData = MyGlobalVars.mMain.getMCSenderList();
		for (int i = 0; i < MyGlobalVars.noifySenderListData.size(); i++) {
			// Every sender entry must have "Sender_Cus_ID". The loop stops at the first match.
			if (MyGlobalVars.noifySenderListData.get(i).get("Sender_Cus_ID").contentEquals(sender)) {
				MyGlobalVars.noifySenderListData.get(i).put("unread", "0");
				break;
			}
		}

		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				MyGlobalVars.mMain
						.saveMCSenderList(MyGlobalVars.noifySenderListData);
			} 

		});
		th.start();
		LogTool.FunctionInAndOut(className, "setTitleUnread", Out);
	}

	/**
	 * From a notification, the badge count is the total carried by the notification minus the rows
	 * still unread here. For example, total 10 with 3 rows whose already_read is "0" gives 7. From
	 * the title list, the sender's unread count passed in the arguments is subtracted: 10 - 4 = 6.
	 * Saving and setting the badge run off the UI thread; the badge call is posted back to the UI
	 * thread.
	 */
	private void updateUnread() {
		LogTool.FunctionInAndOut(className, "updateUnread", In);
		if (getArguments().getString("from").contentEquals("Notify")) {

			sender_unread = 0;
			for (int i = 0; i < listViewData.size(); i++) {
				if (listViewData.get(i).get("already_read").contentEquals("0")) {
					sender_unread++;
				}
			}
			LogTool.Message(Log.DEBUG, "ysc", "sender_unread=" + sender_unread);
			LogTool.Message(Log.DEBUG, "ysc", "total_unread=" + total_unread);
			// total_unread is set only by getSenderFromNotify. It stays 0 if that failed.
			MyGlobalVars.notify_unread = total_unread - sender_unread;
			
		} else if (getArguments().getString("from").contentEquals("TitleFrag")) {
			MyGlobalVars.notify_unread = MyGlobalVars.notify_unread - sender_unread;
		}
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				MyGlobalVars.mMain.saveNotifyUnread(MyGlobalVars.notify_unread);

				parentActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {

						NotifyClass.setBadge(parentActivity, MyGlobalVars.notify_unread);
					}

				});


			}
		});
		th.start();
		LogTool.FunctionInAndOut(className, "updateUnread", Out);
	}

	/**
	 * Replaces the rows and scrolls to the newest one, which is the last. The row replacement,
	 * isCheck reset and view changes run on the UI thread, and only while the fragment is
	 * attached. The loading
	 * dialog is dismissed here in every case.
	 */
	private void initData(ArrayList<HashMap<String, String>> detailList) {
		LogTool.FunctionInAndOut(className, "initData", In);

		final ArrayList<HashMap<String, String>> newData = new ArrayList<HashMap<String, String>>(detailList);

		if(isAdded()){
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listViewData.clear();
					listViewData.addAll(newData);
					if (listViewData.size() > 0) {

						// basic init isCheck data
						for(int i = 0; i < listViewData.size(); i++){
							listViewData.get(i).put("isCheck", "0");
						}

						lv.setVisibility(View.VISIBLE);
						no_notify_text.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
						lv.setSelection(listViewData.size() - 1);
					} else {
						lv.setVisibility(View.GONE);
						no_notify_text.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		if(loadingDialog.isShowing())
			loadingDialog.dismiss();

		LogTool.FunctionInAndOut(className, "initData", Out);
	}

	/**
	 * Same as initData, but it keeps the scroll position and either follows a new last row or
	 * shows the banner.
	 */
	private void updateData(ArrayList<HashMap<String, String>> detailList) {
		LogTool.FunctionInAndOut(className, "updateData", In);
		final ArrayList<HashMap<String, String>> newData = new ArrayList<HashMap<String, String>>(detailList);
		if(isAdded()){
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listViewData.clear();
					listViewData.addAll(newData);
					if (listViewData.size() > 0) {

						// basic init isCheck data
						for(int i = 0; i < listViewData.size(); i++){
							listViewData.get(i).put("isCheck", "0");
						}

						lv.setVisibility(View.VISIBLE);
						no_notify_text.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();

			    		LogTool.Message(Log.DEBUG, "ysc", "lastVisibleRow = " + lastVisibleRow + ", listViewData.size() = " + listViewData.size());
			            // After one row is appended, the row that was last before sits at size -
			            // 2. If the user was viewing it, the list scrolls to the new row.
			            // Otherwise the new-message banner appears. Example: 5 rows become 6;
			            // lastVisibleRow 4 equals 6 - 2, so the list scrolls to row 5.
			            if (lastVisibleRow != listViewData.size() - 2) {
			                new_notify_layout.setVisibility(View.VISIBLE);
			            } else {
			            	lv.smoothScrollToPosition(listViewData.size() - 1);
			            }
					} else {
						lv.setVisibility(View.GONE);
						no_notify_text.setVisibility(View.VISIBLE);
					}

					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			});
		}

		LogTool.FunctionInAndOut(className, "updateData", Out);
	}

	// update data from quene first, and then do sync function in background
	private void addToSyncQueue(int syncType) {

		LogTool.FunctionInAndOut(className, "updateQueue", In);
		synchronized (syncQueue) {
			syncQueue.add(syncType);
		}

		if (!isSyncing) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            // On Honeycomb and later the task goes to the thread pool executor, so it does not
	            // wait behind other AsyncTasks on the serial default executor.
	            sld = new SyncLocalData();
	            sld.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }
	        else {
	            sld = new SyncLocalData();
	            sld.execute();
	        }
		}

		LogTool.FunctionInAndOut(className, "updateQueue", Out);
	}

	private Boolean hasDelInQuene() {
		LogTool.FunctionInAndOut(className, "hasDelInQuene", In);
		synchronized (syncQueue) {
			for (int i = 0; i < syncQueue.size(); i++) {
				if (syncQueue.get(i) == delMsg) {
					LogTool.FunctionReturn(className, "hasDelInQuene", 0);
					return true;
				}
			}
		}
		LogTool.FunctionReturn(className, "hasDelInQuene", 1);
		return false;
	}

	/**
	 * Single worker that drains syncQueue in order. isSyncing is true from onPreExecute to
	 * onPostExecute. An exception in any step ends the whole run and returns false.
	 */
	private class SyncLocalData extends AsyncTask<Void, Void, Boolean> {
		private final String className = SyncLocalData.class.getSimpleName();

		@Override
		protected void onPreExecute() {
			LogTool.FunctionInAndOut(className, "onPreExecute", In);
			isSyncing = true;
			super.onPreExecute();
			LogTool.FunctionInAndOut(className, "onPreExecute", Out);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			LogTool.FunctionInAndOut(className, "doInBackground", In);
			try {
				Boolean hasValue = true;
				// Each step runs before its entry is removed, so while a step runs its own type is
				// still at index 0. hasDelInQuene therefore sees any delete queued behind the
				// current sync.
				while (hasValue) {
					int curSyncType;
					synchronized (syncQueue) {
						curSyncType = syncQueue.get(0);
					}

					switch (curSyncType) {
					case syncMsg:
						syncMsgFunc();
						break;
					case delMsg:
						delMsgFunc();
						break;
					case addMsg:
						addMsgFunc();
						break;
					default:
						break;
					}

					synchronized (syncQueue) {
						syncQueue.remove(0);

						if (syncQueue.isEmpty())
							hasValue = false;
					}
				}
				LogTool.FunctionReturn(className, "doInBackground", 0);
				return true;

			} catch (Exception e) {
				e.printStackTrace();
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();
				LogTool.FunctionException(className, "doInBackground", e);
				LogTool.FunctionReturn(className, "doInBackground", 1);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			LogTool.FunctionInAndOut(className, "onPostExecute", In);

			isSyncing = false;
			if (result && !syncQueue.isEmpty()) {
				sld = new SyncLocalData();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					sld.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					sld.execute();
				}
			}
			super.onPostExecute(result);
			LogTool.FunctionInAndOut(className, "onPostExecute", Out);
		}
	}

	private void syncMsgFunc() {
		LogTool.FunctionInAndOut(className, "syncMsgFunc", In);
		try {
			if (!sender.isEmpty())
				NotifyClass.getMessageListBySender(sender, "-1", null);

			// Check if need to update
			if (!MyGlobalVars.notifyUtils.isMsgListChanged(oldDetailData, MyGlobalVars.noifyMsgListData, "id")) {
				if (!hasDelInQuene()) {
					parentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							updateUnread();
						}
					});
				} else {
					if (isAdded()) {
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!loadingDialog.isShowing() && !pmca.isFinishing()) {
									loadingDialog.show();
								}
							}
						});

						parentActivity.runOnUiThread(syncMessageInBackground);
					}
				}
			} else {
				if (isAdded()) {
					if (!hasDelInQuene()) {
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!syncDialog.isShowing() && !pmca.isFinishing()) {
									syncDialog.show();
								}

								// When the list changed, the sync dialog stays up for at least one
								// second before syncMessage redraws the rows and dismisses it.
								new Handler().postDelayed(syncMessage, 1000);
							}
						});
					} else {
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!loadingDialog.isShowing() && !pmca.isFinishing()) {
									loadingDialog.show();
								}
							}
						});

						parentActivity.runOnUiThread(syncMessageInBackground);
					}
				}
			}
		} catch (Exception e) {
			//reset notify_unread when fail
			NotifyClass.setBadge(parentActivity, MyGlobalVars.notify_unread);

			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (isAdded() && !pmca.isFinishing()) {
				parentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(parentActivity,
								parentActivity.getResources().getString(R.string.check_connection),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			e.printStackTrace();
			LogTool.FunctionException(className, "syncMsgFunc", e);
		}
		LogTool.FunctionInAndOut(className, "syncMsgFunc", Out);
	}

	private void delMsgFunc() {
		LogTool.FunctionInAndOut(className, "delMsgFunc", In);
		try {

			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!loadingDialog.isShowing() && !pmca.isFinishing())
						loadingDialog.show();
				}
			});

			// A single id is deleted by id, even if it is the only row. A delete that covers every
			// row goes by sender, and any other count goes as an id list. After the server call,
			// delMCDetailItem updates the local lists.
			if (deleteList.size() == 1) {
				NotifyClass.deleteSingleMessage(deleteList.get(0));
				delMCDetailItem(deleteList);
			} else if (deleteList.size() == listViewData.size()) {
				NotifyClass.deleteAllMessage(sender);
				delMCDetailItem(deleteList);
			} else {
				NotifyClass.deleteSomeMessage(deleteList);
				delMCDetailItem(deleteList);
			}

			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pickNumber = 0;
					isActionMode();
				}
			});

			// delFlag is cleared on both success and failure. On failure the checks are cleared,
			// but action mode stays open.
			delFlag = false;
		} catch (Exception e) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (isAdded()) {
				parentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pickNumber = 0;
						select_btn.setText(Integer.toString(pickNumber) + " "
								+ parentActivity.getResources().getString(R.string.qr_menu_select));
						for (int i = 0; i < listViewData.size(); i++) {
							listViewData.get(i).put("isCheck", "0");
						}
						adapter.notifyDataSetChanged();

						if(!pmca.isFinishing())
							Toast.makeText(parentActivity,
								parentActivity.getResources().getString(R.string.check_connection),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			delFlag = false;
			e.printStackTrace();
			LogTool.FunctionException(className, "delMsgFunc", e);
		}
		LogTool.FunctionInAndOut(className, "delMsgFunc", Out);
	}

	/**
	 * Handles the id at the head of addList. It fetches the message, reloads the stored list for
	 * this sender and appends MyGlobalVars.noifyMsgData. The global unread count drops by one
	 * because the message is shown while this screen is open. The id is removed only after all of
	 * this succeeds. On failure it stays at the head.
	 */
	private void addMsgFunc() {
		LogTool.FunctionInAndOut(className, "addMsgFunc", In);
		try {

			NotifyClass.getSingleMessage(addList.get(0));

			oldDetailData = MyGlobalVars.mMain.getMCMessageList(sender);

			MyGlobalVars.noifyMsgListData.clear();
			MyGlobalVars.noifyMsgListData.addAll(oldDetailData);
			MyGlobalVars.noifyMsgListData.add(MyGlobalVars.noifyMsgData);

			// update Detail
			updateData(MyGlobalVars.noifyMsgListData);

			// update Title
			setTitleUnread(sender);
			// Paired with setTitleUnread above. The sender's count is zeroed and the global count
			// loses this one message.
			MyGlobalVars.notify_unread--;

			// saved on this worker thread so the next queued step reads it back
			MyGlobalVars.mMain.saveMCMessageList(MyGlobalVars.noifyMsgListData);

			addList.remove(0);
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "addMsgFunc", e);
		}
		LogTool.FunctionInAndOut(className, "addMsgFunc", Out);
	}

	private void saveMCMessageList() {
		LogTool.FunctionInAndOut(className, "saveMCMessageList", In);
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				MyGlobalVars.mMain.saveMCMessageList(MyGlobalVars.noifyMsgListData);
			}
		});
		th.start();
		LogTool.FunctionInAndOut(className, "saveMCMessageList", Out);
	}

	// ClickListener
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			LogTool.FunctionInAndOut(className, "clickListener", In);
			lv.smoothScrollToPosition(listViewData.size() - 1);
			new_notify_layout.setVisibility(View.GONE);
			LogTool.FunctionInAndOut(className, "clickListener", Out);
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			LogTool.FunctionInAndOut(className, "scrollListener onScroll", In);
			// Reaching the last row hides the new-message banner that updateData may have shown.
			lastVisibleRow = lv.getLastVisiblePosition();
			LogTool.Message(Log.DEBUG, "ysc", "lastVisibleRow = " + lastVisibleRow);
			if (lastVisibleRow == listViewData.size() - 1) {
				new_notify_layout.setVisibility(View.GONE);
			}
			LogTool.FunctionInAndOut(className, "scrollListener onScroll", Out);
		}
	};

	public void setActionMenu(int position) {
		LogTool.FunctionInAndOut(className, "setActionMenu", In);

		startActionMode(position);

		LogTool.FunctionInAndOut(className, "setActionMenu", Out);
	}

	public void setActionMenu() {
		LogTool.FunctionInAndOut(className, "setActionMenu", In);
		startActionMode(-1);
		LogTool.FunctionInAndOut(className, "setActionMenu", Out);
	}

	/**
	 * Does nothing while action mode is open. position -1 opens it with no row checked. The caller
	 * sets pickNumber beforehand. startActionMode runs onCreateActionMode, which sets mMenu before
	 * setMenuVisibility below uses it.
	 */
	private void startActionMode(int position) {
		LogTool.FunctionInAndOut(className, "startActionMode", In);
		if (mActionMode == null) {
			mActionMode = MyGlobalVars.mMain
					.startActionMode(mActionModeCallback);

			// adapter
			adapter.setClickMode(ActionMode);

			// basic init isCheck data
			if(position >= 0){
				listViewData.get(position).put("isCheck", "1");
			}

			// spinner
			ActionMenu actionMenu = new ActionMenu(parentActivity);

			View v = LayoutInflater.from(parentActivity).inflate(
					R.layout.actoion_mode_spinner, null);
			mActionMode.setCustomView(v);

			select_btn = (Button) v.findViewById(R.id.addBtn);
			select_btn.setText(Integer.toString(pickNumber) + " "
					+ parentActivity.getResources().getString(R.string.qr_menu_select));

			actionMenu.addDropDownMenu(select_btn, R.menu.actionmode_menu);

			actionMenu
					.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.menu_select_all:
								pickNumber = listViewData.size();
								for(int i = 0; i < listViewData.size(); i++){
									listViewData.get(i).put("isCheck", "1");
								}
								setMenuVisibility();
								adapter.notifyDataSetChanged();
								select_btn
										.setText(Integer
												.toString(listViewData.size())
												+ " "
												+ parentActivity
														.getResources()
														.getString(
																R.string.qr_menu_select));
								break;
							case R.id.menu_deselect_all:
								pickNumber = 0;

								for(int i = 0; i < listViewData.size(); i++){
									listViewData.get(i).put("isCheck", "0");
								}
								setMenuVisibility();
								adapter.notifyDataSetChanged();

								select_btn
										.setText("0"
												+ " "
												+ parentActivity
														.getResources()
														.getString(
																R.string.qr_menu_select));
								break;
							}
							return false;
						}
					});

			lv.setOnItemClickListener(itemActionClickListener);
			lv.setOnItemLongClickListener(null);
			setMenuVisibility();
			adapter.notifyDataSetChanged();
		}
		LogTool.FunctionInAndOut(className, "startActionMode", Out);
	}

	public Boolean isActionMode() {
		LogTool.FunctionInAndOut(className, "isActionMode", In);

		if (mActionMode != null) {
			pickNumber = 0;
			mActionMode.finish();

			LogTool.FunctionReturn(className, "isActionMode", 0);
			return true;
		}

		LogTool.FunctionReturn(className, "isActionMode", 1);
		return false;
	}

	/**
	 * The contextual delete group is visible only while at least one row is checked.
	 */
	private void setMenuVisibility() {
		LogTool.FunctionInAndOut(className, "setMenuVisibility", In);
		if (pickNumber == 0) {
			mMenu.setGroupVisible(R.id.contextual_menu_group, false);
		} else if (pickNumber > 0) {
			mMenu.setGroupVisible(R.id.contextual_menu_group, true);
		}
		LogTool.FunctionInAndOut(className, "setMenuVisibility", Out);
	}

	private void updateDelList(){
		LogTool.FunctionInAndOut(className, "updateDelList", In);
		deleteList.clear();

		for(int i = 0; i < listViewData.size(); i++){
			if(listViewData.get(i).get("isCheck").equals("1")){
				deleteList.add(listViewData.get(i).get("id"));
			}
		}
		LogTool.FunctionInAndOut(className, "updateDelList", Out);
	}

	/**
	 * Same steps as delMsgFunc, without going through the sync queue.
	 */
	private void delMessage() {
		LogTool.FunctionInAndOut(className, "delMessage", In);
		try {
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!loadingDialog.isShowing() && !pmca.isFinishing())
						loadingDialog.show();
				}
			});

			if (deleteList.size() == 1) {
				NotifyClass.deleteSingleMessage(deleteList.get(0));
				delMCDetailItem(deleteList);
			} else if (deleteList.size() == listViewData.size()) {
				NotifyClass.deleteAllMessage(sender);
				delMCDetailItem(deleteList);
			} else {
				NotifyClass.deleteSomeMessage(deleteList);
				delMCDetailItem(deleteList);
			}

			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pickNumber = 0;
					isActionMode();
				}
			});

			delFlag = false;
		} catch (Exception e) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (isAdded()) {
				parentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pickNumber = 0;
						select_btn.setText(Integer.toString(pickNumber) + " "
								+ parentActivity.getResources().getString(R.string.qr_menu_select));
						for (int i = 0; i < listViewData.size(); i++) {
							listViewData.get(i).put("isCheck", "0");
						}
						adapter.notifyDataSetChanged();

						if(!pmca.isFinishing())
							Toast.makeText(parentActivity,
								parentActivity.getResources().getString(R.string.check_connection),
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			delFlag = false;
			e.printStackTrace();
		}
		LogTool.FunctionInAndOut(className, "delMessage", Out);
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.contextual_menu, menu);
			mMenu = menu;

			initDialog();

			return true;
		}

		private void initDialog() {
			// delete dialog
			AlertDialog.Builder deteteDialog = new AlertDialog.Builder(parentActivity);
			deteteDialog.setTitle(parentActivity.getResources().getString(R.string.mc_confirm_delete));
			deteteDialog.setNegativeButton(parentActivity.getResources().getString(R.string.cancel),
					null);
			deteteDialog.setPositiveButton(parentActivity.getResources().getString(R.string.check),
					delConfirmClick);
			DeleteMessageDialog = deteteDialog.create();
		}

		// Called each time the action mode is shown
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.item_delete:
				// delete
				if (pickNumber > 0) {
					DeleteMessageDialog.show();
				}
				break;
			default:
				break;
			}
			return false;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Leaving action mode always clears every check and restores the normal long-click
			// entry. This runs on success and on cancel alike.
			mActionMode = null;
			pickNumber = 0;

			// adapter
			adapter.setClickMode(NormalMode);
			lv.setOnItemClickListener(null);
			lv.setOnItemLongClickListener(itemNormalLongClickListener);
			for (int i = 0; i < listViewData.size(); i++) {
				listViewData.get(i).put("isCheck", "0");
			}
			adapter.notifyDataSetChanged();
		}
	};

	private AlertDialog DeleteMessageDialog;

	private DialogInterface.OnClickListener delConfirmClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			delFlag = true;

			if (!pmca.isFinishing()) {
				loadingDialog.show();
			}

			// The ids are collected from the checked rows before the delete is queued. The worker
			// later reads deleteList from its own thread.
			updateDelList();
			addToSyncQueue(delMsg);
		}
	};

	private Runnable syncMessage = new Runnable() {

		@Override
		public void run() {
			LogTool.FunctionInAndOut(className, "syncMessage", In);

			initData(MyGlobalVars.noifyMsgListData);
			updateUnread();

			if (syncDialog.isShowing()) {
				syncDialog.dismiss();
			}
			syncFlag = false;
			saveMCMessageList();

			LogTool.FunctionInAndOut(className, "syncMessage", Out);
		}
	};

	/**
	 * Runs on the UI thread despite its name. It copies the rows, clears their checks, notifies
	 * the adapter and updates the unread count. The delete that follows in the queue redraws through
	 * initData.
	 */
	private Runnable syncMessageInBackground = new Runnable() {
		@Override
		public void run() {
			LogTool.FunctionInAndOut(className, "syncMessageInBackground", In);

			listViewData.clear();
			listViewData.addAll(MyGlobalVars.noifyMsgListData);
			for (int i = 0; i < listViewData.size(); i++) {
				listViewData.get(i).put("isCheck", "0");
			}
			adapter.notifyDataSetChanged();
			updateUnread();

			syncFlag = false;
			saveMCMessageList();

			LogTool.FunctionInAndOut(className, "syncMessageInBackground", Out);
		}
	};

	// click listener for moving into actionmode
	private AdapterView.OnItemLongClickListener itemNormalLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			LogTool.FunctionInAndOut(className, "itemNormalLongClickListener", In);
			pickNumber = 1;
			longClickToActionMode = true;
			setActionMenu(position);

			LogTool.FunctionReturn(className, "itemNormalLongClickListener");
			return true;
		}
	};

	// click listener in actionmode
	private AdapterView.OnItemClickListener itemActionClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LogTool.FunctionInAndOut(className, "itemActionClickListener", In);
			// Entering action mode by long press pre-checks that row. The first item click that
			// follows only clears this flag, so it cannot toggle that row back off.
			if (longClickToActionMode) {
				longClickToActionMode = false;
			} else {
				// Every row must carry "isCheck" here. initData, updateData and
				// onDestroyActionMode set it to "0" on all rows.
				if(listViewData.get(position).get("isCheck").equals("0")){
					listViewData.get(position).put("isCheck", "1");
					pickNumber++;
					select_btn.setText(Integer.toString(pickNumber) + " "
							+ parentActivity.getResources().getString(R.string.qr_menu_select));
				}else {
					listViewData.get(position).put("isCheck", "0");
					pickNumber--;
					select_btn.setText(Integer.toString(pickNumber) + " "
							+ parentActivity.getResources().getString(R.string.qr_menu_select));
				}

				for(int i = 0; i < listViewData.size(); i++){
					LogTool.Message(Log.DEBUG, "ysc", "isCheck="+listViewData.get(i).get("isCheck"));
				}
				setMenuVisibility();
				adapter.notifyDataSetChanged();
			}
			LogTool.FunctionInAndOut(className, "itemActionClickListener", Out);
		}
	};

	public class notifyMsgDetailAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * 0 is NormalMode and 1 is ActionMode, matching the fragment's constants.
		 */
		private int clickMode = 0;
		private ArrayList<HashMap<String, String>> listViewData;
		public ImageLoader ImageLoader;

		public class ViewHolder {
			TextView date_text;
			ImageView content_img;
			ProgressBar content_pb;
			TextView content_text;
			View divider2;
			View divider3;
			RelativeLayout btn_layout;
			RelativeLayout more_layout;
			ImageButton more_btn;
			RelativeLayout share_layout;
			ImageButton share_btn;
			TableLayout assemble_layout;
			RelativeLayout img_mask_l;
			RelativeLayout img_mask_r;
			RelativeLayout mc_detail_image;
			View padding_view;
			CheckBox delete_cb;

			Boolean isSupportType = false;
			Boolean has_content_text = false;
			Boolean has_more_btn = false;
			Boolean has_share_btn = false;
		}

		public notifyMsgDetailAdapter(Context mContext,
				ArrayList<HashMap<String, String>> listViewData) {
			LogTool.FunctionInAndOut(className, "notifyMsgDetailAdapter", In);
			this.mContext = mContext;
			this.listViewData = listViewData;
			ImageLoader = ((PhoneMsgCenterActivity) getActivity()).imageaLoader;
			LogTool.FunctionInAndOut(className, "notifyMsgDetailAdapter", Out);
		}

		public void setClickMode(int mode) {
			LogTool.FunctionInAndOut(className, "setClickMode", In);
			clickMode = mode;
			LogTool.FunctionInAndOut(className, "setClickMode", Out);
		}

		@Override
		public int getCount() {
			LogTool.FunctionInAndOut(className, "getCount", In);
			LogTool.FunctionReturn(className, "getCount");
			return listViewData.size();
		}

		@Override
		public Object getItem(int position) {
			LogTool.FunctionInAndOut(className, "getItem", In);
			LogTool.FunctionReturn(className, "getItem");
			// Returns the position itself; rows are read straight from listViewData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			LogTool.FunctionInAndOut(className, "getItemId", In);
			LogTool.FunctionReturn(className, "getItemId");
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LogTool.FunctionInAndOut(className, "getView", In);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.message_center_detail_item, null);
				holder.date_text = (TextView) convertView
						.findViewById(R.id.mc_date);
				holder.content_img = (ImageView) convertView
						.findViewById(R.id.mc_img);
				holder.content_pb = (ProgressBar) convertView
						.findViewById(R.id.mc_detail_image_pb);
				holder.content_text = (TextView) convertView
						.findViewById(R.id.mc_text);
				holder.divider2 = convertView
						.findViewById(R.id.mc_divider2);
				holder.divider3 = convertView
						.findViewById(R.id.mc_divider3);
				holder.btn_layout = (RelativeLayout) convertView
						.findViewById(R.id.mc_btn_content);
				holder.more_layout = (RelativeLayout) convertView
						.findViewById(R.id.mc_more_content);
				holder.more_btn = (ImageButton) convertView
						.findViewById(R.id.mc_more_imgbtn);
				holder.share_layout = (RelativeLayout) convertView
						.findViewById(R.id.mc_share_content);
				holder.share_btn = (ImageButton) convertView
						.findViewById(R.id.mc_share_imgbtn);
				holder.assemble_layout = (TableLayout) convertView
						.findViewById(R.id.mc_assemble);
				holder.img_mask_l = (RelativeLayout) convertView
						.findViewById(R.id.mc_assemble_l);
				holder.img_mask_r = (RelativeLayout) convertView
						.findViewById(R.id.mc_assemble_r);
				holder.mc_detail_image = (RelativeLayout) convertView
						.findViewById(R.id.mc_detail_image);
				holder.padding_view = convertView
						.findViewById(R.id.padding_view);
				holder.delete_cb = (CheckBox) convertView.findViewById(R.id.mc_detail_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so every optional part is hidden and its flag cleared before this
			// item's type turns them back on. removeAllViews drops the previous item's assembled
			// grid.
			holder.content_img.setVisibility(View.GONE);
			holder.content_pb.setVisibility(View.GONE);
			holder.content_text.setVisibility(View.GONE);
			holder.divider2.setVisibility(View.GONE);
			holder.share_layout.setVisibility(View.GONE);
			holder.more_layout.setVisibility(View.GONE);
			holder.assemble_layout.setVisibility(View.GONE);
			holder.assemble_layout.removeAllViews();
			holder.img_mask_l.setVisibility(View.GONE);
			holder.img_mask_r.setVisibility(View.GONE);
			holder.has_content_text = false;
			holder.has_more_btn = false;
			holder.has_share_btn = false;

			// Screen width converted from pixels to dp. For example, 1080 px at 480 dpi gives 160
			// * 1080 / 480 = 360 dp.
			final int content_width = 160 * MyGlobalVars.screenWidth / (int)MyGlobalVars.dpi;
			int img_width = 0;
			LogTool.Message(Log.DEBUG, "ysc", "clickMode=" + clickMode);
			if (clickMode == NormalMode) {
				// Leaves room on the sides of the image. Action mode takes 36 dp more for the
				// checkbox. At 360 dp wide, images get 334 dp in normal mode and 298 dp in action
				// mode.
				img_width = content_width - 26;
				holder.share_layout.setEnabled(true);
				holder.more_layout.setEnabled(true);

				holder.delete_cb.setChecked(false);
				holder.delete_cb.setVisibility(View.GONE);
			} else {
				img_width = content_width - 62;
				holder.share_layout.setEnabled(false);
				holder.more_layout.setEnabled(false);

				holder.delete_cb.setVisibility(View.VISIBLE);
				holder.delete_cb.setClickable(false);
				if (listViewData.get(position).get("isCheck").equals("0")) {
					holder.delete_cb.setChecked(false);
				}else {
					holder.delete_cb.setChecked(true);
				}
			}

			String date = listViewData.get(position).get("date");
			// Only the first 16 characters of the converted date are shown. The converted string
			// must be at least that long.
			holder.date_text.setText(MyGlobalVars.Api.setTimeZone(date).substring(0, 16));

			// "share" and "type" must be numeric strings. Parsing anything else throws while the
			// row is drawn.
			if (Integer.parseInt(listViewData.get(position).get("share")) == 1) {
				holder.share_layout.setVisibility(View.VISIBLE);
				holder.has_share_btn = true;
			} else {
				holder.share_layout.setVisibility(View.GONE);
				holder.has_share_btn = false;
			}

			// Second, set resource by type
			// 1: text, 2: image, text and more button, 3: image,
			// 4: image and text, 6: assembled images
			int img_type;
			img_type = Integer.parseInt(listViewData.get(position).get("type"));
			switch (img_type) {
				case 1: {
					holder.isSupportType = true;
					holder.content_img.setVisibility(View.GONE);
					holder.content_pb.setVisibility(View.GONE);
					holder.content_text.setVisibility(View.VISIBLE);
					holder.has_content_text = true;
					holder.divider2.setVisibility(View.GONE);
					holder.more_layout.setVisibility(View.GONE);
					holder.has_more_btn = false;
					holder.assemble_layout.setVisibility(View.GONE);
					holder.img_mask_l.setVisibility(View.GONE);
					holder.img_mask_r.setVisibility(View.GONE);
				}
				break;

				case 2: {
					holder.isSupportType = true;
					holder.content_img.setVisibility(View.VISIBLE);
					holder.content_text.setVisibility(View.VISIBLE);
					holder.has_content_text = true;
					holder.divider2.setVisibility(View.VISIBLE);
					holder.more_layout.setVisibility(View.VISIBLE);
					holder.has_more_btn = true;
					holder.assemble_layout.setVisibility(View.GONE);
					holder.img_mask_l.setVisibility(View.VISIBLE);
					holder.img_mask_r.setVisibility(View.VISIBLE);
				}
				break;

				case 3: {
					holder.isSupportType = true;
					holder.content_img.setVisibility(View.VISIBLE);
					holder.content_text.setVisibility(View.GONE);
					holder.has_content_text = false;
					holder.divider2.setVisibility(View.GONE);
					holder.more_layout.setVisibility(View.GONE);
					holder.has_more_btn = false;
					holder.assemble_layout.setVisibility(View.GONE);
					holder.img_mask_l.setVisibility(View.VISIBLE);
					holder.img_mask_r.setVisibility(View.VISIBLE);
				}
				break;

				case 4: {
					holder.isSupportType = true;
					holder.content_img.setVisibility(View.VISIBLE);
					holder.content_text.setVisibility(View.VISIBLE);
					holder.has_content_text = true;
					holder.divider2.setVisibility(View.GONE);
					holder.more_layout.setVisibility(View.GONE);
					holder.has_more_btn = false;
					holder.assemble_layout.setVisibility(View.GONE);
					holder.img_mask_l.setVisibility(View.VISIBLE);
					holder.img_mask_r.setVisibility(View.VISIBLE);
				}
				break;

				case 6: {
					holder.isSupportType = true;
					holder.content_img.setVisibility(View.VISIBLE);
					holder.content_text.setVisibility(View.GONE);
					holder.has_content_text = false;
					holder.divider2.setVisibility(View.GONE);
					holder.more_layout.setVisibility(View.GONE);
					holder.has_more_btn = false;
					holder.assemble_layout.setVisibility(View.VISIBLE);
					holder.img_mask_l.setVisibility(View.VISIBLE);
					holder.img_mask_r.setVisibility(View.VISIBLE);
				}
				break;

				default: {
					holder.isSupportType = false;
					holder.content_img.setVisibility(View.GONE);
					holder.content_pb.setVisibility(View.GONE);
					holder.content_text.setVisibility(View.VISIBLE);
					holder.has_content_text = true;
					holder.divider2.setVisibility(View.GONE);
					holder.more_layout.setVisibility(View.GONE);
					holder.has_more_btn = false;
					holder.assemble_layout.setVisibility(View.GONE);
					holder.img_mask_l.setVisibility(View.GONE);
					holder.img_mask_r.setVisibility(View.GONE);
				}
				break;
			}

			if (holder.isSupportType) {
				// Heights keep a 590-unit reference width, with integer division. At img_width 334
				// this gives type 4 = 186, type 3 = 334 and type 2 = 169 dp.
				int type4_height = 330 * img_width / 590;
				int type3_height = 590 * img_width / 590;
				int type2_height = 300 * img_width / 590;

				if (img_type != 1) {
					// Adjust Image size
					RelativeLayout.LayoutParams layoutParams = null;

					ImageLoader.DisplayImage(listViewData.get(position).get("Image"), holder.content_img, holder.content_pb);

					switch (img_type) {
						case 2:
							layoutParams = new RelativeLayout.LayoutParams(
									DPtoPX(img_width), DPtoPX(type2_height));
							break;

						case 3:
							layoutParams = new RelativeLayout.LayoutParams(
									DPtoPX(img_width), DPtoPX(type3_height));
							break;

						case 4:
							layoutParams = new RelativeLayout.LayoutParams(
									DPtoPX(img_width), DPtoPX(type4_height));
							break;

						case 6:
							layoutParams = new RelativeLayout.LayoutParams(
									DPtoPX(img_width), DPtoPX(img_width));
							break;

						default:
							layoutParams = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							break;
					}

					holder.content_img.setLayoutParams(layoutParams);
					holder.mc_detail_image.setLayoutParams(layoutParams);
				} else {
					// Text-only rows give the image and its container zero height, so the recycled
					// image takes no space.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, 0);
					holder.content_img.setLayoutParams(layoutParams);
					holder.mc_detail_image.setLayoutParams(layoutParams);
				}

				if (holder.has_content_text) {
					holder.content_text.setText(Html.fromHtml(listViewData.get(position).get("text")));
					if (clickMode == NormalMode) {
						holder.content_text.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						holder.content_text.setMovementMethod(null);
						holder.content_text.setClickable(false);
					}
				}


				// With both buttons, each takes half the image width, and the integer division
				// already drops the odd dp: 335 gives 167 each. A 1 dp divider sits between them.
				if (holder.has_more_btn && holder.has_share_btn) {
					holder.btn_layout.setVisibility(View.VISIBLE);
					holder.divider2.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						// more btn width set to image length/2
						DPtoPX((int) Math.floor(img_width / 2)), LayoutParams.MATCH_PARENT);
					holder.more_layout.setLayoutParams(layoutParams);
					holder.divider3.setVisibility(View.VISIBLE);
					layoutParams = new RelativeLayout.LayoutParams(DPtoPX(1),
						LayoutParams.MATCH_PARENT);
					layoutParams.addRule(RelativeLayout.RIGHT_OF, holder.more_layout.getId());
					holder.divider3.setLayoutParams(layoutParams);
					layoutParams = new RelativeLayout.LayoutParams(
						DPtoPX((int) Math.floor(img_width / 2)), LayoutParams.MATCH_PARENT);
					layoutParams.addRule(RelativeLayout.RIGHT_OF, holder.divider3.getId());
					holder.share_layout.setLayoutParams(layoutParams);
				} else if (holder.has_more_btn) {
					holder.btn_layout.setVisibility(View.VISIBLE);
					holder.divider2.setVisibility(View.VISIBLE);
					holder.divider3.setVisibility(View.GONE);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							DPtoPX(img_width), LayoutParams.MATCH_PARENT);
					holder.more_layout.setLayoutParams(layoutParams);
				} else if (holder.has_share_btn) {
					holder.btn_layout.setVisibility(View.VISIBLE);
					holder.divider2.setVisibility(View.VISIBLE);
					holder.divider3.setVisibility(View.GONE);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							DPtoPX(img_width), LayoutParams.MATCH_PARENT);
					holder.share_layout.setLayoutParams(layoutParams);
				} else {
					holder.btn_layout.setVisibility(View.GONE);
					holder.divider2.setVisibility(View.GONE);
				}

				if (holder.has_share_btn) {
					holder.share_btn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							LogTool.Message(Log.DEBUG, "ysc", "sharBtn click");
							try {

								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_SUBJECT,
										listViewData.get(position)
												.get("ShortMessages"));

								share.putExtra(Intent.EXTRA_TEXT,
										listViewData.get(position).get("sharelink"));

								parentActivity.startActivity(Intent.createChooser(share,
										getResources().getText(R.string.menu_share)));
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
							// Records the share, flag "1", whether or not a share target was
							// found.
							setAddCount(listViewData.get(position).get("id"), "1");
						}
					});
				}

				if (holder.has_more_btn) {
					holder.more_btn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							try {
								String url = listViewData.get(position).get("link");
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								parentActivity.startActivity(i);

							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
				}

				switch (img_type) {
				case 2:
				// no break, intent to link directly
				case 3:

					holder.content_img.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							try {
								String url = listViewData.get(position).get("link");
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								parentActivity.startActivity(i);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
					break;

				case 4:

					holder.content_img.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							try {
								String url = listViewData.get(position).get("link");
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								parentActivity.startActivity(i);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
							// Only type 4 records the image tap, with flag "0". Types 2 and 3 open
							// the link without counting.
							setAddCount(listViewData.get(position).get("id"), "0");
						}
					});
					break;

				case 6:
					break;

				default:
					break;
				}

				if (img_type == 6) {
					ImageLoader.DisplayImage(listViewData.get(position).get("Image"), holder.content_img, holder.content_pb);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							DPtoPX(img_width), DPtoPX(img_width));
					holder.content_img.setLayoutParams(layoutParams);

					// grid of the assembled images: 1 = 1x2, 2 = 2x1, 3 = 3x1, 4 = 2x2, 5 = 2x3 (rows x cols)
					int row = 1, col = 1;
					// An Assemble_type outside 1 to 5 leaves a single 1x1 cell.
					switch(Integer.parseInt(listViewData.get(position).get("Assemble_type"))){
						case 1:
							row = 1;
							col = 2;
							break;

						case 2:
							row = 2;
							col = 1;
							break;

						case 3:
							row = 3;
							col = 1;
							break;

						case 4:
							row = 2;
							col = 2;
							break;

						case 5:
							row = 2;
							col = 3;
							break;
					}
					setAssembleImg(holder.assemble_layout, position, row, col, img_width, img_width);
				}

			} else {
				// For an unsupported type, the row shows the whole map as text.
				holder.content_text.setText(listViewData.get(position).toString());
			}

			// Only the last row gets 13 dp of bottom padding. Other rows are reset to 0 because
			// views are reused.
			if(position == listViewData.size() - 1){
				LinearLayout.LayoutParams pView_layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, DPtoPX(13));
				holder.padding_view.setLayoutParams(pView_layoutParams);
			}else{
				LinearLayout.LayoutParams pView_layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 0);
				holder.padding_view.setLayoutParams(pView_layoutParams);
			}


			// A listener that returns false does not consume the long press.
			holder.content_img.setOnLongClickListener(pseudoLongClickListener);
			if (clickMode == NormalMode) {
				holder.content_img.setClickable(true);
				holder.content_img.setLongClickable(true);
				holder.share_btn.setClickable(true);
				holder.more_btn.setClickable(true);

			} else {
				holder.content_img.setClickable(false);
				holder.content_img.setLongClickable(false);
				holder.share_btn.setClickable(false);
				holder.more_btn.setClickable(false);
			}

			LogTool.FunctionReturn(className, "getView");
			return convertView;

		}

		// chang dp to pixle
		private int DPtoPX(int dp) {
			LogTool.FunctionInAndOut(className, "DPtoPX", In);
			LogTool.FunctionReturn(className, "DPtoPX");
			// Integer math: 334 dp at 480 dpi gives 480 * 334 / 160 = 1002 px.
			return ((int) MyGlobalVars.dpi) * dp / 160;
		}

		private View.OnLongClickListener pseudoLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		};

		private void setAddCount(final String msgID, final String share) {
			LogTool.FunctionInAndOut(className, "setAddCount", In);
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					NotifyClass.addCount(msgID, share);
				}
			});
			th.start();
			LogTool.FunctionInAndOut(className, "setAddCount", Out);
		}

		private void setAssembleImg(TableLayout tablelayout, final Integer position, Integer row, Integer col, Integer img_width, Integer type6_height) {
			LogTool.FunctionInAndOut(className, "setAssembleImg", In);

			int width = DPtoPX(img_width);
			int height = DPtoPX(type6_height);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;

			String assembleKey;
			int count = 0;
			ImageButton[] img = new ImageButton[row * col];

			for (int i = 0; i < img.length; i++) {
				// Cell i reads the key with letter 'A' + i. Cell 0 reads Assemble_linkA and cell 5
				// reads Assemble_linkF. A 2x3 grid uses A to F.
				assembleKey = "Assemble_link" + (char)(i + 65);
				final String assembleUrl = listViewData.get(position).get(assembleKey);

				//set pseudo click effect
				img[i] = new ImageButton(parentActivity);
				// Cell ids run from 0 to row * col - 1, in the same order as the keys.
				img[i].setId(i);
				img[i].setBackgroundColor(parentActivity.getResources().getColor(android.R.color.transparent));

				int[] attrs = {android.R.attr.selectableItemBackground};
				TypedArray ta = mContext.obtainStyledAttributes(attrs);
				Drawable drawableFromTheme = ta.getDrawable(0);
				ta.recycle();
				img[i].setBackground(drawableFromTheme);

				img[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(assembleUrl));

							parentActivity.startActivity(intent);

						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});

				img[i].setOnLongClickListener(pseudoLongClickListener);

				if (clickMode == NormalMode) {
					img[i].setClickable(true);
					img[i].setLongClickable(true);
				} else {
					img[i].setClickable(false);
					img[i].setLongClickable(false);
				}
			}

			count = 0;
			for (int item_h = 0; item_h < row; item_h++) {
				TableRow t_row = new TableRow(parentActivity);
				tablelayout.addView(t_row, new TableLayout.LayoutParams(
						width, (height / row)));
				for (int item_w = 0; item_w < col; item_w++) {
					// Each cell gets an equal share of the square. At 1002 px in a 2x3 grid, cells
					// are 334 x 501 px.
					t_row.addView(img[count], (width / col), (height / row));
					count++;
				}
			}

			// In action mode the grid is built and then removed, so only the single image shows,
			// and taps go to the row for selection.
			if (clickMode == ActionMode) {
				tablelayout.removeAllViews();
			}

			LogTool.FunctionInAndOut(className, "setAssembleImg", Out);
		}
	}
}
