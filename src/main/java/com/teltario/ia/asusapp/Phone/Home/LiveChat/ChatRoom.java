/*
 * Shows a live-chat conversation as a list of string maps kept in listData and drawn by
 * ChatAdapter. The host activity sends text and files through the listener interfaces and calls
 * the protected methods back, which find rows by messageId, tag, FileId or file_id and change
 * their status, progress or path. One Handler drives the timeout chains. Five minutes with no
 * typing or sending shows the warning bar, and one minute later last_1min restarts the activity.
 * After onStop, page_out_4min fires four minutes later, shows a dialog and starts the same
 * one-minute countdown. onAttach must supply the send listener before onCreateView builds the
 * views, and onDestroy saves the conversation when the user is logged in.
 */
package com.teltario.ia.asusapp.Phone.Home.LiveChat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class ChatRoom extends Fragment{
	/**
	 * Tag passed to every LogTool entry, exit and return call in this class.
	 */
	final private String className = ChatRoom.class.getSimpleName();
	
    /**
     * Required: onAttach throws unless the activity implements it. The two file listeners stay
     * null when the activity does not implement them.
     */
    protected OnSendMessageRequestedListener mListener = null;
    protected OnSendFileRequestedListener mSendFileListener = null;
    protected OnGetFileRequestedListener mGetFileListener = null;
    private ListView clv;
    private EditText message;
    
    private String agentName,agentId,chatid;
    private TabGroupActivity parentActivity;
    private LiveChatHistory LCH;
    
    /**
     * Created on the thread that builds the fragment. The idle_5min, page_out_4min and last_1min
     * runnables are all posted here, and onDestroy removes all three.
     */
    private Handler mHandler = new Handler();
    
    /**
     * The builder is kept as a field, but only alertFourMin, created once in findView, is ever
     * shown.
     */
    private AlertDialog.Builder alertFourMin_bulider;
    private AlertDialog alertFourMin,afDialog;
    private RelativeLayout warning_bar;
    public ChatAdapter adapter ;
    /**
     * Shared with ChatAdapter, so each change here must be followed by notifyDataSetChanged.
     * identity is "0" for rows the user sends, "1" for agent rows and "2" for system lines. type
     * is "0" for text and "1" for files.
     */
    public ArrayList<HashMap<String,String>> listData = new ArrayList<HashMap<String,String>>();
    
	/**
	 * Must run after parentActivity is set, because both dialogs are built on it. onCreateView
	 * assigns parentActivity first and then calls this.
	 */
	private void findView(View v){
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		getActivity().getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		ArrayList<String>addFileList = new ArrayList<String>();
		addFileList.add(parentActivity.getResources().getString(R.string.chooseimage_title));
		addFileList.add(parentActivity.getResources().getString(R.string.registCamera));
		AlertDialog.Builder addFileDialog = new AlertDialog.Builder(parentActivity);
		// The item order decides the index passed to setAddFile: 0 picks an image and 1 opens the
		// camera.
		addFileDialog.setItems(addFileList.toArray(new CharSequence[addFileList.size()]), setAddFile);
		afDialog = addFileDialog.create();
		
	    clv = (ListView)v.findViewById(R.id.chatlistview);
	    // ALWAYS_SCROLL makes the list jump to its last row whenever the adapter reports a change.
	    clv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	    message = (EditText)v.findViewById(R.id.message);
	    
	    

	    ImageButton addFile = (ImageButton)v.findViewById(R.id.addfile);
	    addFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				afDialog.show();
			}
		});
	    ImageButton send = (ImageButton)v.findViewById(R.id.send);
	    send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input does nothing, so no row is added and the idle timer is not reset.
				if(message.getText().length()>0){
					((MyGlobalVars)getActivity().getApplicationContext()).sendEventTracker("MainPage/OnlineChat/SelectCategory/ChatRoom/Enter");
					// Removes any pending idle_5min before posting a new one, so only one 300000
					// ms (5 × 60 × 1000) countdown runs at a time.
					mHandler.removeCallbacks(idle_5min);
					mHandler.postDelayed(idle_5min,300000L);
					HashMap<String,String> params = new HashMap<String,String>();
					// The id returned by the host is stored in the row, so MessageSent can later
					// find this row and set its status to "1".
					String messageid = mListener.SendMessage(message.getText().toString());
					params.put("messageId", messageid);
	    			params.put("identity", "0");
	    			params.put("message",message.getText().toString());
	    			params.put("time", getTime());
	    			params.put("status", "0");
	    			params.put("type", "0");
	    			// The row is flagged single-line only when the measured text fits on one line
	    			// at bubble width.
	    			if(getTextViewLineCount(parentActivity,message.getText())>1){
		    			params.put("isSingleLine", "0");
	    			}else{
	    				params.put("isSingleLine", "1");
	    			}
					listData.add(params);
					adapter.notifyDataSetChanged();
					clv.smoothScrollToPosition(listData.size()-1);
					// Clearing the field fires afterTextChanged, which resets the idle timer and
					// hides the warning bar again.
					message.setText("");
				}
			}
		});
	    
	    message.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit counts as activity. It cancels the pending forced disconnect, hides the
				// warning and starts the five-minute idle countdown over.
				mHandler.removeCallbacks(last_1min);
				warning_bar.setVisibility(RelativeLayout.GONE);
				mHandler.removeCallbacks(idle_5min);
				mHandler.postDelayed(idle_5min,300000L);
			}
		});
	    
	    Button keep_connecting = (Button)v.findViewById(R.id.btn_keep_using);
	    keep_connecting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// "Keep using" cancels the one-minute disconnect and starts a new idle period. It
				// does not call removeCallbacks first because idle_5min has already run by the
				// time the bar is visible.
				mHandler.removeCallbacks(last_1min);
				warning_bar.setVisibility(RelativeLayout.GONE);
	    		mHandler.postDelayed(idle_5min, 300000L);
			}
		});
	    
	    //Alert dialog colse livechat
	    warning_bar = (RelativeLayout)v.findViewById(R.id.warning_bar);
	    alertFourMin_bulider = new AlertDialog.Builder(parentActivity);
    	// The negative button cancels last_1min and schedules page_out_4min again after 240000 ms
    	// (4 minutes). The positive button only closes the dialog, so the disconnect stays
    	// scheduled.
    	alertFourMin_bulider.setMessage(R.string.alert_lc_expand_service)
    	.setNegativeButton(R.string.alert_lc_expand_5, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mHandler.removeCallbacks(last_1min);
	    		mHandler.postDelayed(page_out_4min, 240000L);
			}
		})
		.setPositiveButton(R.string.check, null);
    	alertFourMin = alertFourMin_bulider.create();
    	
    	LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
	
	
	// Measures how many lines the text would take inside a chat bubble
	public int getTextViewLineCount(Context context,CharSequence text) {
		LogTool.FunctionInAndOut(className, "getTextViewLineCount", LogTool.InAndOut.In);
	    TextView textView = new TextView(context);
	    // The padding scales by the density factor, e.g. dpi 240 gives 1.5 * 35 = 52 px.
	    textView.setPadding((int) (MyGlobalVars.dpi / 160.0 * 35), 0, 0, 0);
	    
	    textView.setText(text, TextView.BufferType.SPANNABLE);
	    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
	    final int screenW;
	    if(MyGlobalVars.sw == 320)
	    	screenW = (int) (MyGlobalVars.dpi / 160.0 * 212.0);
	    else if(MyGlobalVars.sw ==360)
	    	screenW = (int) (MyGlobalVars.dpi / 160.0 * 242.0);
	    else
	    	screenW = (int) (MyGlobalVars.dpi / 160.0 * 404.0);
	    final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenW, View.MeasureSpec.AT_MOST);
	    final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    textView.measure(widthMeasureSpec, heightMeasureSpec);

	    LogTool.FunctionReturn(className, "getTextViewLineCount");
	    return textView.getLineCount();
	   
	}
	
	
	/**
	 * Maps the picker index to the file listener: 0 calls chooseFile and 1 calls camera. Any other
	 * index is ignored.
	 */
	private DialogInterface.OnClickListener setAddFile = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which){
        	LogTool.FunctionInAndOut(className, "setAddFile", LogTool.InAndOut.In);
        	switch(which){
        		case 0:
        			mSendFileListener.chooseFile();
        			break;
        		case 1:
        			mSendFileListener.camera();
        			break;
        	}
        	LogTool.FunctionInAndOut(className, "setAddFile", LogTool.InAndOut.Out);
        }
    };
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

	/**
	 * The order matters. parentActivity and LCA are set before findView, which needs
	 * parentActivity. The adapter is attached before opening(), which notifies it. The arguments
	 * bundle is expected to hold agentName, agentId and chatid, and the agent name must be read
	 * before MessageReceive copies it into the greeting row.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		
	    View v = inflater.inflate(R.layout.livechat, container, false);
	    parentActivity = (TabGroupActivity)getActivity().getParent();
	    LCA = (LiveChatActivity)getActivity();
	    
	    findView(v);
	    
	    agentName = this.getArguments().getString("agentName");
	    agentId = this.getArguments().getString("agentId");
	    chatid = this.getArguments().getString("chatid");
	    LCH = new LiveChatHistory(parentActivity,MyGlobalVars.loginData.get("Cus_id"));
	    adapter = new ChatAdapter(parentActivity, listData);
	    clv.setAdapter(adapter);
	    opening();
	    MessageReceive(parentActivity.getResources().getString(R.string.opening), true);
	    LogTool.FunctionReturn(className, "onCreateView");
	    return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In);
		if (!(activity instanceof OnSendMessageRequestedListener))
			throw new ClassCastException(activity + " must implemenet MessageFragment.OnSendMessageRequestedListener");
		mListener = (OnSendMessageRequestedListener) activity;
		
		if (activity instanceof OnSendFileRequestedListener)
			mSendFileListener = (OnSendFileRequestedListener) activity;
		
		if (activity instanceof OnGetFileRequestedListener)
			mGetFileListener = (OnGetFileRequestedListener) activity;
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
	}
	
	
	/**
	 * Last step of both timeout chains. It restarts the chat activity and then shows the
	 * forced-disconnect toast.
	 */
	private Runnable last_1min = new Runnable(){

		@Override
		public void run() {
			LogTool.FunctionInAndOut(className, "last_1min", LogTool.InAndOut.In);
				LCA.RestartActivity();
				Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.forced_dis), Toast.LENGTH_SHORT).show();
			LogTool.FunctionInAndOut(className, "last_1min", LogTool.InAndOut.Out);
		}
		
	};
	
	/**
	 * Runs 4 minutes after onStop or after the dialog's extend button. It shows the extension
	 * dialog and gives the user 60000 ms more, so about 5 minutes pass in total before last_1min.
	 */
	private Runnable page_out_4min = new Runnable(){

		@Override
		public void run() {
			LogTool.FunctionInAndOut(className, "page_out_4min", LogTool.InAndOut.In);
			mHandler.postDelayed(last_1min, 60000L);
				alertFourMin.show();
			LogTool.FunctionInAndOut(className, "page_out_4min", LogTool.InAndOut.Out);
		}
		
	};
	
	/**
	 * Fires after 5 idle minutes. It shows the warning bar and schedules last_1min one minute
	 * later. Typing or pressing the keep button cancels that disconnect.
	 */
	private Runnable idle_5min = new Runnable(){

		@Override
		public void run() {
			LogTool.FunctionInAndOut(className, "idle_5min", LogTool.InAndOut.In);
    			warning_bar.setVisibility(RelativeLayout.VISIBLE);
    		mHandler.postDelayed(last_1min, 60000L);
			LogTool.FunctionInAndOut(className, "idle_5min", LogTool.InAndOut.Out);
		}
	};
	
	
   
    @Override
    public void onDestroy() {
    	LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
    	mHandler.removeCallbacks(idle_5min);
    	mHandler.removeCallbacks(last_1min);
    	mHandler.removeCallbacks(page_out_4min);
    	alertFourMin.dismiss();
    	if(MyGlobalVars.checkLogin){
	    	// The new list holds the same map objects as listData. Marking unfinished transfers
	    	// with status "2" therefore changes the live rows as well, not just the saved copy.
	    	ArrayList<HashMap<String, String>> history = new ArrayList<HashMap<String, String>>(listData) ;
			for(int i = 0;i<history.size();i++){
				// Only file rows carry progress. Any progress below 100 is treated as an
				// interrupted transfer.
				if(history.get(i).containsKey("progress"))
					if(Integer.valueOf(history.get(i).get("progress"))<100)
						history.get(i).put("status", "2");
			}
			// Appends a closing system line with the GMT+8 date and the history label before the
			// list is passed to LiveChatHistory.
			HashMap<String, String> _params = new HashMap<String, String>();
			_params.put("identity", "2");
			_params.put("message", getDataforSys()+"\n"+parentActivity.getResources().getString(R.string.phone_home_history));
			_params.put("type", "0");
			history.add(_params);
			if(LCH!=null)
				if(LCH.updateJSONArray(history)){
				}
    	}
    	// Cleared on every destroy, whether or not the user is logged in.
    	if(adapter!=null)
    		adapter.clearCache();
    	NotifyClass.removeNotification(parentActivity, MyGlobalVars.Notify_livechat);
        super.onDestroy();
        LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
    }
    
    /**
     * For logged-in users with saved history, the old rows go first, then a type "1" system row
     * with an empty message, then the greeting for this session. setSelection jumps to the end
     * without animation, unlike the smooth scroll used for new messages.
     */
    private void opening(){
    	LogTool.FunctionInAndOut(className, "opening", LogTool.InAndOut.In);
    	if(MyGlobalVars.checkLogin){
	    	if(LCH.getHistory().size()>0){
	    		listData.addAll(LCH.getHistory());
	    		HashMap<String,String> _params = new HashMap<String,String>();
	    		_params.put("identity", "2");
	    		_params.put("message", "");
	    		_params.put("type", "1");
	    		listData.add(_params);
	    	}
    	}
    	
		String sys_open = getDataforSys()+"\n"+agentId + " "+ parentActivity.getResources().getString(R.string.lc_agent)+" "+
				agentName + " "+ parentActivity.getResources().getString(R.string.lc_begin_chat);
		
		HashMap<String,String> _params = new HashMap<String,String>();
		_params.put("identity", "2");
		_params.put("message", sys_open);
		_params.put("type", "0");
		if(getTextViewLineCount(parentActivity,sys_open)>1){
			_params.put("isSingleLine", "0");
		}
		else{
			_params.put("isSingleLine", "1");			
		}
		listData.add(_params);	
		adapter.notifyDataSetChanged();
		clv.setSelection(listData.size()-1);
    	LogTool.FunctionInAndOut(className, "opening", LogTool.InAndOut.Out);
	}
    
    /**
     * Returns the "MM/dd" date with the localized weekday right after it and "  GMT+8:00" at the
     * end. There is no separator between date and weekday. Both parts use GMT+8 whatever the
     * device zone is.
     */
    private String getDataforSys() {
    	LogTool.FunctionInAndOut(className, "getDataforSys", LogTool.InAndOut.In);
    	Calendar c = Calendar.getInstance();
    	// Both the weekday and the "MM/dd" part are read in GMT+8.
    	c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    	String currentDateandTime = sdf.format(new Date());
    	String day = null;
		// Calendar numbers weekdays from 1 (Sunday) to 7 (Saturday).
		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case 1:
			day = parentActivity.getResources().getString(R.string.lc_sunday);
			break;
		case 2:
			day = parentActivity.getResources().getString(R.string.lc_monday);
			break;
		case 3:
			day = parentActivity.getResources().getString(R.string.lc_tuesday);
			break;
		case 4:
			day = parentActivity.getResources().getString(R.string.lc_wednesday);
			break;
		case 5:
			day = parentActivity.getResources().getString(R.string.lc_thursday);
			break;
		case 6:
			day = parentActivity.getResources().getString(R.string.lc_friday);
			break;
		case 7:
			day = parentActivity.getResources().getString(R.string.lc_saturday);
			break;
		}
		LogTool.FunctionReturn(className, "getDataforSys");
		return currentDateandTime+day+"  GMT+8:00";
	}
    
    /**
     * Returns the current time as "HH:mm" in the device's default zone, unlike the fixed GMT+8
     * used by getDataforSys.
     */
    private String getTime() {
    	LogTool.FunctionInAndOut(className, "getTime", LogTool.InAndOut.In);
    	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    	LogTool.FunctionReturn(className, "getTime");
		return sdf.format(new Date());
	}
    
    /**
     * Scans every row and marks each one whose messageId matches with status "1". Rows without a
     * messageId, such as agent and system rows, are skipped. An unknown id changes nothing.
     */
    protected void MessageSent(String messageid){
    	LogTool.FunctionInAndOut(className, "MessageSent", LogTool.InAndOut.In);
    	for(int i=0;i<listData.size();i++){
    		if(listData.get(i).containsKey("messageId")&&listData.get(i).get("messageId").equals(messageid)){
    			listData.get(i).put("status", "1");
    			adapter.notifyDataSetChanged();
    		}
    	}
    	LogTool.FunctionInAndOut(className, "MessageSent", LogTool.InAndOut.Out);
    }
    
    /**
     * Adds an agent row stamped with the local time and agent name. When opening is true, it also
     * sets "opening" to "1" on the row, as for the greeting added in onCreateView.
     */
    protected void MessageReceive(String message,boolean opening){
    	LogTool.FunctionInAndOut(className, "MessageReceive", LogTool.InAndOut.In);
		HashMap<String,String> _params = new HashMap<String,String>();
		_params.put("identity", "1");
		_params.put("message",message);
		_params.put("type", "0");
		_params.put("time", getTime());
		_params.put("agent_name", agentName);
		if(getTextViewLineCount(parentActivity,message)>1){
			_params.put("isSingleLine", "0");
		}
		else{
			_params.put("isSingleLine", "1");			
		}	
		if(opening)
			_params.put("opening", "1");
		listData.add(_params);
		adapter.notifyDataSetChanged();
		clv.smoothScrollToPosition(listData.size()-1);
		LogTool.FunctionInAndOut(className, "MessageReceive", LogTool.InAndOut.Out);
    }
    
    protected String getAgentName(){
    	LogTool.FunctionInAndOut(className, "getAgentName", LogTool.InAndOut.In);
    	LogTool.FunctionReturn(className, "getAgentName");
    	return agentName;
    }
    
    /**
     * Adds an outgoing file row whose message is the local path, with progress "0" and status "0".
     * The tag is a timestamp with one-second resolution, so two files added in the same second
     * share a tag. Tag lookups would then update both rows, and TransTagToPath would return the
     * first.
     */
    protected void loadFile(String imagePath){
    	LogTool.FunctionInAndOut(className, "loadFile", LogTool.InAndOut.In);
    	HashMap<String,String> params = new HashMap<String,String>();
		params.put("identity", "0");
		params.put("message",imagePath);
		params.put("progress", "0");
		params.put("time", getTime());
		params.put("status", "0");
		params.put("type", "1");
		SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
    	String currentDateandTime = sdf.format(new Date());
		params.put("tag", currentDateandTime);
		listData.add(params);
		adapter.notifyDataSetChanged();
		clv.smoothScrollToPosition(listData.size()-1);
		LogTool.FunctionInAndOut(className, "loadFile", LogTool.InAndOut.Out);
	}
    
    /**
     * Sets status "2" on every row with this tag.
     */
    protected void cancelloadFile(String tag){
    	LogTool.FunctionInAndOut(className, "cancelloadFile", LogTool.InAndOut.In);
    	for(int i=0;i<listData.size();i++){
    		if(listData.get(i).containsKey("tag")&&listData.get(i).get("tag").equals(tag)){
    			listData.get(i).put("status", "2");
				adapter.notifyDataSetChanged();
    		}
		}
    	LogTool.FunctionInAndOut(className, "cancelloadFile", LogTool.InAndOut.Out);
    }
    
    /**
     * Checks both id keys, so one call serves uploads (FileId, set by setFileId) and downloads
     * (file_id, set by downloadFileNotice).
     */
    protected void FileTransferProgress(String FileId,int progress){
    	LogTool.FunctionInAndOut(className, "FileTransferProgress", LogTool.InAndOut.In);
    	for(int i=0;i<listData.size();i++){
    		if(listData.get(i).containsKey("FileId")&&listData.get(i).get("FileId").equals(FileId)){
    			listData.get(i).put("progress", Integer.toString(progress));
    			adapter.notifyDataSetChanged();
    		}
    		if(listData.get(i).containsKey("file_id")&&listData.get(i).get("file_id").equals(FileId)){
    			listData.get(i).put("progress", Integer.toString(progress));
    			adapter.notifyDataSetChanged();
    		}
		}
    	LogTool.FunctionInAndOut(className, "FileTransferProgress", LogTool.InAndOut.Out);
    }
    
    /**
     * Returns the message field, which is the local file path, of the first row with this tag, or
     * null when no row matches.
     */
    protected String TransTagToPath(String tag){
    	LogTool.FunctionInAndOut(className, "TransTagToPath", LogTool.InAndOut.Out);
    	for(int i=0;i<listData.size();i++){
    		if(listData.get(i).containsKey("tag")&&listData.get(i).get("tag").equals(tag)){
    			LogTool.FunctionReturn(className, "TransTagToPath", 0);
    			return listData.get(i).get("message");
    		}
    	}
    	LogTool.FunctionReturn(className, "TransTagToPath", 1);
    	return null;
    }
    
    /**
     * Links a tagged upload row to the server's file id and sets status "3". Progress and
     * completion calls can only find the upload after this.
     */
    protected void setFileId(String tag,String fileId){
    	LogTool.FunctionInAndOut(className, "setFileId", LogTool.InAndOut.In);
    	for(int i=0;i<listData.size();i++){
    		if(listData.get(i).containsKey("tag")&&listData.get(i).get("tag").equals(tag)){
    			listData.get(i).put("status", "3");
    			listData.get(i).put("FileId", fileId);
    			adapter.notifyDataSetChanged();
    		}
    	}
    	LogTool.FunctionInAndOut(className, "setFileId", LogTool.InAndOut.Out);
    }
    
    /**
     * Sets status "1" and replaces the row's time with the completion time, for uploads and
     * downloads alike.
     */
    protected void FileTransferCompleted(String fileId){
    	LogTool.FunctionInAndOut(className, "FileTransferCompleted", LogTool.InAndOut.In);
    	for(int i=0;i<listData.size();i++){
    		if(listData.get(i).containsKey("FileId")&&listData.get(i).get("FileId").equals(fileId)){
    			listData.get(i).put("status", "1");
    			listData.get(i).put("time", getTime());
    			adapter.notifyDataSetChanged();
    		}
    		if(listData.get(i).containsKey("file_id")&&listData.get(i).get("file_id").equals(fileId)){
    			listData.get(i).put("status", "1");
    			listData.get(i).put("time", getTime());
    			adapter.notifyDataSetChanged();
    		}
    	}
    	LogTool.FunctionInAndOut(className, "FileTransferCompleted", LogTool.InAndOut.Out);
    }
    
    /**
     * Adds an incoming file offer that has no message or progress yet. DownloadFile fills both in
     * when the download starts.
     */
    protected void downloadFileNotice(String fileid,String filename){
    	LogTool.FunctionInAndOut(className, "downloadFileNotice", LogTool.InAndOut.In);
    	HashMap<String,String> params = new HashMap<String,String>();
		params.put("identity", "1");
		params.put("status", "0");
		params.put("type", "1");
		params.put("file_name", filename);
		params.put("file_id", fileid);
		params.put("agent_name", agentName);
		SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
    	String currentDateandTime = sdf.format(new Date());
		params.put("tag", currentDateandTime);
		listData.add(params);
		adapter.notifyDataSetChanged();
		clv.smoothScrollToPosition(listData.size()-1);
		LogTool.FunctionInAndOut(className, "downloadFileNotice", LogTool.InAndOut.Out);
    }
    
    /**
     * Sets status "2" on every incoming file row with this id.
     */
    protected void rejectDownloadFile(String file_id){
    	LogTool.FunctionInAndOut(className, "rejectDownloadFile", LogTool.InAndOut.In);
    	for(int i=0;i<listData.size();i++){
    		if(listData.get(i).containsKey("file_id")&&listData.get(i).get("file_id").equals(file_id)){
    			listData.get(i).put("status", "2");
    			adapter.notifyDataSetChanged();
    		}
    	}
    	LogTool.FunctionInAndOut(className, "rejectDownloadFile", LogTool.InAndOut.Out);
    }
    
    /**
     * Starts a download on the matching offer row: status "3", progress back to "0", and the save
     * path stored as the message.
     */
    protected void DownloadFile(String file_id,String path){
    	LogTool.FunctionInAndOut(className, "DownloadFile", LogTool.InAndOut.In);
    	for(int i=0;i<listData.size();i++){
    		if(listData.get(i).containsKey("file_id")&&listData.get(i).get("file_id").equals(file_id)){
    			listData.get(i).put("status", "3");
    			listData.get(i).put("progress", Integer.toString(0));
    			listData.get(i).put("message", path);
    			adapter.notifyDataSetChanged();
    		}
    	}
    	LogTool.FunctionInAndOut(className, "DownloadFile", LogTool.InAndOut.Out);
    }
    
    /**
     * removeAll on the list itself empties it, so only a new greeting line remains. Saved history
     * is not reloaded, and this row gets no isSingleLine key.
     */
    public void refresh_his(){
    	LogTool.FunctionInAndOut(className, "refresh_his", LogTool.InAndOut.In);
    	listData.removeAll(listData);
    	String sys_open = getDataforSys()+"\n"+agentId + " "+ parentActivity.getResources().getString(R.string.lc_agent)+" "+
				agentName + " "+ parentActivity.getResources().getString(R.string.lc_begin_chat);
		
		HashMap<String,String> _params = new HashMap<String,String>();
		_params.put("identity", "2");
		_params.put("message", sys_open);
		_params.put("type", "0");
		listData.add(_params);	
		adapter.notifyDataSetChanged();
		clv.smoothScrollToPosition(listData.size()-1);
		LogTool.FunctionInAndOut(className, "refresh_his", LogTool.InAndOut.Out);
    }
    
    /**
     * The host sends the text and returns the id that MessageSent later matches.
     */
    public interface OnSendMessageRequestedListener {
        public String SendMessage(String message);
    }
    
    /**
     * Called from the attach picker: chooseFile for index 0 and camera for index 1.
     */
    public interface OnSendFileRequestedListener {
        public void chooseFile();
        public void camera();
    }
    
    public interface OnGetFileRequestedListener {
        public String GetFile();
    }

    public interface OnAddContentListener {
        public void addContent(String msg);
    }

	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		super.onResume();
		NotifyClass.removeNotification(parentActivity, MyGlobalVars.Notify_livechat);
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_leave] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_livechat));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		LiveChatActivity lca = (LiveChatActivity)getActivity();
		if(lca.left_status == 1)
			lca.disconnedDialog();
		else if(lca.left_status == 2)
			lca.agentleftDialog();
		// Coming back starts a fresh idle period and cancels the background chain. A pending
		// page_out_4min or last_1min from onStop therefore never fires once the user returns.
		mHandler.removeCallbacks(idle_5min);
		mHandler.postDelayed(idle_5min, 300000L);
		mHandler.removeCallbacks(last_1min);
		mHandler.removeCallbacks(page_out_4min);
		NotifyClass.removeNotification(parentActivity, MyGlobalVars.Notify_livechat);
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		super.onPause();
		InputMethodManager imm = (InputMethodManager)parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
	}

	/**
	 * Set in onCreateView. last_1min uses it to restart the chat, and onStop uses it to check for
	 * an active client.
	 */
	private LiveChatActivity LCA;

	@Override
	public void onDestroyView() {
		LogTool.FunctionInAndOut(className, "onDestroyView", LogTool.InAndOut.In);
		MyGlobalVars.mMain.action_menu[MainActivity.menu_leave] = 0;
		super.onDestroyView();
		LogTool.FunctionInAndOut(className, "onDestroyView", LogTool.InAndOut.Out);
	}
	/**
	 * Limits the background-timeout toast to the first stop of this fragment instance while a
	 * client exists.
	 */
	private boolean firstStop = false;
	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);
		((MyGlobalVars)getActivity().getApplicationContext()).setGATrack("MainPage/OnlineChat/SelectCategory/ChatRoom");
		LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
	}

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
		super.onStop();
		if(afDialog!=null&&afDialog.isShowing())
			afDialog.dismiss();
		if(alertFourMin!=null&&alertFourMin.isShowing())
			alertFourMin.dismiss();
		if(LCA.client!=null){
			if(!firstStop)
				Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.toast_lc_5min_warning), Toast.LENGTH_LONG).show();
			firstStop = true;
		}
		mHandler.postDelayed(page_out_4min, 240000L);
		mHandler.removeCallbacks(idle_5min);
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
	}

	public void addContent(String msg) {
		
	}
	
}
