/*
 * Shows the message center's list of senders, one row per sender with name, date, last message,
 * icon and unread count, and lets the user open a sender or select senders to delete. Every data
 * change goes through syncQueue, a list of job codes (sync, delete, add) that one SyncLocalData
 * task at a time works through in order on a background thread. Each job refreshes the shared
 * sender list in MyGlobalVars through NotifyClass, then updateData sorts it newest first and
 * copies it into listViewData on the UI thread, and the list is saved on a separate thread. A long
 * press offers Read or Delete; Delete starts an action mode in which taps toggle each row's
 * "isCheck" flag and pickNumber counts the checked rows. Confirming builds deleteList from the
 * checked rows and queues a delete job.
 */
package com.teltario.ia.asusapp.Phone.Home.Message_Center;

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
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class PhoneMsgCenterTitleFrag extends Fragment{
	private final String className = PhoneMsgCenterTitleFrag.class.getSimpleName();
	
	/**
	 * Shown during the first load when no cached list exists, and while deletes run; the sync and
	 * delete paths dismiss it.
	 */
	private LoadingProgressDialog loadingDialog;	//progress dialog
	private LoadingProgressDialog syncDialog;	//progress dialog for syncMsg
	private Button select_btn;
	private ListView lv;
	private TextView no_notify_text;
	private notifyMsgTitleAdapter adapter;
	/**
	 * The adapter holds this same list object, so it is changed only by clearing and refilling it,
	 * then calling notifyDataSetChanged. Each row map carries "isCheck" as "0" or "1" besides its
	 * sender fields.
	 */
	private ArrayList<HashMap<String, String>> listViewData = new ArrayList<HashMap<String, String>>();
	/**
	 * Cached sender list read once in getMsgList; syncMsgFunc compares the refreshed list against
	 * it by "lastMessageId" to decide whether the list changed.
	 */
	private ArrayList<HashMap<String, String>> oldTitleData = new ArrayList<HashMap<String, String>>();
	
	private TabGroupActivity parentActivity;
	private PhoneMsgCenterActivity pmca;
	/**
	 * Non-null exactly while selection mode is active; updateData and startActionMode test it
	 * before touching select_btn or starting a new mode.
	 */
	private ActionMode mActionMode;
	private final int NormalMode = 0;
	/**
	 * Number of rows whose "isCheck" is "1". Toggle, select all and deselect all keep it in step,
	 * and it returns to 0 whenever the list is replaced or the mode ends.
	 */
	private int pickNumber = 0;
	/**
	 * Set in onCreateActionMode; setMenuVisibility needs it, so it may run only after an action
	 * mode has been created.
	 */
	private Menu mMenu;
	
	private AlertDialog SelectServiceDialog;
	private AlertDialog DeleteSenderDialog;
	
	/**
	 * Sender_Cus_ID values of the checked rows. It is filled on the UI thread by updateDelList
	 * before a delete job is queued, then read by delMsgFunc on the background thread.
	 */
	private ArrayList<String> deleteList = new ArrayList<String>();
	
	/**
	 * When false, addToSyncQueue starts a new SyncLocalData task; while true, new jobs only wait
	 * in syncQueue.
	 */
	private Boolean isSyncing = false;
	/**
	 * Job codes, oldest first; every access synchronizes on the list itself because both the UI
	 * thread and the task thread touch it.
	 */
	private ArrayList<Integer> syncQueue = new ArrayList<Integer>();
	private final int syncMsg = 0;
	private final int delMsg = 1;
	private final int addMsg = 2;
	
	public void onCreate(Bundle savedInstanceState){
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		
		super.onCreate(savedInstanceState);
		// The activity must be a PhoneMsgCenterActivity hosted inside a TabGroupActivity; the
		// parent is the context for dialogs, resources and runOnUiThread.
		parentActivity = (TabGroupActivity) getActivity().getParent();
		pmca = (PhoneMsgCenterActivity) getActivity();
		loadingDialog = new LoadingProgressDialog(parentActivity);
		syncDialog = new LoadingProgressDialog(parentActivity);
		syncDialog.setMessage(parentActivity.getResources().getString(R.string.mc_data_sync));
		// Clears the pending message notification, since the user is now looking at the messages.
		NotifyClass.removeNotification(MyGlobalVars.mMain, MyGlobalVars.Notify_message);
		
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		
		// Order matters: findView sets lv before setAdapter attaches to it, and getMsgList runs
		// last because updateData touches lv, the adapter and no_notify_text.
		View v = inflater.inflate(R.layout.message_center_title, container, false);
		findView(v);
		setAdapter();
		setListener();
		getMsgList();
		
		LogTool.FunctionReturn(className, "onCreateView");
		
		return v;
	}
	
	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		
		super.onResume();
		
		//Set ActionBar
		MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.pc_msssage));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);
		((MyGlobalVars)getActivity().getApplicationContext()).setGATrack("MessageCenter");
		LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onStop(){
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);

		// Dismissed here so the long-press and delete dialogs do not stay on screen after the
		// fragment stops.
		if(SelectServiceDialog != null && SelectServiceDialog.isShowing())
			SelectServiceDialog.dismiss();
		
		if(DeleteSenderDialog != null && DeleteSenderDialog.isShowing())
			DeleteSenderDialog.dismiss();
		
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
	}
	
	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		
		lv = (ListView) v.findViewById(R.id.msg_title_lv);
		no_notify_text = (TextView) v.findViewById(R.id.msg_title_text);
		
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
	
	private void setAdapter() {
		LogTool.FunctionInAndOut(className, "setAdapter", LogTool.InAndOut.In);
		
		adapter = new notifyMsgTitleAdapter(parentActivity, listViewData);
		lv.setAdapter(adapter);
		
		LogTool.FunctionInAndOut(className, "setAdapter", LogTool.InAndOut.Out);
	}
	
	private void setListener() {
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.In);
		
		//set listener for list item
		lv.setOnItemClickListener(itemNormalClickListener);
		lv.setOnItemLongClickListener(itemNormalLongClickListener);
				
		LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.In);
	}
	
	private void getMsgList() {
		LogTool.FunctionInAndOut(className, "getList", LogTool.InAndOut.In);
		
		//use cached data for fast access, then queue a sync
		oldTitleData = MyGlobalVars.mMain.getMCSenderList();
		// With cached data the list appears at once; otherwise the loading dialog stays up until a
		// job dismisses it.
		if(oldTitleData!=null && !oldTitleData.isEmpty()){
			updateData(oldTitleData);
		}
		else if(!pmca.isFinishing())
			loadingDialog.show();
		
		// A sync is queued in both cases, so the cached list is always followed by a refresh.
		addToSyncQueue(syncMsg);
		
		LogTool.FunctionInAndOut(className, "getList", LogTool.InAndOut.Out);
	}
	
	/**
	 * message_id is not used; the add job fetches the whole sender list again.
	 */
	public void addNewMCTitleItem(String message_id){
		LogTool.FunctionInAndOut(className, "addNewMCTitleItem", LogTool.InAndOut.In);
		
		addToSyncQueue(addMsg);
		
		LogTool.FunctionInAndOut(className, "addNewMCTitleItem", LogTool.InAndOut.Out);
	}
	
	private void saveMCSenderList(){
		LogTool.FunctionInAndOut(className, "saveMCSenderList", LogTool.InAndOut.In);
		
		// Saving runs on its own thread so the write never blocks the caller; each call starts a
		// new thread.
		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				MyGlobalVars.mMain.saveMCSenderList(MyGlobalVars.noifySenderListData);
			}
		});
		th.start();
		
		LogTool.FunctionInAndOut(className, "saveMCSenderList", LogTool.InAndOut.Out);
	}
	
	/**
	 * Used when a delete is waiting: shows the refreshed list unsorted with every check cleared,
	 * and saves the unread count and the list.
	 */
	private void syncMessageInBackground(){
		LogTool.FunctionInAndOut(className, "syncMessageInBackground", LogTool.InAndOut.In);
		
		// The copy is taken on the calling background thread, so the UI runnable works on a
		// snapshot, not on the shared list.
		final ArrayList<HashMap<String, String>> senderList = new ArrayList<HashMap<String, String>>(MyGlobalVars.noifySenderListData);
		parentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				listViewData.clear();
				listViewData.addAll(senderList);
				for(int i=0;i<listViewData.size();i++){
					listViewData.get(i).put("isCheck","0");
				}
				adapter.notifyDataSetChanged();
			}
		});
		// Runs on the calling thread, unlike the threaded save in updateData.
		MyGlobalVars.mMain.saveNotifyUnread(MyGlobalVars.notify_unread);
		saveMCSenderList();
		
		LogTool.FunctionInAndOut(className, "syncMessageInBackground", LogTool.InAndOut.Out);
	}

	/**
	 * Replaces listViewData with senderList sorted newest first. senderList must not be
	 * listViewData itself, because senderList is sorted in place on the calling thread. The
	 * list and its views are updated on the UI thread only while the fragment is attached.
	 */
	private void updateData(ArrayList<HashMap<String, String>> senderList){
		LogTool.FunctionInAndOut(className, "updateData", LogTool.InAndOut.In);
		
		// save unread count
		Thread th = new Thread(new Runnable(){
			@Override
			public void run() {
				MyGlobalVars.mMain.saveNotifyUnread(MyGlobalVars.notify_unread);
			}
		});
		th.start();
		
		// sort data
		final ArrayList<HashMap<String, String>> sortedList = sortListByTime(senderList);
		LogTool.Message(Log.DEBUG, "ysc", "listViewData="+sortedList);
		
		// update UI
		if(isAdded()){
			parentActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					listViewData.clear();
					listViewData.addAll(sortedList);
					// Replacing the list drops all checks, so an open action mode's counter goes
					// back to 0 and the delete menu group is hidden.
					if(mActionMode != null){
						pickNumber = 0;
						select_btn.setText(Integer.toString(pickNumber) + " " + parentActivity.getResources().getString(R.string.qr_menu_select));
						setMenuVisibility();
					}
					if (listViewData.size() > 0) {
						for(int i=0;i<listViewData.size();i++){
							listViewData.get(i).put("isCheck","0");
						}
						lv.setVisibility(View.VISIBLE);
						no_notify_text.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						lv.setVisibility(View.GONE);
						no_notify_text.setVisibility(View.VISIBLE);
					}
				}
			});
			
			if(loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
		
		LogTool.FunctionInAndOut(className, "updateData", LogTool.InAndOut.Out);
	}
	
	private void addToSyncQueue(int syncType){
		LogTool.FunctionInAndOut(className, "updateQueue", LogTool.InAndOut.In);
		
		// Appending under the lock keeps a running task's reads of the head and its removals
		// consistent with new jobs.
		synchronized(syncQueue){
			syncQueue.add(syncType);
		}
		if(!isSyncing){
			// From Honeycomb on, execute() runs tasks one at a time on a single shared background
			// thread, so the thread pool executor keeps this task from waiting behind other tasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				SyncLocalData sld = new SyncLocalData();
				sld.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else{
				SyncLocalData sld = new SyncLocalData();
				sld.execute();
			}
		}
		
		LogTool.FunctionInAndOut(className, "updateQueue", LogTool.InAndOut.Out);
	}
	
	//check for a delete action in the current sync queue
	private Boolean hasDelInQuene(){
		LogTool.FunctionInAndOut(className, "hasDelInQuene", LogTool.InAndOut.In);
		
		synchronized(syncQueue){
			for(int i=0; i<syncQueue.size(); i++){
				if(syncQueue.get(i) == delMsg){
					LogTool.FunctionReturn(className, "hasDelInQuene", 0);
					return true;
				}
			}
		}
		LogTool.FunctionReturn(className, "hasDelInQuene", 1);
		return false;
	}
	
	/**
	 * Runs on the task thread. Changed list with no delete pending: shows the sync dialog and
	 * applies the list after a delay. Changed or unchanged with a delete pending: copies the list
	 * unsorted. Unchanged with no delete pending: only closes the loading dialog.
	 */
	private void syncMsgFunc(){
		LogTool.FunctionInAndOut(className, "syncMsgFunc", LogTool.InAndOut.In);
		
		try {
			// retrieve the new list for comparison
			NotifyClass.getSenderListAndLatestMessage();
			NotifyClass.setBadge(parentActivity, MyGlobalVars.notify_unread);
			
			if(MyGlobalVars.notifyUtils.isMsgListChanged(oldTitleData, MyGlobalVars.noifySenderListData, "lastMessageId")){
				if(isAdded()){
					if(!hasDelInQuene()){
						parentActivity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(!syncDialog.isShowing() && !pmca.isFinishing())
									syncDialog.show();	
								//update the list after a one second delay
								new Handler().postDelayed(syncMessage, 1000);
							}
						});
					}
					else{
						parentActivity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(!loadingDialog.isShowing() && !pmca.isFinishing())
									loadingDialog.show();									
							}
						});
						// When a delete is pending, the data is copied without sorting. The
						// delete job that follows calls updateData itself.
						syncMessageInBackground();
					}
				}
			}
			else{
				// Nothing changed and no delete is waiting, so only the first-load dialog needs
				// closing.
				if(!hasDelInQuene()){
					parentActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(loadingDialog.isShowing())
								loadingDialog.dismiss();;
						}
					});
				}
				else{
					if(isAdded()){
						parentActivity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(!loadingDialog.isShowing() && !pmca.isFinishing())
									loadingDialog.show();				
							}
						});
						syncMessageInBackground();
					}
				}
			}
		} catch (Exception e) {
			// reset badge
			NotifyClass.setBadge(parentActivity, MyGlobalVars.notify_unread);
			
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
			
			if(isAdded() && !pmca.isFinishing()) {
				parentActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
					}
				});
			}
			e.printStackTrace();
			LogTool.FunctionException(className, "syncMsgFunc", e);
		}
		
		LogTool.FunctionInAndOut(className, "syncMsgFunc", LogTool.InAndOut.Out);
	}
	
	/**
	 * Runs on the UI thread after the delay set in syncMsgFunc, applying the refreshed list and
	 * saving it.
	 */
	private Runnable syncMessage = new Runnable() { 
		public void run() { 
			LogTool.FunctionInAndOut(className, "syncMessage", LogTool.InAndOut.In);
			
			// Update view
			listViewData.clear();
			listViewData.addAll(MyGlobalVars.noifySenderListData);
			// updateData clears and refills listViewData again in sorted order, and sorts the
			// shared global list in place.
			updateData(MyGlobalVars.noifySenderListData);
			
			if(syncDialog.isShowing())
				syncDialog.dismiss();
			
			saveMCSenderList();
			
			LogTool.FunctionInAndOut(className, "syncMessage", LogTool.InAndOut.Out);
		} 
    };
	
	/**
	 * Runs on the task thread for a queued delete, using the deleteList built when the user
	 * confirmed.
	 */
	private void delMsgFunc(){
		LogTool.FunctionInAndOut(className, "delMsgFunc", LogTool.InAndOut.In);
		
		try {
			// Show loading dialog
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!loadingDialog.isShowing() && !pmca.isFinishing())
						loadingDialog.show();
				}
			});
			
			// Delete messages
			NotifyClass.deleteAllMessage(deleteList);
			
			// Update messages on fragment
			NotifyClass.getSenderListAndLatestMessage();
			NotifyClass.setBadge(parentActivity, MyGlobalVars.notify_unread);
			updateData(MyGlobalVars.noifySenderListData);
			// Each deleted sender's stored messages are also removed through
			// MyGlobalVars.mMain.delMCMessageList.
			for(int i=0;i<deleteList.size();i++){
				LogTool.Message(Log.DEBUG, "ysc", "deleteList.get(i)="+deleteList.get(i));
				MyGlobalVars.mMain.delMCMessageList(deleteList.get(i));
			}
			saveMCSenderList();
			
			// Reset pick count and leave action mode
			parentActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					pickNumber = 0;
					isActionMode();
				}
			});
		} catch (Exception e) {				
			// reset data
			pickNumber = 0;
			for (int i = 0; i < listViewData.size(); i++) {
				listViewData.get(i).put("isCheck", "0");
			}
		
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
			
			if(isAdded() && !pmca.isFinishing()) {
				parentActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						select_btn.setText(Integer.toString(pickNumber) + " " + parentActivity.getResources().getString(R.string.qr_menu_select));
						adapter.notifyDataSetChanged();
						Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
					}
				});
			}
			e.printStackTrace();
			LogTool.FunctionException(className, "delMsgFunc", e);
		}
		
		LogTool.FunctionInAndOut(className, "delMsgFunc", LogTool.InAndOut.Out);
	}
	
	/**
	 * Handles a new incoming message by refetching the whole list; a failure only closes the
	 * loading dialog, with no message to the user.
	 */
	private void addMsgFunc(){
		LogTool.FunctionInAndOut(className, "addMsgFunc", LogTool.InAndOut.In);
		
		try{
			NotifyClass.getSenderListAndLatestMessage();
			updateData(MyGlobalVars.noifySenderListData);
			saveMCSenderList();
		}
		catch(Exception e){
			if(loadingDialog.isShowing())
				loadingDialog.dismiss();
			
			e.printStackTrace();
			LogTool.FunctionException(className, "addMsgFunc", e);
		}
		
		LogTool.FunctionInAndOut(className, "addMsgFunc", LogTool.InAndOut.Out);
	}
	
	/**
	 * Returns a new list holding the same maps, newest first; the argument itself ends up in the
	 * same order.
	 */
	private ArrayList<HashMap<String, String>> sortListByTime(ArrayList<HashMap<String, String>> listData) {
		LogTool.FunctionInAndOut(className, "sortListByTime", LogTool.InAndOut.In);
		
		ArrayList<HashMap<String, String>> tmpListData = new ArrayList<HashMap<String, String>>();
		tmpListData.addAll(sort(listData));
		
		LogTool.FunctionReturn(className, "sortListByTime");
		
		return tmpListData;
	}

	/**
	 * Sorts ascending by parsed "date", then reverses. Example: A parses to 5000 ms and B to 9000
	 * ms, so compare(A, B) is -1, ascending gives A, B, and after the reverse B, A comes first.
	 */
	private ArrayList<HashMap<String, String>> sort(ArrayList<HashMap<String, String>> listData) {
		LogTool.FunctionInAndOut(className, "sort", LogTool.InAndOut.In);
		
		Collections.sort(listData, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> lhs,
					HashMap<String, String> rhs) {
				long date1 = DateToMillisecond(lhs.get("date"));//"yyyy/MM/dd HH:mm:ss"
				long date2 = DateToMillisecond(rhs.get("date"));
				return date1 > date2 ? 1 : date1 == date2 ? 0 : -1;
			}
		});
		LogTool.Message(Log.DEBUG, "ysc", "sorted listdate ="+listData);
		Collections.reverse(listData);

		LogTool.FunctionReturn(className, "sortListByTime");
		return listData;
	}
	
	/**
	 * Parses "yyyy/MM/dd HH:mm:ss" in the device's default time zone. Non-lenient parsing rejects
	 * out-of-range fields such as month 13; a string that fails to parse gives 0, so that row
	 * sorts as oldest and ends up last.
	 */
	private long DateToMillisecond(String date) {
		LogTool.FunctionInAndOut(className, "DateToMillisecond", LogTool.InAndOut.In);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		formatter.setLenient(false);
		
		long millis = 0;
		try {
			Date parsedDate = formatter.parse(date);
			millis = parsedDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "DateToMillisecond", e);
		}
		
		LogTool.FunctionReturn(className, "DateToMillisecond");
		return millis;
	}
	
    //setting setOnItemLongClick for listview
    private AdapterView.OnItemLongClickListener itemNormalLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			LogTool.FunctionInAndOut(className, "itemNormalLongClickListener", LogTool.InAndOut.In);
			
			// The order of these labels fixes the switch cases below: index 0 reads, index 1
			// deletes.
			CharSequence item[] = new CharSequence[] {parentActivity.getResources().getString(R.string.mc_read), parentActivity.getResources().getString(R.string.mc_delete)};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
			builder.setTitle(listViewData.get(position).get("Sender_Name"));
			builder.setItems(item, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which) {
			            case 0: // Read
			            	// Read goes through performItemClick, so it takes the same path as a
			            	// normal tap and opens the detail fragment for this position.
			            	lv.performItemClick(lv.getAdapter().getView(position, null, null), position, lv.getAdapter().getItemId(position));
			                break;

			            case 1: // Delete
			            	// Set to 1 because startActionMode pre-checks the long-pressed row.
			            	pickNumber = 1; 
			            	setActionMenu(position);
			                break;

			            default:
			                break;
			        }
			    }
			});
			// Kept in a field so onStop can dismiss it.
			SelectServiceDialog = builder.create();
			if(!pmca.isFinishing())
				SelectServiceDialog.show();
			
			LogTool.FunctionReturn(className, "itemNormalLongClickListener");
			// Returning true consumes the long press, so no normal click follows it.
			return true;
		}
	};
	
    //setting setOnItemClick for listview
    private AdapterView.OnItemClickListener itemNormalClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			LogTool.FunctionInAndOut(className, "itemNormalClickListener", LogTool.InAndOut.In);
			
			// Replaces this fragment in message_center_frag with the detail view, passing the
			// sender's ID, name and unread count, plus "from" naming this fragment.
			Fragment frag = new PhoneMsgCenterDetailFrag();
			String tag = "PhoneMsgCenterDetailFrag";
			String senderName = listViewData.get(position).get("Sender_Name");
			
			// pass sender data to the detail fragment
			Bundle bundle = new Bundle();
			bundle.putString("from", "TitleFrag");
			bundle.putString("sender", listViewData.get(position).get("Sender_Cus_ID"));
			bundle.putString("senders_name", senderName);
			bundle.putString("unread", listViewData.get(position).get("unread"));
			frag.setArguments(bundle);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.message_center_frag, frag, tag);
			ft.commit();
			
			// send event to GA
			((MyGlobalVars) getActivity().getApplicationContext()).sendEventTracker("MainPage/MessageCenter/MessageList/Click");
			LogTool.FunctionInAndOut(className, "itemNormalClickListener", LogTool.InAndOut.Out);
		}
	};
	
	/**
	 * Works through syncQueue until it is empty. Only one instance runs at a time: addToSyncQueue
	 * starts one only while isSyncing is false, and onPostExecute starts the next.
	 */
	private class SyncLocalData extends AsyncTask<Void, Void, Boolean> {
		private final String className = SyncLocalData.class.getSimpleName();

		@Override
		protected void onPreExecute() {
			LogTool.FunctionInAndOut(className, "SyncLocalData><onPreExecute", LogTool.InAndOut.In);
			
			// isSyncing is set here and cleared in onPostExecute, both on the UI thread. Requests
			// made while it is true are only appended to syncQueue and are picked up by the
			// running loop or by the task that onPostExecute starts.
			isSyncing = true;
			
			super.onPreExecute();
			LogTool.FunctionInAndOut(className, "SyncLocalData><onPreExecute", LogTool.InAndOut.Out);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			LogTool.FunctionInAndOut(className, "doInBackground", LogTool.InAndOut.In);
			
			try{
				Boolean hasValue = true;
				while(hasValue){
					// The head entry stays in the queue until its job has finished, so
					// hasDelInQuene also sees the entry that is running. The queue is never empty
					// here, because a task is started only while the queue holds an entry.
					int curSyncType;
					synchronized(syncQueue){
						curSyncType = syncQueue.get(0);
					}
					// A code matching no case runs nothing but is still removed below.
					switch(curSyncType){
						case syncMsg:
							syncMsgFunc();
							break;
						case delMsg:
							delMsgFunc();
							break;
						case addMsg:
							addMsgFunc();
							break;
					}
					// Removal and the empty check share one lock, so a job appended before this
					// point is run by this loop.
					synchronized(syncQueue){
						syncQueue.remove(0);
						if(syncQueue.isEmpty())
							hasValue = false;
					}
				}
				
				LogTool.FunctionReturn(className, "doInBackground", 0);
				return true;
			}
			catch(Exception e){
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();
				
				e.printStackTrace();
				LogTool.FunctionException(className, "doInBackground", e);
				
				LogTool.FunctionReturn(className, "doInBackground", 1);
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.In);
			
			isSyncing = false;
			// A request queued after the loop found the queue empty is started here.
			if(result && !syncQueue.isEmpty()){
				SyncLocalData sld = new SyncLocalData();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					sld.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					sld.execute();
			}
			
			super.onPostExecute(result);
			LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.Out);
		}
	}
	
	/**
	 * Renders listViewData rows; it keeps the list reference it was given, which is the fragment's
	 * own listViewData.
	 */
	public class notifyMsgTitleAdapter extends BaseAdapter {
		private final String className = notifyMsgTitleAdapter.class.getSimpleName();
		
		private Context mContext;
		private ArrayList<HashMap<String, String>> listViewData;
		public ImageLoader imageLoader;
		
		/**
		 * NormalMode hides the checkboxes; startActionMode sets 1, which shows them.
		 */
		private int clickMode = NormalMode;
	
		public void setClickMode(int mode){
			LogTool.FunctionInAndOut(className, "setClickMode", LogTool.InAndOut.In);
			
			clickMode = mode;
			
			LogTool.FunctionInAndOut(className, "setClickMode", LogTool.InAndOut.Out);
		}
	
		public notifyMsgTitleAdapter(Context mContext,ArrayList<HashMap<String, String>> list) {
			LogTool.FunctionInAndOut(className, "notifyMsgTitleAdapter", LogTool.InAndOut.In);
			
			this.mContext = mContext;
			this.listViewData = list;
			// Takes the hosting activity's image loader, so icons are loaded by that shared
			// loader.
			imageLoader = ((PhoneMsgCenterActivity) getActivity()).imageaLoader;
			
			LogTool.FunctionInAndOut(className, "notifyMsgTitleAdapter", LogTool.InAndOut.Out);
		}
		
		@Override
		public int getCount() {
			LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
			LogTool.FunctionReturn(className, "getCount");
			return listViewData.size();
		}
	
		@Override
		public Object getItem(int position) {
			LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
			LogTool.FunctionReturn(className, "getItem");
			// Returns the position rather than the row map; getItemId does the same, and
			// performItemClick in the long-press dialog passes that id on.
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
			LogTool.FunctionReturn(className, "getItemId");
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);
			
			ViewHolder holder;
			// Views found once per inflated row are kept in a ViewHolder tag and reused when the
			// ListView recycles the row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.message_center_title_item, null);
	
				holder.sender_text = (TextView) convertView.findViewById(R.id.sender);
				holder.date_text = (TextView) convertView.findViewById(R.id.date);
				holder.content_text = (TextView) convertView.findViewById(R.id.last_msg);
				holder.sender_icon = (ImageView)convertView.findViewById(R.id.mc_sender_icon);
				holder.sender_icon_pb = (ProgressBar)convertView.findViewById(R.id.mc_icon_pb);
				holder.unread_text = (TextView)convertView.findViewById(R.id.mc_unread);
				holder.delete_cb = (CheckBox)convertView.findViewById(R.id.mc_title_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			LogTool.Message(Log.DEBUG, "ysc", "title msg="+listViewData.get(position));
			if (clickMode == NormalMode) {
				holder.delete_cb.setVisibility(View.GONE);
			} else{
				holder.delete_cb.setVisibility(View.VISIBLE);
				// The checkbox is not clickable, so a tap reaches the row and
				// itemActionClickListener flips "isCheck".
				holder.delete_cb.setClickable(false);
				// While not in NormalMode, every row must already carry "isCheck"; updateData,
				// startActionMode and onDestroyActionMode set it.
				if (listViewData.get(position).get("isCheck").equals("0")){
		    		holder.delete_cb.setChecked(false);
				}
		    	else{
		    		holder.delete_cb.setChecked(true);
		    	}
			}
			
			// setting title data
			holder.sender_text.setText(listViewData.get(position).get("Sender_Name"));

			String date = listViewData.get(position).get("date");
			// Keeps the first 10 characters of the converted date, which for a string in the
			// yyyy/MM/dd HH:mm:ss layout is the date without the time.
			holder.date_text.setText(MyGlobalVars.Api.setTimeZone(date).substring(0, 10));
			holder.content_text.setText(listViewData.get(position).get("lastShortMessages"));
			
			// load sender icon
			imageLoader.DisplayImage(listViewData.get(position).get("Sender_Icon"),holder.sender_icon,holder.sender_icon_pb);

			// "unread" must be a decimal integer or parseInt throws. Values 1 to 999 are shown as
			// they are; above 999 the badge caps at "999", so 1500 shows "999"; 0 or less hides
			// it.
			int unread_count = Integer.parseInt(listViewData.get(position).get("unread"));
			if(unread_count > 0 && unread_count <=999){
		    	holder.unread_text.setVisibility(View.VISIBLE);
		    	holder.unread_text.setText(listViewData.get(position).get("unread"));
		    }
		    else if(unread_count > 999){
		    	holder.unread_text.setVisibility(View.VISIBLE);
		    	holder.unread_text.setText("999");
		    }
		    else{
		    	holder.unread_text.setVisibility(View.GONE);
		    }	
			LogTool.Message(Log.DEBUG, "ysc", "unread="+unread_count);
			
			LogTool.FunctionReturn(className, "getView");
			return convertView;
		}

		public class ViewHolder {
			TextView sender_text;
			TextView date_text;
			TextView content_text;
			ImageView sender_icon;
			ProgressBar sender_icon_pb;
			TextView unread_text;
			CheckBox delete_cb;
		}
	}
	
	/**
	 * Active only in selection mode. Each tap flips the row between "0" and "1" and moves
	 * pickNumber with it; with two rows checked, tapping an unchecked third gives 3, and tapping a
	 * checked one gives 1.
	 */
	private AdapterView.OnItemClickListener itemActionClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogTool.FunctionInAndOut(className, "itemActionClickListener", LogTool.InAndOut.In);
			
    		if(listViewData.get(position).get("isCheck").equals("0")){
    			listViewData.get(position).put("isCheck", "1");
    			pickNumber++;
    			select_btn.setText(Integer.toString(pickNumber) + " " + parentActivity.getResources().getString(R.string.qr_menu_select));
        	} else{
        		listViewData.get(position).put("isCheck", "0");
    			pickNumber--;
    			select_btn.setText(Integer.toString(pickNumber) + " " + parentActivity.getResources().getString(R.string.qr_menu_select));
        	}
        	
        	for(int i= 0;i<listViewData.size();i++){
        		LogTool.Message(Log.DEBUG, "ysc", "isCheck="+listViewData.get(i).get("isCheck"));
        	}
        	// The delete menu group appears as soon as one row is checked and hides again at zero.
        	setMenuVisibility();
        	adapter.notifyDataSetChanged();
				
        	LogTool.FunctionInAndOut(className, "itemActionClickListener", LogTool.InAndOut.Out);
		}
	};
	
	//AlertDialog : delConfirmClick
	private DialogInterface.OnClickListener delConfirmClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LogTool.FunctionInAndOut(className, "delConfirmClick", LogTool.InAndOut.In);
			
			if(!pmca.isFinishing())
				loadingDialog.show();
			// deleteList is built here on the UI thread from the current checks, before the queued
			// delete job reads it on the task thread.
			updateDelList();// update delete list first
			addToSyncQueue(delMsg);
			
			LogTool.FunctionInAndOut(className, "delConfirmClick", LogTool.InAndOut.Out);
		}
	};
	
	@SuppressWarnings("deprecation")
	public void setActionMenu(int position){
		LogTool.FunctionInAndOut(className, "setActionMenu", LogTool.InAndOut.In);
		
		startActionMode(position);
		
		LogTool.FunctionInAndOut(className, "setActionMenu", LogTool.InAndOut.Out);
	}
	
	@SuppressWarnings("deprecation")
	public void setActionMenu(){
		LogTool.FunctionInAndOut(className, "setActionMenu", LogTool.InAndOut.In);
		
		startActionMode(-1);
		
		LogTool.FunctionInAndOut(className, "setActionMenu", LogTool.InAndOut.Out);
	}
	
	@SuppressWarnings("deprecation")
	private void startActionMode(int position){
		LogTool.FunctionInAndOut(className, "startActionMode", LogTool.InAndOut.In);

		// Does nothing while a mode is already open, so repeated requests neither stack modes nor
		// move the checks.
		if(mActionMode == null){
			// mMenu, which setMenuVisibility below needs, is set by the callback's
			// onCreateActionMode during this call.
			mActionMode = MyGlobalVars.mMain.startActionMode(mActionModeCallback);
			adapter.setClickMode(1);
			// pre-check the long-pressed item
			if(position>=0){
	        	listViewData.get(position).put("isCheck", "1");
			}
			
			ActionMenu actionMenu = new ActionMenu(parentActivity);
			
			// customizing actionmode view
	        View v = LayoutInflater.from(parentActivity).inflate(R.layout.actoion_mode_spinner, null);
	        mActionMode.setCustomView(v);
	        
	        // select_btn exists only once a mode has started, so code that sets its text runs only
	        // while mActionMode is non-null.
	        select_btn = (Button) v.findViewById(R.id.addBtn);
			select_btn.setText(Integer.toString(pickNumber) + " " + parentActivity.getResources().getString(R.string.qr_menu_select));
			actionMenu.addDropDownMenu(select_btn, R.menu.actionmode_menu);
			actionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		        @Override
		        public boolean onMenuItemClick(MenuItem item) {
		            switch (item.getItemId()) {
		                case R.id.menu_select_all:
		                	// Select all sets the count to the row count; with 4 rows the button
		                	// reads "4" plus the select label.
		                	pickNumber = listViewData.size();
		                	for (int i = 0; i < listViewData.size(); i++){
		                		listViewData.get(i).put("isCheck", "1");
		                	}
		                	setMenuVisibility();
		                	adapter.notifyDataSetChanged();
		                	select_btn.setText(Integer.toString(listViewData.size()) + " " + parentActivity.getResources().getString(R.string.qr_menu_select));
		                    break;
		                case R.id.menu_deselect_all:
		                	pickNumber = 0;
		                	for (int i = 0; i < listViewData.size(); i++){
		                		listViewData.get(i).put("isCheck", "0");
		                	}
		                	setMenuVisibility();
		                	adapter.notifyDataSetChanged();
		                	select_btn.setText("0 " + parentActivity.getResources().getString(R.string.qr_menu_select));
		                    break;
		                default:
		                  break;
		            }
		          return false;
		        }
		    });
	        
	        // init
	        lv.setOnItemClickListener(itemActionClickListener);
	        lv.setOnItemLongClickListener(null);
			setMenuVisibility();
			adapter.notifyDataSetChanged();
			
			LogTool.FunctionInAndOut(className, "startActionMode", LogTool.InAndOut.Out);
		}
	}
	
	//ActionMode Callback
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			LogTool.FunctionInAndOut(className, "mActionModeCallback onCreateActionMode", LogTool.InAndOut.In);
			
			//inflate menu layout
		    mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
		    
		    //assign Menu
		    mMenu = menu;
		    
		    //set dialog
		    initDialog();
		    
		    LogTool.FunctionInAndOut(className, "mActionModeCallback onCreateActionMode", LogTool.InAndOut.Out);
			return true;
		}
				
		//AlertDialog : delete
		private void initDialog(){
			LogTool.FunctionInAndOut(className, "mActionModeCallback initDialog", LogTool.InAndOut.In);
			
			// Built once per action mode; its positive button runs delConfirmClick, and cancel
			// just closes it.
			DeleteSenderDialog = new AlertDialog.Builder(parentActivity)
		    .setTitle(parentActivity.getResources().getString(R.string.mc_confirm_delete))
		    .setNegativeButton(parentActivity.getResources().getString(R.string.cancel),null)
		    .setPositiveButton(parentActivity.getResources().getString(R.string.check),delConfirmClick)
		    .create();
			
			LogTool.FunctionInAndOut(className, "mActionModeCallback initDialog", LogTool.InAndOut.Out);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			LogTool.FunctionInAndOut(className, "mActionModeCallback onPrepareActionMode", LogTool.InAndOut.In);
			
			LogTool.FunctionReturn(className, "mActionModeCallback onPrepareActionMode");
			// Returning false tells the framework that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			LogTool.FunctionInAndOut(className, "mActionModeCallback onActionItemClicked", LogTool.InAndOut.In);
			
			switch (item.getItemId()) {
                case R.id.item_delete:
                    //ask for confirmation before delete
                	if(pickNumber > 0){
                		DeleteSenderDialog.show();
                	}
	                break;
	            default:
	               break;
            }
            LogTool.FunctionReturn(className, "mActionModeCallback onPrepareActionMode");
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			LogTool.FunctionInAndOut(className, "mActionModeCallback onDestroyActionMode", LogTool.InAndOut.In);
			
			//init action mode parameters
	        mActionMode = null;
	        pickNumber = 0;
	        adapter.setClickMode(NormalMode);
	        
	        //reset listview OnItemClick Listener
	        lv.setOnItemClickListener(itemNormalClickListener);
			lv.setOnItemLongClickListener(itemNormalLongClickListener);
			// clear all checks
			for (int i = 0; i < listViewData.size(); i++) {
				listViewData.get(i).put("isCheck", "0");
			}
	        adapter.notifyDataSetChanged();
			
			LogTool.FunctionInAndOut(className, "mActionModeCallback onDestroyActionMode", LogTool.InAndOut.Out);
		}
	};
	
	/**
	 * Finishes an open selection mode and returns true, or returns false when no mode is open.
	 */
	public Boolean isActionMode(){
		LogTool.FunctionInAndOut(className, "isActionMode", LogTool.InAndOut.In);
		
		if(mActionMode != null){
			pickNumber = 0;
			mActionMode.finish();
			
			LogTool.FunctionReturn(className, "isActionMode", 0);
			return true;
		}
		else{
			LogTool.FunctionReturn(className, "isActionMode", 1);
			return false;
		}
	}
	
	private void setMenuVisibility(){
		LogTool.FunctionInAndOut(className, "setMenuVisibility", LogTool.InAndOut.In);
		
		// A negative count leaves the group as it is.
		if(pickNumber == 0)
		    mMenu.setGroupVisible(R.id.contextual_menu_group, false);
		else if(pickNumber > 0)
			mMenu.setGroupVisible(R.id.contextual_menu_group, true);
		
		LogTool.FunctionInAndOut(className, "setMenuVisibility", LogTool.InAndOut.Out);
	}
		
	/**
	 * update the list of sender for delete process
	 */
	private void updateDelList(){
		LogTool.FunctionInAndOut(className, "updateDelList", LogTool.InAndOut.In);
		
		// Starts empty each time, then adds the Sender_Cus_ID of every row whose "isCheck" is "1",
		// in list order.
		deleteList.clear();
		for(int i = 0;i<listViewData.size();i++){
			if(listViewData.get(i).get("isCheck").equals("1")){
				deleteList.add(listViewData.get(i).get("Sender_Cus_ID"));
			}
		}
		
		LogTool.FunctionInAndOut(className, "updateDelList", LogTool.InAndOut.Out);
	}
}
