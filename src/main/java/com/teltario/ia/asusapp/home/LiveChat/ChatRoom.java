/*
 * Runs a live-chat screen whose conversation is a list of string maps in listData, drawn by
 * ChatAdapter and changed in place as the host activity reports message acknowledgements, uploads
 * and downloads, with entries found by the keys messageId, tag, FileId or file_id. onAttach has to
 * run before onCreateView: it resolves the host and parent activities and the lobby, and casts the
 * host into the required send listener and the optional file listeners. onCreateView builds the
 * views and seeds the list with stored history (when logged in), a system opening line and an
 * opening message. One Handler runs the inactivity timers: idle_5min, page_out_4min and last_1min,
 * which asks the host to disconnect. onDestroy cancels the timers and, when logged in, saves the
 * conversation through LiveChatHistory.
 */
package com.teltario.ia.asusapp.home.LiveChat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LiveChatHistory;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class ChatRoom extends Fragment{
	//activity
	private TabGroupActivity parentActivity;
	private LiveChatActivity LCA;
	private Pad_Lobby pad_Lobby;
	//ListView
	private ListView clv;
	private ChatAdapter adapter;
	/**
	 * Same list instance the adapter reads, so every change here must be followed by
	 * adapter.notifyDataSetChanged(). Key "identity" is "0" for lines sent from this screen, "1"
	 * for agent messages and offered files, "2" for system lines. Key "type" is "0" for text and
	 * "1" for file entries and the history separator.
	 */
	private ArrayList<HashMap<String,String>> listData = new ArrayList<HashMap<String,String>>();
	/**
	 * Required: onAttach throws if the host does not implement it. The two file listeners below
	 * stay null when the host does not implement them.
	 */
	protected OnSendMessageRequestedListener mListener = null;
	protected OnSendFileRequestedListener mSendFileListener = null;
	protected OnGetFileRequestedListener mGetFileListener = null;
	/**
	 * warning_bar is shown by idle_5min and hidden when the user types or taps keep-using.
	 * control_panel is made visible in onResume.
	 */
	private RelativeLayout warning_bar, control_panel;
	//LiveChatHistory
 	private LiveChatHistory LCH;
	//EditView
	private EditText message;
	//variable
	private AlertDialog afDialog, alertFourMin ;
	private String agentId, agentName;
	/**
	 * All three timer Runnables are posted to this one Handler, so removeCallbacks on it cancels
	 * whichever is pending.
	 */
	private Handler mHandler = new Handler();
	//check time state 
	private boolean firstStop = false, isAddingFile = false;
	private final String className = ChatRoom.class.getSimpleName();
	public interface OnSendMessageRequestedListener {
		/**
		 * Returns an id that is stored as "messageId" on the new entry and later passed to
		 * MessageSent to mark that entry sent.
		 */
		public String SendMessage(String msg);
	}
	
	public interface OnSendFileRequestedListener {
		/**
		 * chooseFile and camera are called for items 0 and 1 of the add-file dialog.
		 */
		public void chooseFile();
		public void camera();
	}
	

	public interface OnAddContentListener {
		public void addContent(String msg);
	}
	
	public interface OnGetFileRequestedListener {
		public String GetFile();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);  
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In); 
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In); 
		View v = inflater.inflate(R.layout.livechat, container, false);
		LCH = new LiveChatHistory(parentActivity, MyGlobalVars.loginData.get("Cus_id"));
		agentName = getArguments().getString("AgentName");
		agentId = getArguments().getString("AgentId");
	   	
		// Must come before the adapter is attached and before opening(), because clv and the
		// dialogs are created here.
		findView(v);
	    if (MyGlobalVars.checkLogin) {
	    	LCH = new LiveChatHistory(parentActivity, MyGlobalVars.loginData.get("Cus_id"));
	    }    
	    adapter = new ChatAdapter(parentActivity, listData, LCA);
		clv.setAdapter(adapter);
		opening();
		// The flag stores "opening"="1" on this entry only, which is how the adapter can tell the
		// greeting apart from later agent messages.
		MessageReceive(parentActivity.getResources().getString(R.string.opening), true);
		LogTool.FunctionReturn(className, "onCreate"); 
		return v;    
	}
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In); 
		// Looks up the lobby activity by its class-name string. onPause reads its client field.
		pad_Lobby = (Pad_Lobby)MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity(Pad_Lobby.class.toString());
		LCA = (LiveChatActivity)activity;
		// The host's parent activity supplies resources, dialogs, toasts and the input method
		// service throughout this class.
		parentActivity = (TabGroupActivity)activity.getParent();
		try {
	        mListener = (OnSendMessageRequestedListener)activity;	
        } catch (ClassCastException e) {
        	// Rethrown with a message naming the host, so a host without the listener fails on
        	// attach instead of on the first send.
        	throw new ClassCastException(activity + " must implemenet MessageFragment.OnSendMessageRequestedListener");
        }
		try {
	        mSendFileListener = (OnSendFileRequestedListener)activity;	
    } catch (ClassCastException e) {
            // optional listener
    }
		try {
	        mGetFileListener = (OnGetFileRequestedListener)activity;	
    } catch (ClassCastException e) {
            // optional listener
    }
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In); 
		
		// Cancels every timer so none of them runs after the fragment is gone.
		mHandler.removeCallbacks(idle_5min);
		mHandler.removeCallbacks(last_1min);
		mHandler.removeCallbacks(page_out_4min);
		alertFourMin.dismiss();
		
		if(MyGlobalVars.checkLogin == true) {
			// Create a new instance rather than a reference
	        ArrayList<HashMap<String, String>> history = new ArrayList<HashMap<String, String>>(listData);	        
	        for(int i=0; i<history.size(); i++){
	        	
	        	if(history.get(i).containsKey("progress")){
	        		// A file entry whose progress is below 100 is saved as status "2". For
	        		// example, progress "40" becomes status "2", while "100" keeps its status.
	        		if(Integer.valueOf(history.get(i).get("progress")) < 100){
	        			history.get(i).put("status","2");
	        		}
	        	} 
	        }
	        
	        HashMap<String, String> _params = new HashMap<String, String>();
	        _params.put("identity", "2");
	        // The closing system line is the GMT+8 date header followed by the phone_home_history
	        // text.
	        _params.put("message", getDataforSys()+"\n"+parentActivity.getResources().getString(R.string.phone_home_history));
	        _params.put("type", "0");	  
	        
	        history.add(_params);
	        
	        if (LCH != null) {
	        	if(LCH.updateJSONArray(history) == true) {
	        	} else {
	        	}
	        }
		}
        if(adapter != null)
        	adapter.clearCache();
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out); 
	}
	
	/**
	 * When logged in with stored history, it appends that history, then a system separator of type
	 * "1" with an empty message, then the opening system line, and scrolls to the end.
	 */
	private void opening() {
		LogTool.FunctionInAndOut(className, "opening", LogTool.InAndOut.In);
		if(MyGlobalVars.checkLogin == true) {
			if(LCH.getHistory().size() > 0) {
				listData.addAll(LCH.getHistory());
  				HashMap<String, String> _params = new HashMap<String, String>();
		  		_params.put("identity", "2");
		  		_params.put("message", "");
		  		_params.put("type", "1");
		  		
		  		listData.add(_params);
			}
		}
		
   		// Built as "<date header>\n<agentId> <lc_agent> <agentName> <lc_begin_chat>". refresh_his
   		// builds the same text.
   		String sys_open=getDataforSys()+"\n"+agentId+ " " +parentActivity.getResources().getString(R.string.lc_agent)+ " "+agentName+" "+parentActivity.getResources().getString(R.string.lc_begin_chat);
   		HashMap<String, String> _params = new HashMap<String, String>();
 		_params.put("identity", "2");
 		_params.put("message", sys_open);
 		_params.put("type", "0");	 
 		//计算文字行数
 		if(getTextViewLineCount(parentActivity, sys_open)>1){
 			_params.put("isSingleLine", "0");
 		}else{
 			_params.put("isSingleLine", "1");
 		}
 		listData.add(_params);
  		adapter.notifyDataSetChanged();
  		clv.setSelection(listData.size() - 1);
  		LogTool.FunctionInAndOut(className, "opening", LogTool.InAndOut.Out);
	}
	
	/**
	 * Returns "MM/dd" followed by the weekday name and "  GMT+8:00". Both the weekday and the
	 * MM/dd part are read in GMT+8.
	 */
	private String getDataforSys(){
		LogTool.FunctionInAndOut(className, "getDataforSys", LogTool.InAndOut.In); 
	    Calendar c = Calendar.getInstance();
	    // The Calendar is also set to GMT+8 so the weekday matches the MM/dd part. For example,
	    // Monday 20:00 UTC is Tuesday 04:00 in GMT+8, so both parts show Tuesday.
	    c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));	//UTC+8:00
	    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
	    sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
	    String currentDateandTime = sdf.format(new Date());
	    // Get the day of the week
	    String day = null;
	    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The day text follows MM/dd
	    // directly, with no space.
	    switch(c.get(Calendar.DAY_OF_WEEK)){
	    case 1:
	    	day=parentActivity.getResources().getString(R.string.lc_sunday);
	    	break;
	    case 2:
	    	day=parentActivity.getResources().getString(R.string.lc_monday);
	    	break;
	    case 3:
	    	day=parentActivity.getResources().getString(R.string.lc_tuesday);
	    	break;
	    case 4:
	    	day=parentActivity.getResources().getString(R.string.lc_wednesday);
	    	break;
	    case 5:
	    	day=parentActivity.getResources().getString(R.string.lc_thursday);
	    	break;
	    case 6:
	    	day=parentActivity.getResources().getString(R.string.lc_friday);
	    	break;
	    case 7:
	    	day=parentActivity.getResources().getString(R.string.lc_saturday);
	    	break;
	    }
	    LogTool.FunctionReturn(className, "getDataforSys"); 
	    return currentDateandTime+day+"  GMT+8:00"; 
	}
	
	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findVifew", LogTool.InAndOut.In);
		ImageButton addFile = (ImageButton)v.findViewById(R.id.addfile);
		control_panel = (RelativeLayout)v.findViewById(R.id.live_chat_botbar);
		// The order of this list sets the dialog indexes: 0 picks an image, 1 opens the camera.
		ArrayList<String> addFileList = new ArrayList<String>();
		addFileList.add(parentActivity.getResources().getString(R.string.chooseimage_title));
		addFileList.add(parentActivity.getResources().getString(R.string.registCamera));
		AlertDialog.Builder addFileDialog = new AlertDialog.Builder(parentActivity);
		DialogInterface.OnClickListener setAddFile = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogTool.Message(Log.DEBUG, "ysc", "which="+which);
				switch(which){
				case 0:
					mSendFileListener.chooseFile();
					break;
				case 1:
					mSendFileListener.camera();
					break;
				}		
			}
		};
		addFileDialog.setItems(addFileList.toArray(new CharSequence[addFileList.size()]), setAddFile);
		afDialog = addFileDialog.create();
		// Cleared when the dialog is cancelled, or in onResume after an item was picked, so
		// onPause timers apply again afterwards.
		afDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isAddingFile = false;
                LogTool.printLog("Tony",
						"<ChatRoom><addFileDialog.setOnCancelListener><isAddingFile>" + isAddingFile);
            }
        });
		
		clv = (ListView)v.findViewById(R.id.chatlistview);
		// ALWAYS_SCROLL moves the list to the bottom whenever the adapter reports a change.
		clv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		message = (EditText)v.findViewById(R.id.message);
		message.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)clv.setSelection(listData.size() - 1);
			}
		});
		addFile.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				afDialog.show();
				// Set so the onPause caused by the picker or camera skips the toast and the
				// page-out timer. onResume resets it.
				isAddingFile = true;
				LogTool.printLog("Tony",
						"<ChatRoom><addFile.setOnClickListener><isAddingFile>" + isAddingFile);
			}
		});
		
		ImageButton send = (ImageButton)v.findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty field sends nothing. Otherwise the idle timer restarts at 5000*60 =
				// 300000 ms, five minutes.
				if(message.getText().length() > 0){	
					mHandler.removeCallbacks(idle_5min);
					mHandler.postDelayed(idle_5min, 5000*60);
					HashMap<String, String> _params = new HashMap<String, String>();
					// The message is sent first so its id can be stored. The entry keeps status
					// "0" until MessageSent sets "1".
					String messageid = mListener.SendMessage(message.getText().toString());
					_params.put("messageId", messageid);
					_params.put("identity", "0");
					_params.put("message", message.getText().toString());
					_params.put("time", getTime());
					_params.put("status", "0");
					_params.put("type", "0");
					//计算文字行数
					 if(getTextViewLineCount(parentActivity, message.getText())>1){
				 			_params.put("isSingleLine", "0");
				 	}else{
				 			_params.put("isSingleLine","1");
				 	}
			 		
					listData.add(_params);
					adapter.notifyDataSetChanged();
					clv.setSelection(listData.size() - 1);
					// Clearing the field also fires afterTextChanged, which restarts the idle
					// timer again.
					message.setText("");
				}
            }
		});
		
		message.addTextChangedListener (new TextWatcher (){
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit cancels a pending last_1min disconnect, hides the warning and restarts
				// the five-minute idle timer.
				mHandler.removeCallbacks(last_1min);
				warning_bar.setVisibility(View.GONE);
				mHandler.removeCallbacks(idle_5min);
				mHandler.postDelayed(idle_5min, 5000*60);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		Button keep_connecting = (Button)v.findViewById(R.id.btn_keep_using);
		keep_connecting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Keep-using cancels the pending disconnect and schedules a new idle_5min, so the
				// warning can return five minutes later.
				mHandler.removeCallbacks(last_1min);
				warning_bar.setVisibility(View.GONE);
				mHandler.postDelayed(idle_5min, 5000*60);
			}
		});
		// Looked up after the listeners that use it. They only read it when they run later, after
		// findView has finished.
		warning_bar = (RelativeLayout) v.findViewById(R.id.warning_bar);
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
		
		// prepare alert dialog when process 4 min
		AlertDialog.Builder alertFourMin_bulider = new AlertDialog.Builder(parentActivity);
		alertFourMin_bulider.setMessage(R.string.alert_lc_expand_service)
		.setNegativeButton(R.string.alert_lc_expand_5, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mHandler.removeCallbacks(last_1min);
				// The expand button cancels the pending disconnect and starts another four-minute
				// page-out, 4000*60 = 240000 ms. The positive button has no listener and only
				// closes the dialog.
				mHandler.postDelayed(page_out_4min, 4000*60);
			}
		})
		.setPositiveButton(R.string.check, null);
		alertFourMin =  alertFourMin_bulider.create();
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
	// Measures how many lines the text takes in a chat bubble
    public int getTextViewLineCount(Context context, CharSequence text) {
    	  // Builds a detached TextView with the bubble's padding, text size and maximum width to
    	  // count wrapped lines. Padding and width both scale by dpi/160.0: at 240 dpi the padding
    	  // is 1.5*35 = 52 px and the width 1.5*580
    	  // = 870 px.
    	  TextView textView = new TextView(context);
    	  textView.setPadding((int)(MyGlobalVars.dpi/160.0*35),0,0,0);
    	  textView.setText(text, TextView.BufferType.SPANNABLE);
    	  textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    	  int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)(MyGlobalVars.dpi/160.0*580), View.MeasureSpec.AT_MOST);
    	  // With an UNSPECIFIED height the view grows to fit, so getLineCount after measure gives
    	  // the wrapped line count at that width.
    	  int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    	  textView.measure(widthMeasureSpec, heightMeasureSpec);
    	  return textView.getLineCount();
    	}
    
    /**
     * Every entry whose messageId equals the acknowledged id is set to status "1". The adapter is
     * notified for each match.
     */
    protected void MessageSent(String messageid) {
    	LogTool.FunctionInAndOut(className, "MessageSent", LogTool.InAndOut.In);
		for(int i=0; i<listData.size(); i++){
			if(listData.get(i).containsKey("messageId")){
				if(listData.get(i).get("messageId").equals(messageid)){
					listData.get(i).put("status","1");
					adapter.notifyDataSetChanged();
				}
			} 
		}
		LogTool.FunctionInAndOut(className, "MessageSent", LogTool.InAndOut.Out);
    }
    
    /**
     * Agent messages carry the agent name and an HH:mm time.
     */
    protected void MessageReceive(String message, boolean opening){   
    	LogTool.FunctionInAndOut(className, "MessageReceive", LogTool.InAndOut.In);
    	HashMap<String, String> _params = new HashMap<String, String>();
    	_params.put("identity", "1");
		_params.put("message", message);
		_params.put("type", "0");		
		_params.put("time", getTime());	
		_params.put("agent_name", agentName);
		//计算文字行数
		 if(getTextViewLineCount(parentActivity, message)>1){
			_params.put("isSingleLine", "0");
		}else{
			_params.put("isSingleLine", "1");
		}
		if (opening)
			_params.put("opening", "1");

		listData.add(_params);
		adapter.notifyDataSetChanged();
		clv.setSelection(listData.size() - 1);
		LogTool.FunctionInAndOut(className, "MessageReceive", LogTool.InAndOut.Out);
    }
    
    protected String getAgentName(){
    	LogTool.FunctionInAndOut(className, "getAgentName", LogTool.InAndOut.In);
    	LogTool.FunctionReturn(className, "getAgentName");
    	return agentName;
    }
    
    /**
     * Adds an outgoing file entry with status "0" and progress "0". "message" holds the local
     * path, and "tag" is a second-resolution timestamp that cancelloadFile, TransTagToPath and
     * setFileId use to find this entry.
     */
    protected void loadFile(String imagePath){
    	LogTool.FunctionInAndOut(className, "loadFile", LogTool.InAndOut.In);
    	HashMap<String, String> _params = new HashMap<String, String>();
		_params.put("identity", "0");
		_params.put("message", imagePath); 
		_params.put("progress", "0");
		_params.put("time", getTime());
		_params.put("status", "0");
		_params.put("type", "1");
		
    	SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
        String currentDateandTime = sdf.format(new Date());
		_params.put("tag", currentDateandTime);		
		
		listData.add(_params);
		adapter.notifyDataSetChanged();
		clv.setSelection(listData.size() - 1);
		LogTool.FunctionInAndOut(className, "loadFile", LogTool.InAndOut.Out);
    }
    
    /**
     * Sets status "2" on each entry whose tag matches.
     */
    protected void cancelloadFile(String tag){
    	LogTool.FunctionInAndOut(className, "cancelloadFile", LogTool.InAndOut.In);
    	for(int i=0; i<listData.size(); i++){
			if(listData.get(i).containsKey("tag")){
				if(listData.get(i).get("tag").equals(tag)){
					listData.get(i).put("status","2");
					adapter.notifyDataSetChanged();
				}
			} 
		}
    	LogTool.FunctionInAndOut(className, "cancelloadFile", LogTool.InAndOut.Out);
    }
    
    /**
     * Matches uploads by FileId (set by setFileId) and downloads by file_id (set by
     * downloadFileNotice). The progress is stored as a decimal string, which onDestroy compares
     * with 100.
     */
    protected void FileTransferProgress(String FileId, int progress){
    	LogTool.FunctionInAndOut(className, "FileTransferProgress", LogTool.InAndOut.In);
    	for(int i=0; i<listData.size(); i++){
			if(listData.get(i).containsKey("FileId")){
				if(listData.get(i).get("FileId").equals(FileId)){
					listData.get(i).put("progress", Integer.toString(progress));
					adapter.notifyDataSetChanged();
				}
			}
			if(listData.get(i).containsKey("file_id")){
				if(listData.get(i).get("file_id").equals(FileId)){
					listData.get(i).put("progress", Integer.toString(progress));
					adapter.notifyDataSetChanged();
				}
			} 
		}
    	LogTool.FunctionInAndOut(className, "FileTransferProgress", LogTool.InAndOut.Out);
    }
    
    /**
     * Returns the stored path of the first entry with this tag, or null if none matches.
     */
    protected String TransTagToPath(String tag){
    	LogTool.FunctionInAndOut(className, "TransTagToPath", LogTool.InAndOut.In);
    	for(int i=0; i<listData.size(); i++){
			if(listData.get(i).containsKey("tag")){
				if(listData.get(i).get("tag").equals(tag)){
					LogTool.printLog("myasus", "<ChatRoom><TransTagToPath");
					return listData.get(i).get("message");
				}
			} 
		}
    	LogTool.FunctionReturn(className, "TransTagToPath><Return null>");
    	return null;
    }
    
    /**
     * Links an upload entry to its server id and sets status "3", so later progress and completion
     * calls can find it by FileId.
     */
    protected void setFileId(String tag, String fileId){
    	LogTool.FunctionInAndOut(className, "setFileId", LogTool.InAndOut.In);
    	for(int i=0; i<listData.size(); i++){
			if(listData.get(i).containsKey("tag")){
				if(listData.get(i).get("tag").equals(tag)){
					listData.get(i).put("status", "3");
					listData.get(i).put("FileId", fileId);
					adapter.notifyDataSetChanged();
				}
			} 
		}
    	LogTool.FunctionInAndOut(className, "setFileId", LogTool.InAndOut.Out);
    }
    
    /**
     * Sets status "1" and replaces the entry's time with the completion time, for both uploads and
     * downloads.
     */
    protected void FileTransferCompleted(String fileId){
    	LogTool.FunctionInAndOut(className, "FileTransferCompleted", LogTool.InAndOut.In);
    	for(int i=0; i<listData.size(); i++){
			if(listData.get(i).containsKey("FileId")){
				if(listData.get(i).get("FileId").equals(fileId)){
					listData.get(i).put("status", "1");
					listData.get(i).put("time", getTime());
					adapter.notifyDataSetChanged();
				}
			}
			if(listData.get(i).containsKey("file_id")){
				if(listData.get(i).get("file_id").equals(fileId)){
					listData.get(i).put("status", "1");
					listData.get(i).put("time", getTime());
					adapter.notifyDataSetChanged();
				}
			} 
		}
    	LogTool.FunctionInAndOut(className, "FileTransferCompleted", LogTool.InAndOut.Out);
    }
    
    /**
     * Adds an agent-offered file with status "0" and no message. DownloadFile later fills in the
     * path.
     */
    protected void downloadFileNotice(String fileid, String filename){
    	LogTool.FunctionInAndOut(className, "downloadFileNotice", LogTool.InAndOut.In);
    	HashMap<String, String> _params = new HashMap<String, String>();
		_params.put("identity", "1");
		_params.put("status", "0");		
		_params.put("type", "1");
		_params.put("file_name", filename);
		_params.put("file_id", fileid);
		_params.put("agent_name", agentName);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
        String currentDateandTime = sdf.format(new Date());
		_params.put("tag", currentDateandTime);

		listData.add(_params);
		adapter.notifyDataSetChanged();
		clv.setSelection(listData.size() - 1);
		LogTool.FunctionInAndOut(className, "downloadFileNotice", LogTool.InAndOut.Out);
    }
    
    /**
     * Sets status "2" on each entry with this file_id.
     */
    protected void rejectDownloadFile(String file_id){
    	LogTool.FunctionInAndOut(className, "rejectDownloadFile", LogTool.InAndOut.In);
    	for(int i=0; i<listData.size(); i++){
			if(listData.get(i).containsKey("file_id")){
				if(listData.get(i).get("file_id").equals(file_id)){
					listData.get(i).put("status","2");
					adapter.notifyDataSetChanged();
				}
			} 
		}
    	LogTool.FunctionInAndOut(className, "rejectDownloadFile", LogTool.InAndOut.Out);
    }
    
    /**
     * Marks the download as in progress (status "3", progress "0") and stores the save path in
     * "message".
     */
    protected void DownloadFile(String file_id, String path){
    	LogTool.FunctionInAndOut(className, "DownloadFile", LogTool.InAndOut.In);
    	for(int i=0; i<listData.size(); i++){
			if(listData.get(i).containsKey("file_id")){
				if(listData.get(i).get("file_id").equals(file_id)){
					listData.get(i).put("status", "3");
					listData.get(i).put("progress", Integer.toString(0));
					listData.get(i).put("message", path);
					adapter.notifyDataSetChanged();
				}
			} 
		}
    	LogTool.FunctionInAndOut(className, "DownloadFile", LogTool.InAndOut.Out);
    }
    
    /**
     * Empties listData and adds only the opening system line. Unlike opening(), it sets no
     * isSingleLine key and loads no history.
     */
    public void refresh_his(){    	
    	LogTool.FunctionInAndOut(className, "refresh_his", LogTool.InAndOut.In);
    	listData.removeAll(listData);
    	
		String sys_open=getDataforSys()+"\n"+agentId+ " " +parentActivity.getResources().getString(R.string.lc_agent)+ " "+agentName+" "+parentActivity.getResources().getString(R.string.lc_begin_chat);
   		HashMap<String, String> _params = new HashMap<String, String>();
 		_params.put("identity", "2");
 		_params.put("message", sys_open);
 		_params.put("type", "0");	 
 		listData.add(_params);
  		adapter.notifyDataSetChanged();
  		clv.setSelection(listData.size() - 1);
		LogTool.FunctionInAndOut(className, "refresh_his", LogTool.InAndOut.Out);
    }
    
    public void addContent(String msg) {}
    
    @Override
    public void onResume() {
    	super.onResume();	
    	// Puts the main activity's action bar into chat mode: buttons hidden, the leave item
    	// enabled, the chat title shown and the drawer indicator turned off.
    	MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_leave]=1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_livechat));
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
    	MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
    	control_panel.setVisibility(View.VISIBLE);
    	// Cleared here because returning from the picker or camera ends the add-file flow, so
    	// later pauses start the page-out timer again.
    	isAddingFile = false;
    	
    	// show the pending dialog if the chat was disconnected or the agent left
    	if(LCA.left_status ==1){
			LCA.disconnedDialog();
		}else if(LCA.left_status ==2){
			LCA.agentleftDialog();
		}
    	
    	// check response for 5 mins
    	mHandler.removeCallbacks(idle_5min);
    	// Restarts the idle timer and cancels any page-out or disconnect scheduled while paused.
    	mHandler.postDelayed(idle_5min, 5000*60);
    	mHandler.removeCallbacks(last_1min);
    	mHandler.removeCallbacks(page_out_4min);
    	
    	LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

	
	 @Override
	 public void onPause() {
	    super.onPause();
	    LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
	    
	    InputMethodManager imm = (InputMethodManager)parentActivity.getSystemService(
			    Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the screen goes away.
		imm.hideSoftInputFromWindow(message.getWindowToken(),0);
	    	
	    	// The warning toast appears only on the first ordinary pause, and only while the
	    	// lobby's client is non-null.
	    	if(pad_Lobby.client != null && firstStop == false && isAddingFile == false) {
	    		Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.toast_lc_5min_warning), Toast.LENGTH_LONG).show();
	    		firstStop = true;
	    	}
    	
	    	if(!isAddingFile) {
		    	// Leaving the screen swaps the idle timer for the page-out chain. Paused at 0, the
		    	// dialog shows at 4 minutes and the disconnect at 5, unless expand is pressed or
		    	// onResume runs first.
		    	mHandler.postDelayed(page_out_4min, 4000*60);
				mHandler.removeCallbacks(idle_5min);
	    	}
	    	
	    	LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
	  }

	  @Override
	  public void onStop() {
	    	super.onStop(); 
	    	LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
	    	
	    	// Closes any open dialog when the fragment stops.
	    	if(afDialog != null && afDialog.isShowing()) {
	    		afDialog.dismiss();
	    	}
	    	
	    	if(alertFourMin != null && alertFourMin.isShowing()) {
	    		alertFourMin.dismiss();
	    	}
			LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
	  }
	  
	    private Runnable page_out_4min = new Runnable(){
		    @Override
		    public void run() {
		    	LogTool.FunctionInAndOut(className, "page_out_4min", LogTool.InAndOut.In);
		    	// The disconnect is scheduled one minute before the dialog appears. Pressed at 4.5
		    	// minutes, expand cancels it, shows the next dialog at 8.5 and disconnects at 9.5.
		    	mHandler.postDelayed(last_1min, 1000*60);
		    	alertFourMin.show();
		    }
	    };
	    
	    private Runnable idle_5min=new Runnable(){
			@Override
			public void run() {
				// After five idle minutes the warning bar appears and the disconnect is queued one
				// minute later. Typing or keep-using cancels it.
				warning_bar.setVisibility(View.VISIBLE);
                mHandler.postDelayed(last_1min, 1000*60);
			}
     };
     
    private Runnable last_1min=new Runnable(){
		@Override
		public void run() {
			LogTool.FunctionInAndOut(className, "last_1min", LogTool.InAndOut.In);
			// The host ends the session, then a short toast reports the forced disconnect.
			LCA.fiveMinsDisconnected();
			Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.forced_dis), Toast.LENGTH_SHORT).show();
		}
	};
	    
	/**
	 * Message times use the device's default time zone, unlike the GMT+8 date header from
	 * getDataforSys.
	 */
	private String getTime() {
		LogTool.FunctionInAndOut(className, "getTime", LogTool.InAndOut.In); 
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		LogTool.FunctionReturn(className, "getTime"); 
	    return sdf.format(new Date());
	}
}
