/*
 * Shows the message center's list of senders, one row per sender with name, date, latest short
 * message, icon and unread count, and opens a detail fragment for the sender that is tapped. Data
 * reaches the list through a queue of job types (initial sync, delete, add) that a SyncLocalData
 * task drains in the background. Each job refreshes the global sender list through NotifyClass and
 * then calls updateData, which sorts the rows newest first and swaps them into listViewData on the
 * UI thread. A long press switches the list into an action mode where rows show checkboxes, backed
 * by an "isCheck" flag in each row map and counted in pickNumber. The highlighted row lives in the
 * adapter's isSelected array and is found again by sender ID after each refresh.
 */
package com.teltario.ia.asusapp.home.Message_Center;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ActionMenu;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterTitleFrag extends Fragment {
	private final String className = MsgCenterTitleFrag.class.getSimpleName();
	/**
	 * Built over the same listViewData instance, so rows are changed in place and the field is
	 * never reassigned.
	 */
	private notifyMsgTitleAdapter adapter;
	private TabGroupActivity parentActivity;
	private MsgCenterActivity activity;
	private ListView lv;
	private TextView no_notify_text;
	/**
	 * Kept so onStop can dismiss a dialog that is still showing.
	 */
	private AlertDialog DeleteDialog;
	/**
	 * Sender_Cus_ID of the row highlighted before the last refresh, used by setListSelect to
	 * highlight it again; empty means nothing was highlighted yet.
	 */
	private String select_sender = "";
	/**
	 * Contextual menu captured in onCreateActionMode; setMenuVisibility needs it to be set.
	 */
	private Menu mMenu;
	/**
	 * Count label in the action mode's custom view; a new one is inflated each time action mode
	 * starts.
	 */
	private Button select_btn;
	private String senders_name = "";
	/**
	 * Rows behind the list. Each map carries Sender_Name, Sender_Cus_ID, date, unread,
	 * lastShortMessages, Sender_Icon and the local isCheck flag ("0" or "1").
	 */
	private ArrayList<HashMap<String, String>> listViewData = new ArrayList<HashMap<String, String>>();
	/**
	 * Cached sender list loaded at startup; syncMsgFunc compares it with the fresh list by
	 * lastMessageId to decide whether the UI must refresh.
	 */
	private ArrayList<HashMap<String, String>> oldTitleData = new ArrayList<HashMap<String, String>>(); 
	private ActionMode mActionMode;
	
	/**
	 * Values for adapter.setClickMode. Normal and idle modes hide the row checkboxes, and action
	 * mode shows them.
	 */
	private final int NormalMode = 0;
	private final int ActionMode = 1;
	private final int IdleMode = 2;
	/**
	 * Identifier passed to the activity's setIdleMode and exitActionMode calls.
	 */
	private final int MsgCenterDetailFrag = 1;
	
	/**
	 * Number of checked rows while in action mode, kept in step with the isCheck flags by the
	 * click listener and the select-all and deselect-all items.
	 */
	private int pickNumber = 0;
	/**
	 * Sender_Cus_ID values collected by updateDelList when delete is confirmed and read by
	 * delMsgFunc on the worker thread.
	 */
	private ArrayList<String> deleteList = new ArrayList<String>();
	
	/**
	 * True from onPreExecute to onPostExecute of SyncLocalData, so addToSyncQueue starts no second
	 * task while one is draining the queue.
	 */
	private Boolean isSyncing = false;
	/**
	 * Pending job types in arrival order. The head is removed only after its handler returns.
	 */
	private ArrayList<Integer> syncQueue = new ArrayList<Integer>();
	
	/**
	 * Job codes dispatched by SyncLocalData.doInBackground.
	 */
	private final int syncMsg = 0;
	private final int delMsg = 1;
	private final int addMsg = 2;
	
	/**
	 * Passed to the activity's loading and sync dialog methods, together with dismiss or show.
	 */
	private final int titleFrag = 0;

	private final int dismiss = 0;
	private final int show = 1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		
		super.onCreate(savedInstanceState);
		
		// The hosting activity must have a TabGroupActivity parent. It supplies the UI thread,
		// resources and adapter context used throughout.
		parentActivity = (TabGroupActivity) getActivity().getParent();
		activity = (MsgCenterActivity) getActivity();

		// Opening the list clears the posted message notification.
		NotifyClass.removeNotification(MyGlobalVars.mMain, MyGlobalVars.Notify_message);
		
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
		
		View v = inflater.inflate(R.layout.message_center_title, container, false);
		
		// Order matters: findView sets lv for setAdapter, and the adapter must exist before
		// getMsgList, because updateData reads adapter.getSelected.
		findView(v);
		
		setAdapter();
		
		setListener();
		
		getMsgList();
		
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		
		super.onResume();
		
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
	
	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
		
		// A dialog still showing when the fragment stops would outlive its window, so it is
		// dismissed here.
		if(DeleteDialog != null && DeleteDialog.isShowing() ){
			DeleteDialog.dismiss();
		}

		super.onStop();
		
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
	}

	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
		
		super.onDestroy();
		
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
	}
	
	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		
		lv = (ListView) v.findViewById(R.id.msg_title_lv);
		no_notify_text = (TextView) v.findViewById(R.id.msg_title_text);
		
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	
	private void setAdapter() {
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.In);
		
		adapter = new notifyMsgTitleAdapter(parentActivity, listViewData);
		lv.setAdapter(adapter);
		
		LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.Out);
	}
	
	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener", InAndOut.In);
		
		lv.setOnItemClickListener(itemNormalClickListener);
		lv.setOnItemLongClickListener(itemNormalLongClickListener);
		
		LogTool.FunctionInAndOut(className, "setListener", InAndOut.Out);
	}
	
	private void getMsgList() {
		LogTool.FunctionInAndOut(className, "getList", InAndOut.In);
		
		// Cached rows are shown at once. With no cache, the loading dialog stays up until a sync
		// job dismisses it, and the sync job is queued in both cases.
		oldTitleData = MyGlobalVars.mMain.getMCSenderList();
		
		if(oldTitleData == null || oldTitleData.isEmpty()) {
			activity.setLoadingDialog(titleFrag, show);
		} else {
			updateData(oldTitleData);
		}

		addToSyncQueue(syncMsg);
		
		LogTool.FunctionInAndOut(className, "getMsgList", InAndOut.Out);
	}
	
	private void setDefaultItemSelect() {
		LogTool.FunctionInAndOut(className, "setDefaultItemSelect", InAndOut.In);
		
		// With rows, row 0 is highlighted and a click is simulated, so the normal click listener
		// opens its detail. With none, the empty state is shown and the detail pane gets an empty
		// list.
		if (adapter.getCount() > 0) {
			updateListView(0);
			// getView builds a throwaway row view only to satisfy performItemClick's signature.
			lv.performItemClick(lv.getAdapter().getView(0, null, null),
					0, lv.getAdapter().getItemId(0));
		} else {
			lv.setVisibility(View.GONE);
			no_notify_text.setVisibility(View.VISIBLE);
			((MsgCenterActivity) getActivity()).setDetailData(new ArrayList<HashMap<String, String>>());
			MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.pc_msssage));
			MyGlobalVars.mMain.actionBar.setSubtitle(null);
		}
		
		LogTool.FunctionInAndOut(className, "setDefaultItemSelect", InAndOut.Out);
	}
	
	private void updateListView(int position) {
		LogTool.FunctionInAndOut(className, "updateListView", InAndOut.In);
		
		// Moves the highlight arrow and puts the sender's name in the action bar. The position
		// must be valid in both isSelected and listViewData.
		adapter.setSelected(position);
		adapter.notifyDataSetChanged();
		MyGlobalVars.mMain.actionBar.setTitle(listViewData.get(position).get("Sender_Name"));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		
		LogTool.FunctionInAndOut(className, "updateListView", InAndOut.Out);
	}
	
	public void addNewMCTitleItem(String message_id) {
		LogTool.FunctionInAndOut(className, "addNewMCTitleItem", InAndOut.In);
		
		// The message id is not used. The add job refetches the whole sender list instead of
		// inserting one row.
		addToSyncQueue(addMsg);
		
		LogTool.FunctionInAndOut(className, "addNewMCTitleItem", InAndOut.Out);
	}
	
	public void delMCTitleItem(final String senderID) {
		LogTool.FunctionInAndOut(className, "delNewMCTitleItem", InAndOut.In);

		// Runs outside syncQueue on its own thread. It removes the sender from the global list,
		// refreshes the rows, deletes the sender's messages when the global message list is
		// non-empty, updates the badge, persists the list and then selects a default row.
		Thread itemThread = new Thread( 
			    new Runnable(){
			        @Override 
			        public void run() {
			        	try {
			        		MyGlobalVars.notifyUtils.delItemFromTitleList(senderID, MyGlobalVars.noifySenderListData);
							
			        		updateData(MyGlobalVars.noifySenderListData);
			        		
			        		if(MyGlobalVars.noifyMsgListData.size() > 0)
			        			NotifyClass.deleteAllMessage(senderID);

							NotifyClass.setBadge(parentActivity, MyGlobalVars.notify_unread);
							
							saveMCSenderList();
			        		
							// Posted after updateData's own UI runnable, so setDefaultItemSelect
							// sees the refreshed rows and resets the highlight to row 0.
							parentActivity.runOnUiThread(new Runnable(){
								@Override 
								public void run() {
									setDefaultItemSelect();
								}
							});
			        		
			        	} catch (Exception e) {
							e.printStackTrace();
							LogTool.FunctionException(className, "delNewMCTitleItem", e);
						}
			            
			        } 
			  }); 
			itemThread.start();	
		
		LogTool.FunctionInAndOut(className, "delNewMCTitleItem", InAndOut.Out);
	}
	
	/**
	 * Refreshes listViewData from the global sender list through updateData, and persists it along
	 * with the unread count.
	 */
	private void syncMessageInBackground() {
		LogTool.FunctionInAndOut(className, "syncMessageInBackground", InAndOut.In);
		updateData(MyGlobalVars.noifySenderListData);
		
		// Called on the SyncLocalData worker thread, so both saves run there directly instead of
		// on extra threads as in saveMCSenderList.
		MyGlobalVars.mMain.saveNotifyUnread(MyGlobalVars.notify_unread);
		MyGlobalVars.mMain.saveMCSenderList(MyGlobalVars.noifySenderListData);
		
		LogTool.FunctionInAndOut(className, "syncMessageInBackground", InAndOut.Out);
	}
	
	private ArrayList<HashMap<String, String>> sortListByTime(ArrayList<HashMap<String, String>> listData) {
		LogTool.FunctionInAndOut(className, "sortListByTime", InAndOut.In);
		
		// sort reorders its argument in place, so the caller's list is reordered too. The copy
		// keeps listViewData a separate object from the global sender list.
		ArrayList<HashMap<String, String>> tmpListData = new ArrayList<HashMap<String, String>>();

		tmpListData.addAll(sort(listData));

		LogTool.FunctionReturn(className, "sortListByTime");
		return tmpListData;
	}

	private ArrayList<HashMap<String, String>> sort(ArrayList<HashMap<String, String>> listData) {
		LogTool.FunctionInAndOut(className, "sort", InAndOut.In);
		
		// Sorts ascending by parsed date and then reverses to get newest first. For example, rows
		// A at 1000 ms and B at 2000 ms sort to [A, B] and end as [B, A]. Unparseable dates count
		// as 0, so those rows end up last.
		Collections.sort(listData, new Comparator<HashMap<String, String>>() {

			@Override
			public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
				long date1 = DateToMillisecond(lhs.get("date"));
				long date2 = DateToMillisecond(rhs.get("date"));
				
				// Compares the longs directly instead of subtracting them, so the int result
				// cannot overflow.
				return (date1 > date2 ? 1 : ( date1 == date2 ? 0 : -1));

			}

		});
		
		LogTool.Message(Log.DEBUG, "ysc", "sorted listdate =" + listData);
		Collections.reverse(listData);

		LogTool.FunctionReturn(className, "sort");
		return listData;
	}

	private long DateToMillisecond(String date) {
		LogTool.FunctionInAndOut(className, "DateToMillisecond", InAndOut.In);
		
		Date _date;
		
		// A fresh formatter per call keeps this usable from the worker threads that reach it,
		// because SimpleDateFormat instances are not thread-safe. Parsing uses the device's
		// default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		formatter.setLenient(false);

		long _millis = 0;

		try {

			_date = formatter.parse(date);
			_millis = _date.getTime();

		} catch (ParseException e) {

			// On a parse failure the method returns 0, which sorts that row as the oldest.
			e.printStackTrace();
		}
		
		LogTool.FunctionReturn(className, "DateToMillisecond");
		return _millis;
	}
	
	private void updateData(final ArrayList<HashMap<String, String>> senderList) {
		LogTool.FunctionInAndOut(className, "updateData", InAndOut.In);
		
		// The selected index refers to the old rows, so the sender ID has to be read here, before
		// listViewData is replaced below.
		if(adapter.getSelected() >= 0) { // 當原本有項目被選取時，才記下來
			// 記下原本右邊 detail view 被選中的項目
			select_sender = listViewData.get(adapter.getSelected()).get("Sender_Cus_ID");
			
			LogTool.Message(Log.DEBUG, "ysc", "select_sender listViewData=" + listViewData.get(adapter.getSelected()).toString());
			LogTool.Message(Log.DEBUG, "ysc", "select_sender=" + select_sender);
		}
		
		LogTool.Message(Log.DEBUG, "ysc", "adapter.getCount()=" + adapter.getCount());

		// The unread count is saved on its own thread so the caller does not wait on it.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				MyGlobalVars.mMain.saveNotifyUnread(MyGlobalVars.notify_unread);
			}
		});
		th.start();
		
		// Sorting runs on the caller's thread, often the sync worker, and only the swap into
		// listViewData is posted to the UI thread.
		final ArrayList<HashMap<String, String>> sortedData = sortListByTime(senderList);

		
		// When the fragment is detached, the rows are replaced without touching views, dialogs or
		// the action bar.
		if(isAdded()) {
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// clear plus addAll keeps the instance the adapter holds.
					listViewData.clear();
					listViewData.addAll(sortedData);
					// Checks are cleared below, so the pick count is reset with them.
					if(mActionMode != null) {
						pickNumber = 0;
						select_btn.setText(Integer.toString(pickNumber) + " " + parentActivity.getResources().getString(R.string.qr_menu_select));
						setMenuVisibility();
					}
					if (listViewData.size() > 0) {
						// Rows from the global list get an explicit isCheck, which getView and
						// updateDelList read with equals and would fail on if it were missing.
						for(int i=0; i<listViewData.size(); i++) {
							listViewData.get(i).put("isCheck", "0");
						}
						
						lv.setVisibility(View.VISIBLE);
						no_notify_text.setVisibility(View.GONE);
						((MsgCenterActivity) getActivity()).hideEmptyText();
						// The layout pass this triggers runs after this runnable returns, so
						// isSelected is resized below before getView reads it.
						adapter.notifyDataSetChanged();
						
						// The previously highlighted index is kept if it still fits. For example,
						// index 3 with 5 new rows stays highlighted, but with 2 rows nothing is
						// highlighted until setListSelect finds the sender again.
						adapter.initSelected(listViewData.size());
						setListSelect();
					} else {
						lv.setVisibility(View.GONE);
						no_notify_text.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
						adapter.initSelected(0);
						
						MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.pc_msssage));
						
						((MsgCenterActivity) getActivity()).showEmptyText();
						((MsgCenterActivity) getActivity()).setDetailData(new ArrayList<HashMap<String, String>>());
					}
				}
			});
			
			activity.setLoadingDialog(titleFrag, dismiss);
		} else {
			// isSelected is not resized on this path, and the next attached updateData does that.
			listViewData.clear();
			listViewData.addAll(sortedData);
		}

		LogTool.FunctionInAndOut(className, "updateData", InAndOut.Out);
	}

	private void addToSyncQueue(int syncType) {
		LogTool.FunctionInAndOut(className, "updateQueue", InAndOut.In);
		
		// Always appended. A task already running picks the job up either in its loop or in
		// onPostExecute.
		syncQueue.add(syncType);
		
		if(!isSyncing) {
			// From Honeycomb on, plain execute() runs AsyncTasks one at a time on a shared serial
			// executor. The thread pool lets this task run alongside others.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				SyncLocalData sld = new SyncLocalData(); 
				sld.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new SyncLocalData().execute();
			}
		}		
		
		LogTool.FunctionInAndOut(className, "updateQueue", InAndOut.Out);
	}
	
	private Boolean hasDelInQuene() {
		LogTool.FunctionInAndOut(className, "hasDelInQuene", InAndOut.In);

		// Scans the whole queue, including the head. When called from syncMsgFunc, the head is the
		// sync job itself.
		for(int i=0; i<syncQueue.size(); i++) {
			if(syncQueue.get(i) == delMsg) {
				LogTool.FunctionReturn(className, "hasDelInQuene", 0);
				return true;
			}
		}
		
		LogTool.FunctionReturn(className, "hasDelInQuene", 1);
		return false;
	}
	
	private void syncMsgFunc() {
		LogTool.FunctionInAndOut(className, "syncMsgFunc", InAndOut.In);

		try {
    		// 取得 senderListData, latestMsgData.
			NotifyClass.getSenderListAndLatestMessage();

			// The badge is updated after every fetch, whether or not the list changed.
			NotifyClass.setBadge(parentActivity, MyGlobalVars.notify_unread);
			
			// Changed with no delete queued: the sync dialog shows, and after 1000 ms syncMessage
			// refreshes on the UI thread. Changed with a delete queued: the rows refresh at once
			// on this worker thread. Unchanged: only the loading dialog is dismissed, plus an
			// immediate refresh if a delete is queued. oldTitleData itself is not updated here.
			if (MyGlobalVars.notifyUtils.isMsgListChanged(oldTitleData,  MyGlobalVars.noifySenderListData, "lastMessageId")) {
        		// 跳出更新dialog or 自動更新UI
				if(isAdded()) {
					if(!hasDelInQuene()) {
						parentActivity.runOnUiThread( 
							    new Runnable(){
							        @Override
							        public void run() {
							        	activity.setSyncDialog(titleFrag, show);
							        	// The Handler is created inside the UI-thread runnable, so
							        	// it posts syncMessage to the main looper.
							        	new Handler().postDelayed(syncMessage, 1000);
							        }
							  });
					} else {
						// A queued delete calls updateData itself afterwards. Here the list is
						// refreshed at once and saved, without the delayed refresh.
						parentActivity.runOnUiThread( 
							    new Runnable(){
							        @Override
							        public void run() {
							        	activity.setLoadingDialog(titleFrag, show);
							        }
							  });
						syncMessageInBackground();
					}
				}
        	} else {
        		// The rows are already those from the cache, so only the loading dialog from
        		// getMsgList needs dismissing.
        		if(!hasDelInQuene()) {
        			parentActivity.runOnUiThread( 
						    new Runnable(){
						        @Override
						        public void run() {
						        	activity.setLoadingDialog(titleFrag, dismiss);
						        }
						  });
        		} else {
        			if(isAdded()) {
						parentActivity.runOnUiThread( 
							    new Runnable(){
							        @Override
							        public void run() {
							        	activity.setLoadingDialog(titleFrag, dismiss);
							        }
							  });
						syncMessageInBackground();
        			}	
        		}
			}
		} catch (Exception e) {
			// On any failure the badge still reflects the current global unread count, the loading
			// dialog is dismissed, and a check_connection toast appears if the fragment is
			// attached.
			NotifyClass.setBadge(parentActivity, MyGlobalVars.notify_unread);
			
			activity.setLoadingDialog(titleFrag, dismiss);
			
			if(isAdded()) {
				parentActivity.runOnUiThread( 
					    new Runnable(){
					        @Override
					        public void run() {
					        	Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
					        }
					  });
			}

			e.printStackTrace();
			LogTool.FunctionException(className, "syncMsgFunc", e);
		}
		
		LogTool.FunctionInAndOut(className, "syncMsgFunc", InAndOut.Out);
	}
	
	private void delMsgFunc() {
		LogTool.FunctionInAndOut(className, "delMsgFunc", InAndOut.In);

		try {
			if(isAdded()) {
				// Shows the loading dialog again, because this job can also start after a sync job
				// has dismissed it.
				parentActivity.runOnUiThread( 
					    new Runnable(){
					        @Override
					        public void run() {
					        	activity.setLoadingDialog(titleFrag, show);
					        }
					  });
			}

    		// 刪除勾選的 Item.
    		NotifyClass.deleteAllMessage(deleteList);
    		// Refetches after deleting, so the refreshed rows and the badge reflect the server
    		// state instead of a local removal.
    		NotifyClass.getSenderListAndLatestMessage();
			
			NotifyClass.setBadge(parentActivity, MyGlobalVars.notify_unread);
			updateData(MyGlobalVars.noifySenderListData);
			
			// Drops the per-sender cached message list of each deleted sender through mMain.
			for(int i=0; i<deleteList.size(); i++) {
				LogTool.Message(Log.DEBUG, "ysc", "deleteList.get(i)=" + deleteList.get(i));
				MyGlobalVars.mMain.delMCMessageList(deleteList.get(i));
			}

			saveMCSenderList();

			parentActivity.runOnUiThread( 
				    new Runnable(){
				        @Override
				        public void run() {
        	        		pickNumber = 0;
            	        	// Called for its side effect: finishing the action mode triggers
            	        	// onDestroyActionMode, which restores normal mode. The return value is
            	        	// ignored.
            	        	isActionMode();
				        }
				  });
		} catch (Exception e) {
			// On failure the action mode stays active with nothing checked. The label and every
			// isCheck flag reset, and the list redraws with a toast.
			parentActivity.runOnUiThread( 
				    new Runnable(){
				        @Override
				        public void run() {
        	        		pickNumber = 0;
                	    	select_btn.setText(Integer.toString(pickNumber) + " " + parentActivity.getResources().getString(R.string.qr_menu_select));
				        }
				  });
			
			for(int i=0; i<listViewData.size(); i++)
    			listViewData.get(i).put("isCheck", "0");

			activity.setLoadingDialog(titleFrag, dismiss);
			
			if(isAdded()) {
				parentActivity.runOnUiThread( 
					    new Runnable(){
					        @Override
					        public void run() {
					        	adapter.notifyDataSetChanged();
					        	Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
					        }
					  });
			}

			e.printStackTrace();
			LogTool.FunctionException(className, "delMsgFunc", e);			
		}
		
		LogTool.FunctionInAndOut(className, "delMsgFunc", InAndOut.Out);
	}
	
	private void saveMCSenderList() {
		LogTool.FunctionInAndOut(className, "saveMCSenderList", InAndOut.In);
		
		// Runs on its own thread so the UI-thread caller syncMessage returns without waiting on
		// the save.
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				MyGlobalVars.mMain.saveMCSenderList(MyGlobalVars.noifySenderListData);
			}
		});
		th.start();
		
		LogTool.FunctionInAndOut(className, "saveMCSenderList", InAndOut.Out);
	}
	
	private void addMsgFunc() {
		LogTool.FunctionInAndOut(className, "addMsgFunc", InAndOut.In);
		
		try {
    		// Adding a message needs no local insert. The fresh sender list is fetched and swapped
    		// in whole.
    		NotifyClass.getSenderListAndLatestMessage();
    		updateData(MyGlobalVars.noifySenderListData);
			saveMCSenderList();
		} catch (Exception e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "saveMCSenderList", e);
		}
		
		LogTool.FunctionInAndOut(className, "addMsgFunc", InAndOut.Out);
	}
	
	private void setListSelect() {
		LogTool.FunctionInAndOut(className, "setListSelect", InAndOut.In);
		
		// getArguments must contain "from". The arguments stay fixed after creation, so for a
		// fragment opened from a notification every refresh clicks that notified sender's row
		// again.
		if(getArguments().getString("from").contentEquals("Notify")) {
			
			// 抓出 name
			String message = this.getActivity().getIntent().getExtras().getString("message");
			LogTool.Message(Log.DEBUG, "ysc", "message = " + message );

			try {
				senders_name = new JSONObject(message).getString("senders_name");
			} catch (JSONException e) {
				e.printStackTrace();
				LogTool.FunctionException(className, "setListSelect", e);
			}
			// 抓出 name被 select
			for(int i=0; i<listViewData.size(); i++) {
				if(listViewData.get(i).get("Sender_Name").equals(senders_name)) {
					
					// Clicking the first row whose Sender_Name matches opens its detail pane
					// through the normal click listener.
					lv.performItemClick(lv
							.getAdapter().getView(i, null, null), i, lv
							.getAdapter().getItemId(i));					
					
					break;
				}
			}

		} else if (!select_sender.isEmpty()) {
			LogTool.Message(Log.DEBUG, "ysc", "gg !select_sender.isEmpty() = " + select_sender);

			// Re-highlights the same sender at its new sorted position without clicking, so the
			// detail pane is not rebuilt. If the sender is gone, the index kept by initSelected is
			// left as it is.
			for(int i=0; i<listViewData.size(); i++) {
				if(listViewData.get(i).get("Sender_Cus_ID").equals(select_sender)) {
					updateListView(i);
					break;
				}
			}
		} else { // 第一次進入會選取0
			LogTool.Message(Log.DEBUG, "ysc", "gg select_sender  isEmpty()");
			
			setDefaultItemSelect();
		}
		
		LogTool.FunctionInAndOut(className, "setListSelect", InAndOut.Out);
	}
	
	public void updateTitleList(String senderName) {
		LogTool.FunctionInAndOut(className, "updateTitleList", InAndOut.In);
		
		// Only the first row with that name is cleared. runOnUiThread lets callers on any thread
		// use this method.
		for (int i = 0; i < listViewData.size(); i++) {
			if (listViewData.get(i).get("Sender_Name").equals(senderName)) {
				listViewData.get(i).put("unread", "0");
				break;
			}
		}
		
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
		
		LogTool.FunctionInAndOut(className, "updateTitleList", InAndOut.Out);
	}
	
	/**
	 * An inner class, so it reads the fragment's mode constants and getActivity. It renders rows
	 * straight from the list passed in, which is the fragment's listViewData.
	 */
	public class notifyMsgTitleAdapter extends BaseAdapter {
		private final String className = notifyMsgTitleAdapter.class.getSimpleName();
		private Context mContext;
		private int clickMode = NormalMode;
		private ArrayList<HashMap<String, String>> adapterListData;
		/**
		 * One flag per row with at most one true, set by initSelected and setSelected and read by
		 * getView to show the highlight arrow.
		 */
		public Boolean[] isSelected;
		public ImageLoader imageLoader;

		public notifyMsgTitleAdapter(Context mContext, ArrayList<HashMap<String, String>> listViewData) {
			LogTool.FunctionInAndOut(className, "notifyMsgTitleAdapter", InAndOut.In);
			
			this.mContext = mContext;
			adapterListData = listViewData;
			// The image loader comes from the hosting MsgCenterActivity, so the activity must be
			// attached when the adapter is built.
			imageLoader = ((MsgCenterActivity)getActivity()).imageaLoader;
			
			LogTool.FunctionInAndOut(className, "notifyMsgTitleAdapter", InAndOut.Out);
		}

		public void setClickMode(int mode) {
			LogTool.FunctionInAndOut(className, "setClickMode", InAndOut.In);
			
			clickMode = mode;
			
			LogTool.FunctionInAndOut(className, "setClickMode", InAndOut.Out);
		}

		public int getCount() {
			LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			
			return adapterListData.size();
		}

		public Object getItem(int position) {
			LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			
			// Returns the position itself rather than the row map. Callers index listViewData
			// directly.
			return position;
		}

		public long getItemId(int position) {
			LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
			LogTool.FunctionReturn(className, "getItemId");
			
			return position;
		}
		
		
		public void initSelected(int size) {
			LogTool.FunctionInAndOut(className, "initSelected", InAndOut.In);
			
			// Carries the current highlight into a new array. For example, preSelected 2 with size
			// 5 marks only index 2, with size 2 marks nothing, and preSelected -1 marks nothing.
			int preSelected = getSelected();
			isSelected = new Boolean[size];

			for (int i = 0; i < size; i++) {
				if(i == preSelected) {
					isSelected[i] = true;	
				} else {
					isSelected[i] = false;
				}
			}
			
			LogTool.FunctionInAndOut(className, "initSelected", InAndOut.Out);
		}
		
		public void setSelected(int position) {
			LogTool.FunctionInAndOut(className, "setSelected", InAndOut.In);
			
			// isSelected must already exist. A position outside the array clears every flag.
			for(int i=0; i < isSelected.length; i++) {
				if(i == position) {
					isSelected[i] = true;
				} else {
					isSelected[i] = false;
				}
			}
			
			LogTool.FunctionInAndOut(className, "setSelected", InAndOut.Out);
		}
		
		public int getSelected() {
			LogTool.FunctionInAndOut(className, "getSelected", InAndOut.In);
			
			// Returns the first true index, or -1 when nothing is highlighted or initSelected has
			// not run yet.
			if(isSelected != null) {
				for(int i=0; i<isSelected.length; i++) {
					if(isSelected[i]) {
						LogTool.FunctionReturn(className, "getSelected", 0);
						return i;
					}
				}
			} 
			
			LogTool.FunctionReturn(className, "getSelected", 1);
			return -1;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
			
			final ViewHolder holder;

			// Recycled row views keep their child views in a ViewHolder tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_center_title_item, null);

				holder.sender_text = (TextView) convertView.findViewById(R.id.sender);
				holder.date_text = (TextView) convertView.findViewById(R.id.date);
				holder.content_text = (TextView) convertView.findViewById(R.id.last_msg);
				
				holder.sender_icon = (ImageView) convertView.findViewById(R.id.mc_sender_icon);
				holder.sender_icon_pb = (ProgressBar) convertView.findViewById(R.id.mc_icon_pb);

				holder.unread_text = (TextView) convertView.findViewById(R.id.mc_unread);
				holder.select_arrow = (ImageView) convertView.findViewById(R.id.mc_arrow);
				holder.delete_cb = (CheckBox) convertView.findViewById(R.id.mc_title_checkbox);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			LogTool.Message(Log.DEBUG, "ysc", "title msg=" + String.valueOf(adapterListData.get(position)));
			LogTool.Message(Log.DEBUG, "ysc", "clickMode=" + clickMode);
			
			if(clickMode == NormalMode || clickMode == IdleMode) {
				holder.delete_cb.setVisibility(View.GONE);				
			} else if (clickMode == ActionMode) {
				holder.delete_cb.setVisibility(View.VISIBLE);
				// The checkbox is not clickable, so taps reach the list's item click listener,
				// which toggles isCheck and redraws.
				holder.delete_cb.setClickable(false);
				
				// isCheck "0" means unchecked, and any other value shows as checked.
				if(adapterListData.get(position).get("isCheck").equals("0")) {
					holder.delete_cb.setChecked(false);
				} else {
					holder.delete_cb.setChecked(true);
				}
			}
			
			holder.sender_text.setText(adapterListData.get(position).get("Sender_Name"));
			
			String date = adapterListData.get(position).get("date");
			// 顯示時加時區
			holder.date_text.setText(MyGlobalVars.Api.setTimeZone(date).substring(0, 10));
			
			
			holder.content_text.setText(adapterListData.get(position).get("lastShortMessages"));
			
			// isSelected must have at least as many entries as there are rows, which updateData
			// keeps true by calling initSelected after each swap.
			if(isSelected[position]) {
				holder.select_arrow.setVisibility(View.VISIBLE);
			} else {
				holder.select_arrow.setVisibility(View.GONE);
			}
			
			imageLoader.DisplayImage(adapterListData.get(position).get("Sender_Icon"), holder.sender_icon, holder.sender_icon_pb);
			
			// unread must be a numeric string. For example, 5 shows "5", 1500 shows "999", and 0
			// or a negative count hides the badge.
			int unread_count = Integer.parseInt(adapterListData.get(position).get("unread"));
			if (unread_count > 0 && unread_count <= 999) {
				holder.unread_text.setVisibility(View.VISIBLE);
				holder.unread_text.setText(adapterListData.get(position).get("unread"));
			} else if (unread_count > 999) {
				holder.unread_text.setVisibility(View.VISIBLE);
				holder.unread_text.setText("999");
			} else {
				holder.unread_text.setVisibility(View.GONE);
			}
			
			LogTool.FunctionReturn(className, "getView", 1);
			return convertView;
		}

		public class ViewHolder {
			TextView sender_text;
			TextView date_text;
			TextView content_text;

			TextView unread_text;
			ImageView sender_icon;
			ProgressBar sender_icon_pb;
			ImageView select_arrow;
			CheckBox delete_cb;
		}

	}
	
	private AdapterView.OnItemLongClickListener itemNormalLongClickListener = new AdapterView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) { 
			// 長按後會改變成 actionMode
			LogTool.FunctionInAndOut(className, "itemNormalLongClickListener", InAndOut.In);
			
			// Starts at 1 because startActionMode checks the pressed row.
			pickNumber = 1;
			setActionMenu(position);
			((MsgCenterActivity)getActivity()).setIdleMode(MsgCenterDetailFrag);
			
			LogTool.FunctionReturn(className, "itemNormalLongClickListener");
			// Returning true consumes the long press, so no normal click follows and opens the
			// detail pane.
			return true;
		}
	};
	
	private AdapterView.OnItemClickListener itemNormalClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogTool.FunctionInAndOut(className, "itemNormalClickListener", InAndOut.In);
			
			// Highlights the row, then replaces the detail container with a new detail fragment
			// that carries the sender's ID, name and unread count.
			updateListView(position);

			Fragment frag = new MsgCenterDetailFrag();
			String tag = "MsgCenterDetailFrag";
			String _sender_name = listViewData.get(position).get("Sender_Name");

			// update Frag argument
			Bundle bundle = new Bundle();
			bundle.putString("from", "TitleFrag");
			bundle.putString("sender", listViewData.get(position).get("Sender_Cus_ID"));
			bundle.putString("senders_name", _sender_name);
			bundle.putString("unread", listViewData.get(position).get("unread"));

			frag.setArguments(bundle);
			
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.message_center_detail_frag, frag, tag);
			// Allowing state loss lets the commit go through even when it runs after the activity
			// saved its state, for example from a simulated click during a background refresh.
			ft.commitAllowingStateLoss();
			
			((MyGlobalVars) getActivity().getApplicationContext()).sendEventTracker("MessageCenter/Category/"
							+ _sender_name + "/Click");
			
			LogTool.FunctionInAndOut(className, "itemNormalClickListener", InAndOut.Out);
		}
	};
	
	private AdapterView.OnItemClickListener itemIdleClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// In idle mode any tap just leaves it. The tapped position is ignored and no detail
			// fragment opens.
			LogTool.FunctionInAndOut(className, "itemIdleClickListener", InAndOut.In);
			
			((MsgCenterActivity)getActivity()).exitActionMode(MsgCenterDetailFrag);
			startNormalMode();
			
			LogTool.FunctionInAndOut(className, "itemIdleClickListener", InAndOut.Out);
		}
	};	
	
	private AdapterView.OnItemClickListener itemActionClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			LogTool.FunctionInAndOut(className, "itemActionClickListener", InAndOut.In);
			
				// Toggles the row and moves pickNumber by one. For example, with 2 rows checked,
				// tapping a checked row leaves 1, and the label becomes "1" plus the
				// qr_menu_select text.
				if (listViewData.get(position).get("isCheck").equals("0")) {
					listViewData.get(position).put("isCheck", "1");
					pickNumber += 1;
					select_btn.setText(Integer.toString(pickNumber) + " " + parentActivity.getResources().getString(R.string.qr_menu_select));

				} else {
					listViewData.get(position).put("isCheck", "0");
					pickNumber -= 1;
					select_btn.setText(Integer.toString(pickNumber) + " " + parentActivity.getResources().getString(R.string.qr_menu_select));
				}
				
				for(int i=0; i<listViewData.size(); i++) {
					LogTool.Message(Log.DEBUG, "ysc", "isCheck=" + listViewData.get(i).get("isCheck"));
				}
				
				// Hides the delete group once pickNumber falls to 0.
				setMenuVisibility();
				adapter.notifyDataSetChanged();
			
			LogTool.FunctionInAndOut(className, "itemActionClickListener", InAndOut.Out);
		}
	};

	/**
	 * Runs on the UI thread 1000 ms after syncMsgFunc finds a change. It refreshes the rows,
	 * closes the sync dialog and persists the global list.
	 */
	private Runnable syncMessage = new Runnable() {
		public void run() {
			LogTool.FunctionInAndOut(className, "syncMessage", InAndOut.In);
			
			updateData(MyGlobalVars.noifySenderListData);
			activity.setSyncDialog(titleFrag, dismiss);
			saveMCSenderList();
			
			LogTool.FunctionInAndOut(className, "syncMessage", InAndOut.Out);
		}
	};

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() { // 和 setOnLongClickListener 綁一起, 長按進入選單狀態。
		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			LogTool.FunctionInAndOut(className, "mActionModeCallback onCreateActionMode", InAndOut.In);
			
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.contextual_menu, menu);
			
			// setMenuVisibility depends on this reference. It is set while startActionMode is
			// still running, before the calls that follow it there.
			mMenu = menu;
			
			LogTool.FunctionReturn(className, "mActionModeCallback onCreateActionMode");
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			
			LogTool.FunctionInAndOut(className, "mActionModeCallback onActionItemClicked", InAndOut.In);
			
			switch (item.getItemId()) {
			case R.id.item_delete:

				// The delete confirmation appears only when at least one row is checked. Its
				// positive button runs delConfirmClick.
				if (pickNumber > 0)	{ 
					DeleteDialog = new AlertDialog.Builder(parentActivity).setTitle(parentActivity.getResources().getString(R.string.mc_confirm_delete))
							.setNegativeButton(parentActivity.getResources().getString(R.string.cancel), null)
							.setPositiveButton(parentActivity.getResources().getString(R.string.check), delConfirmClick).create();
					DeleteDialog.show();
				}
				break;
			}
			
			LogTool.FunctionReturn(className, "mActionModeCallback onActionItemClicked");
			return false;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs both when the user closes the mode and when isActionMode calls finish. In each
			// case the detail pane leaves action mode and the list returns to normal mode.
			LogTool.FunctionInAndOut(className, "mActionModeCallback onDestroyActionMode", InAndOut.In);
			
			((MsgCenterActivity)getActivity()).exitActionMode(MsgCenterDetailFrag);	
			startNormalMode();
			
			LogTool.FunctionInAndOut(className, "mActionModeCallback onDestroyActionMode", InAndOut.Out);
		}
	};
	
	public void setActionMenu(int position) { // 和 setOnLongClickListener 綁一起, 長按進入選單狀態。
		LogTool.FunctionInAndOut(className, "setActionMenu", InAndOut.In);
		
		startActionMode(position);					
		
		LogTool.FunctionInAndOut(className, "setActionMenu", InAndOut.Out);
	}
	
	/*
	 * Enters action mode without a pre-checked item.
	 * */
	public void setActionMenu() { 
		LogTool.FunctionInAndOut(className, "setActionMenu", InAndOut.In);
		
		// pickNumber is left as it is here, and the label shows its current value.
		startActionMode(-1);
		
		LogTool.FunctionInAndOut(className, "setActionMenu", InAndOut.Out);
	}
	
	private void startActionMode(int position) {
		LogTool.FunctionInAndOut(className, "startActionMode", InAndOut.In);
		
		// Does nothing while a mode is already active, so repeated calls do not stack modes. A
		// position below 0 checks no row.
		if (mActionMode == null) {
			
			mActionMode = MyGlobalVars.mMain.startActionMode(mActionModeCallback);
			adapter.setClickMode(ActionMode);
			
			if(position >=0) {
				listViewData.get(position).put("isCheck", "1");
			}
			
			// The custom view's count button opens a dropdown holding select-all and deselect-all.
			ActionMenu ActionMenu = new ActionMenu(parentActivity);
			View v = LayoutInflater.from(parentActivity).inflate(R.layout.actoion_mode_spinner, null);
			mActionMode.setCustomView(v);

			select_btn = (Button) v.findViewById(R.id.addBtn);
			select_btn.setText(Integer.toString(pickNumber) + " "
					+ parentActivity.getResources().getString(R.string.qr_menu_select));

			ActionMenu.addDropDownMenu(select_btn, R.menu.actionmode_menu);
			ActionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menu_select_all:
						// Selecting all sets the count to the row count directly instead of adding
						// to it.
						pickNumber = listViewData.size();

						for (int i = 0; i < listViewData.size(); i++)
							listViewData.get(i).put("isCheck", "1");
						
						setMenuVisibility();
						adapter.notifyDataSetChanged();
						select_btn.setText(Integer.toString(listViewData.size()) + " "
								+ parentActivity.getResources().getString(R.string.qr_menu_select));
						break;

					case R.id.menu_deselect_all:
						pickNumber = 0;
						
						for (int i = 0; i < listViewData.size(); i++)
							listViewData.get(i).put("isCheck", "0");
						
						setMenuVisibility();
						adapter.notifyDataSetChanged();
						select_btn.setText("0" + " "
								+ parentActivity.getResources().getString(R.string.qr_menu_select));
						break;
					}

					return false;
				}
				
			});

			// While selecting, taps toggle checks and long presses are disabled.
			lv.setOnItemClickListener(itemActionClickListener);
			lv.setOnItemLongClickListener(null);
			
			setMenuVisibility();
			adapter.notifyDataSetChanged();			
		}
		
		LogTool.FunctionInAndOut(className, "startActionMode", InAndOut.Out);
	}

	public void startIdleMode() {
		LogTool.FunctionInAndOut(className, "startIdleMode", InAndOut.In);
		
		// Hides checkboxes and routes any tap to itemIdleClickListener, which returns both panes
		// to normal. Long presses are disabled meanwhile.
		adapter.setClickMode(IdleMode);
		lv.setOnItemClickListener(itemIdleClickListener);
		lv.setOnItemLongClickListener(null);
		adapter.notifyDataSetChanged();
		
		LogTool.FunctionInAndOut(className, "startIdleMode", InAndOut.Out);
	}
		
	public void startNormalMode() {
		LogTool.FunctionInAndOut(className, "startNormalMode", InAndOut.In);
		
		adapter.setClickMode(NormalMode);
		// Drops the reference so startActionMode can open a new mode. The old mode is already
		// finishing when this runs from onDestroyActionMode.
		mActionMode = null;
		pickNumber = 0;
		lv.setOnItemClickListener(itemNormalClickListener);
		lv.setOnItemLongClickListener(itemNormalLongClickListener);

		for(int i=0; i<listViewData.size(); i++) {
			listViewData.get(i).put("isCheck", "0");
		}
		
		adapter.notifyDataSetChanged();
		
		LogTool.FunctionInAndOut(className, "startNormalMode", InAndOut.Out);
	}
	
	public Boolean isActionMode() {
		LogTool.FunctionInAndOut(className, "isActionMode", InAndOut.In);

		// Returns true and finishes the active mode, which leads to onDestroyActionMode. With no
		// mode active it changes nothing and returns false.
		if (mActionMode != null) {
			pickNumber = 0;
			mActionMode.finish();
			
			LogTool.FunctionReturn(className, "isActionMode", 0);
			return true;
		}
		
		LogTool.FunctionReturn(className, "isActionMode", 1);
		return false;
	}
	
	private void setMenuVisibility() { // menu button, edit button
		LogTool.FunctionInAndOut(className, "setMenuVisibility", InAndOut.In);
		
		// mMenu must be set. A negative pickNumber matches neither branch and leaves the group as
		// it was.
		if (pickNumber == 0)
			mMenu.setGroupVisible(R.id.contextual_menu_group, false);
		else if (pickNumber > 0)
			mMenu.setGroupVisible(R.id.contextual_menu_group, true);
		
		LogTool.FunctionInAndOut(className, "setMenuVisibility", InAndOut.Out);
	}
	
	// DeleteDialog
	private DialogInterface.OnClickListener delConfirmClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 刪除目前被選取的所有 Item。
			LogTool.FunctionInAndOut(className, "delConfirmClick", InAndOut.In);
			
			// The checked IDs are captured now, before the job is queued, so the worker deletes
			// exactly the rows checked at confirmation.
			activity.setLoadingDialog(titleFrag, show);
			updateDelList();
			addToSyncQueue(delMsg);
			
			LogTool.FunctionInAndOut(className, "delConfirmClick", InAndOut.Out);
		}
	};

	private void updateDelList() {
		LogTool.FunctionInAndOut(className, "updateDelList", InAndOut.In);
		
		deleteList.clear();
		
		// Every row must carry isCheck. Only rows marked "1" are collected.
		for(int i=0; i<listViewData.size(); i++) {
			if(listViewData.get(i).get("isCheck").equals("1")) {
				deleteList.add(listViewData.get(i).get("Sender_Cus_ID"));
			}
		}

		LogTool.FunctionInAndOut(className, "updateDelList", InAndOut.Out);
	}
	
	private class SyncLocalData extends AsyncTask<Void, Void, Boolean> {
		private final String className = SyncLocalData.class.getSimpleName();

		@Override
		protected void onPreExecute() {
			LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.In);
			
			// Runs on the UI thread before the worker starts, so a later addToSyncQueue sees the
			// flag.
			isSyncing = true;
			super.onPreExecute();
			
			LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.Out);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			LogTool.FunctionInAndOut(className, "doInBackground", InAndOut.In);
			
    		try {
    			
    			// The queue must be non-empty at start. Each job is read, run and only then
    			// removed, so jobs queued meanwhile are handled in order. For example, [syncMsg,
    			// delMsg] runs syncMsgFunc, shrinks to [delMsg], runs delMsgFunc and stops when
    			// empty.
    			Boolean hasValue = true;
    			
				while(hasValue) {
					int curSyncType = syncQueue.get(0);
					
	    			switch(curSyncType) {
		    			case syncMsg: syncMsgFunc(); break;
		    			case delMsg: delMsgFunc(); break;
		    			case addMsg: addMsgFunc(); break;
	    			}
	    			
	    			syncQueue.remove(0);
	    			
	    			if(syncQueue.isEmpty()) {
	    				hasValue = false;
	    			}
				}  

				LogTool.FunctionReturn(className, "doInBackground", 0);
				return true;
    		} catch(Exception e) {
    			e.printStackTrace();
    			// An exception here ends the loop with false, which leaves any remaining jobs
    			// queued until the next addToSyncQueue starts a task.
    			LogTool.FunctionException(className, "doInBackground", e);
    			LogTool.FunctionReturn(className, "doInBackground", 0);
    			return false;
    		}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.In);
			
			// Cleared on the UI thread, so a later addToSyncQueue can start a new task.
			isSyncing = false;
			super.onPostExecute(result);
			
			// Entries queued after the loop found the queue empty are picked up here.
			if(result && !syncQueue.isEmpty()) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new SyncLocalData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new SyncLocalData().execute();
				}
			}
			
			LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.Out);
		}
	}
}
