/*
 * Runs the live-chat lobby as a child of a tab group and owns the single chat client for a
 * session. On creation it shows the logged-in lobby fragment, but only when the device is online
 * and the user is logged in. The queue fragment later calls newClient, whose overridden UIMClient
 * callbacks drive the rest of the flow: Connected asks the queue fragment to begin the chat,
 * enqueue and position events update its queue display, and an agent joining opens
 * LiveChatActivity. Message and file events are forwarded to LiveChatActivity, which is found
 * through the live-chat tab's activity manager. The public client field is shared with
 * QueueingFrag, and both clear it to null after disconnecting.
 */
package com.teltario.ia.asusapp.home.LiveChat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.selderio.http.CheckInternet;
import com.weldemex.SignalR.ConnectionState;
import com.weldemex.uimsdk.UIMClient;

public class Pad_Lobby extends TabGroupChildActivity {
	
	/**
	 * Host tab group taken from getParent(); dialogs, resources and child navigation all go
	 * through it.
	 */
	private TabGroupActivity parentActivity;
	private final String className = Pad_Lobby.class.getSimpleName();
	/**
	 * Null means no live session; every path here that calls Disconnect also sets it to null, and
	 * callers check for null before using it.
	 */
	public UIMClient client = null;
	/**
	 * This class only reads this flag: an agent message raises a system notification only when it
	 * equals 1.
	 */
	public int onPause_flag = 0;
	/**
	 * Empty until OnChatCreated stores the server's chat id; OnChatDestroyed leaves it unchanged.
	 */
	public String chatId = "";
	/**
	 * Kept as fields so onStop can find and dismiss whichever dialog is still showing.
	 */
	private AlertDialog AgentLeftDialog,DisSunDialog;
	/**
	 * Set by a Reconnecting status and cleared by the next Disconnected, so the "disconnected
	 * suddenly" dialog appears only for a drop that follows a reconnect attempt.
	 */
	private boolean check_reconnect = false;
	
	/**
	 * Positive button shared by the agent-left and sudden-disconnect dialogs; confirming either
	 * one tears down the session and restarts the lobby.
	 */
	public DialogInterface.OnClickListener agent_left_check = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LogTool.Message(Log.DEBUG, "LCDebug", "DialogInterface.OnClickListener");
			clientDisconnect();			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		super.onCreate(savedInstanceState);	
		// Throws ClassCastException unless this activity is hosted inside a TabGroupActivity.
		parentActivity = (TabGroupActivity) this.getParent();
		CheckInternet checkInternet = new CheckInternet(parentActivity);
		setContentView(R.layout.livechat_lobby);
		// When offline no fragment is added, so the lobby container stays empty.
		if(checkInternet.checkInternetConnection())
			addFrag();
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}
		
	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		super.onResume();
		// Each resume resets the shared main activity's chrome: all action-bar buttons are hidden,
		// only the settings menu slot is flagged before the menu is rebuilt, and the drawer is
		// locked closed.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
	  	MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(this.getParent().getResources().getString(R.string.phone_home_livechat));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);	
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onStop(){
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
		// Both dialogs are built on parentActivity, not on this child, so they are dismissed here
		// when this child stops.
		if(AgentLeftDialog != null && AgentLeftDialog.isShowing())
			AgentLeftDialog.dismiss();
		if(DisSunDialog != null && DisSunDialog.isShowing())
			DisSunDialog.dismiss();		
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
		super.onStop();
	}	
	
	private void addFrag(){
		LogTool.FunctionInAndOut(className, "addFrag", LogTool.InAndOut.In);
		Fragment llFm = new LoggedLobbyFrag(); 
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// For a guest nothing is replaced, and the transaction is never committed.
		if(MyGlobalVars.checkLogin){
			LogTool.Message(Log.DEBUG, "LCDebug", "<Pad_Lobby><addFrag><0>");						
			// This tag is used again in OnError; the queue fragment is looked up only by the tag
			// "QueueingFrag".
			ft.replace(R.id.user_guest, llFm,"LoggedLobbyFrag"); 
			ft.commit(); 	
		}
		LogTool.FunctionInAndOut(className, "addFrag", LogTool.InAndOut.Out);
	}
	
	/**
	 * Drops the client, then clears the live-chat tab's children and starts a fresh Pad_Lobby in
	 * it, so the user returns to a new lobby with no client.
	 */
	public void clientDisconnect() {
		LogTool.FunctionInAndOut(className, "clientDisconnect", LogTool.InAndOut.In);
		if(client != null){			
			client.Disconnect();
			client = null;		
		}		
		MyGlobalVars.tabPadLiveChat.finishAllChild();
		MyGlobalVars.tabPadLiveChat.finishChooseChild(0);
		Intent intent = new Intent();
		intent.setClass(MyGlobalVars.tabPadLiveChat, Pad_Lobby.class);
		MyGlobalVars.tabPadLiveChat.startChildActivity(Pad_Lobby.class.toString(), intent);			
		LogTool.FunctionInAndOut(className, "clientDisconnect", LogTool.InAndOut.Out);
	}
	
	public void newClient(){
		LogTool.FunctionInAndOut(className, "newClient", LogTool.InAndOut.In);		
		String tenant = MyGlobalVars.liveChatInfo.ChatTenant();
		// The development flag overrides both the tenant here and the connect URL below.
		if(MainActivity.OnlineChat_ifdev)
			tenant = "MyASUS";
		client = new UIMClient(tenant){
			@Override
			protected void OnStatusChange(ConnectionState state){
				switch(state){
					case Disconnected:
						LogTool.Message(Log.DEBUG, "LCClient", "Disconneted");
						// With exactly two children in the live-chat tab, a drop is reported by a
						// dialog only if check_reconnect is set; any other count hands the event
						// to the tab's wifi_disconnect with code 1.
						if(MyGlobalVars.tabPadLiveChat.midlist_size()==2){
							if(check_reconnect){ // suddenly disconnected from server
								check_reconnect = false;
								DisSunDialog = new AlertDialog.Builder(parentActivity).setMessage(R.string.lc_dis_suddently).setPositiveButton(R.string.check, agent_left_check).create();
								DisSunDialog.show();						
							}				    			
						}
						else {
							MyGlobalVars.tabPadLiveChat.wifi_disconnect(1);
						}				
						break;
					case Connected:
						LogTool.Message(Log.DEBUG, "LCClient", "Connected");
						// The chat request goes out only after the connection is up:
						// triggerConnection calls BeginChat. If no queue fragment is present,
						// Connected does nothing more.
						QueueingFrag QueueingFrag1=(QueueingFrag)getFragmentManager().findFragmentByTag("QueueingFrag");
						if(QueueingFrag1 != null)
							QueueingFrag1.triggerConnection();
						break;
					case Connecting:
						LogTool.Message(Log.DEBUG, "LCClient", "Connecting");
						break;
					case Reconnecting:
						LogTool.Message(Log.DEBUG, "LCClient", "Reconnecting");
						check_reconnect = true;
						break;	
				}				
			}
			
			@Override
			protected void OnEnqueue(Integer position){
				LogTool.Message(Log.DEBUG, "LCDebug", "OnEnqueue");
				// An enqueue only starts the queue fragment's position polling; the reported
				// position is shown later, through OnPositionResp.
				QueueingFrag QueueingFrag1=(QueueingFrag)getFragmentManager().findFragmentByTag("QueueingFrag");
				if(QueueingFrag1 != null)
					QueueingFrag1.trigger_getQueue(position);
			}
			
		    @Override
		    protected void OnPositionResp(Integer pos){		    	
		    	QueueingFrag QueueingFrag1=(QueueingFrag)getFragmentManager().findFragmentByTag("QueueingFrag");
		    	// The server position is shown one higher, so a reported 0 is displayed as 1
		    	// waiting.
		    	if(QueueingFrag1 != null)
		    		QueueingFrag1.setQueNumber(pos+1);
		    }
		    
		    @Override
		    protected void OnError(Integer code, String message){	
		    	LogTool.Message(Log.DEBUG, "LCClient", "OnError message ="+message);
		    	// On any client error the client is dropped and the container is reset to the
		    	// lobby fragment, which replaces the queue fragment, and a check-connection toast
		    	// is shown.
		    	if(client != null){			
		    		client.Disconnect();
		    		client = null;		
		    	}		    	    	
		    	Fragment llFm = new LoggedLobbyFrag(); 
		    	FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.user_guest, llFm,"LoggedLobbyFrag"); 
				ft.commit();	
				Toast.makeText( getApplicationContext(),parentActivity.getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
		    }
		    
		    @Override
		    protected void OnAgentJoined(String agentId,String agentName){
		    	// Navigation happens only while the queue fragment exists, because ActivityTran
		    	// reads its skill data.
		    	ActivityTran(agentId,agentName);		    	
		    }
		    
		    @Override
		    protected void OnAgentLeft(String agentId){
		    	// With two children in the tab, the session is ended and the agent-left dialog
		    	// shown only if the current activity is LiveChatActivity or this lobby. The check
		    	// matches the class name inside Activity.toString(). Any other child count calls
		    	// wifi_disconnect with code 2.
		    	if(MyGlobalVars.tabPadLiveChat.midlist_size()==2){
		    		Activity act = MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getCurrentActivity();
					if(act.toString().contains(LiveChatActivity.class.getName()) || act.toString().contains(Pad_Lobby.class.getName())){	
						if(client != null){			
							client.Disconnect();
							client = null;		
						}
						AgentLeftDialog = new AlertDialog.Builder(parentActivity).setMessage(R.string.lc_agentleft).setPositiveButton(R.string.check, agent_left_check).create();
						AgentLeftDialog.show();
					}
				}
			    else
			    	MyGlobalVars.tabPadLiveChat.wifi_disconnect(2);	 	    
		    }
		    
		    @Override
		    protected void OnChatCreated(String cid){
		    	chatId = cid;
		    }
		    
		    @Override
		    protected void OnChatDestroyed(String cid){		    	
		    }
		    
		    @Override
		    protected void OnMessageNotify(String msgid,String senderid, String sendername, String content) {		    	
		    	// A non-empty msgid marks the echo of the visitor's own sent message. An empty one
		    	// is an incoming agent message, which is shown and may also raise a notification.
		    	if(msgid.length()>0){ // visitor message sentback
		    		// The lookup key is the class's toString(), the same key IntentToActivity uses
		    		// when it starts the activity, so a null result means the chat screen is not
		    		// open.
		    		LiveChatActivity livechat = (LiveChatActivity)MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity( LiveChatActivity.class.toString() );		
		    		if(livechat!=null){
		    			livechat.MessageSent(msgid);
		    		}
		    	}
		    	else { // agent message notify
		    		LiveChatActivity livechat = (LiveChatActivity)MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity( LiveChatActivity.class.toString() );		
		    		if(livechat!=null){
		    			livechat.MessageReceive(content, false);
		    		}
		    		if(onPause_flag ==1){ // livechat activity  is not focused > need to notify user
		    			setLCNotify(sendername, content);
		    		}
		    	}		    	
		    }
		    
		    // Builds a notification titled with the app name, reading "sender: message". Tapping
		    // it reopens MainActivity with a custom action and the message as an extra; CLEAR_TOP
		    // with SINGLE_TOP reuses an existing MainActivity.
		    private void setLCNotify(String sendername,String msg){
				NotificationCompat.Builder builder = new NotificationCompat.Builder(parentActivity);
				long when = System.currentTimeMillis(); 
				String noifyStr = sendername + ": " + msg;
				String noifyTitle = getApplication().getString(R.string.app_name);
				String action_name = "com.teltario.ia.asusapp.LCIntent";	
		        NotificationManager notificationManager = (NotificationManager)  getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		        Intent notificationIntent = new Intent(getApplication(), MainActivity.class);
		        notificationIntent.putExtra("message", msg);
		        notificationIntent.setAction(action_name);
		        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        // Request code 0 with FLAG_UPDATE_CURRENT makes each new message replace the
		        // extras of the one pending intent instead of creating another.
		        PendingIntent contentIntent = PendingIntent.getActivity(getApplication(), 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);		     
		        builder.setContentTitle(noifyTitle)         
				 .setContentText(noifyStr)         
				 .setContentInfo("")         
				 .setTicker(noifyStr)        
				 .setSmallIcon(R.drawable.notification_small_icon)        
				 .setLargeIcon(BitmapFactory.decodeResource(parentActivity.getResources(), R.drawable.myasust150x150))        
				 .setWhen(when)        
				 .setContentIntent(contentIntent);
				Notification notification = builder.build();		
				// The notification is removed when tapped and plays the default sound and
				// vibration.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				// A fixed id makes each agent message replace the previous notification rather
				// than stack with it.
				notificationManager.notify(MyGlobalVars.Notify_livechat, notification);		        
			}
		    
		    @Override
		    protected void OnFileNotify(String senderid, String sendername, String fileid, String filename){		    	
		    	// File events, like message events, are dropped when LiveChatActivity is not open.
		    	LiveChatActivity livechat = (LiveChatActivity)MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity( LiveChatActivity.class.toString() );		
	    		if(livechat!=null){
	    			livechat.downloadFileNotice(senderid, sendername, fileid, filename);
	    		}		    	
		    }
		    
		    @Override
		    protected void OnFileTransferProgress(String fileId, Integer progress){		    	
		    	LiveChatActivity livechat = (LiveChatActivity)MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity( LiveChatActivity.class.toString() );		
	    		if(livechat!=null){
	    			livechat.FileTransferProgress(fileId, progress);
	    		}
		    }

			@Override
			protected void OnFileTransferCompleted(String fileId){
				LogTool.Message(Log.DEBUG, "LCClient", "oN FILE TRANSFER COMPLETE");
				LiveChatActivity livechat = (LiveChatActivity)MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity( LiveChatActivity.class.toString() );		
	    		if(livechat!=null){
	    			livechat.FileTransferCompleted(fileId);
	    		}
			}

		};
		
		String connectURL = MyGlobalVars.Api.getOnlineChatConnect(parentActivity);
		if(MainActivity.OnlineChat_ifdev)
			connectURL = "http://livechat.example/chatservice";
		// Connect is called only after every callback is defined; from here on, status callbacks
		// drive the flow.
		client.Connect(connectURL);		
		LogTool.FunctionInAndOut(className, "newClient", LogTool.InAndOut.Out);
	}
	
	/**
	 * Combines the queue fragment's Skill and Description with the agent's id and name, then opens
	 * LiveChatActivity with from="chat". Without a queue fragment the join is ignored.
	 */
	private void ActivityTran(String agentId,String agentName){
		LogTool.FunctionInAndOut(className, "ActivityTran", LogTool.InAndOut.In);
		QueueingFrag QueueingFrag1=(QueueingFrag)getFragmentManager().findFragmentByTag("QueueingFrag");
		if(QueueingFrag1!=null){
			Bundle Livechatargs = QueueingFrag1.getBundleFromFrag();	
	  		Livechatargs.putString("AgentId", agentId);
	  		Livechatargs.putString("AgentName", agentName);
			IntentToActivity(LiveChatActivity.class,"chat",Livechatargs);	
		}
		LogTool.FunctionInAndOut(className, "ActivityTran", LogTool.InAndOut.Out);	
	}	
	
	public void refresh_his(){
		LogTool.FunctionInAndOut(className, "refresh_his", LogTool.InAndOut.In);
		LiveChatActivity livechat = (LiveChatActivity)MyGlobalVars.tabPadLiveChat.getLocalActivityManager().getActivity( LiveChatActivity.class.toString() );		
		if(livechat!=null){
			livechat.refresh_his();
		}
		LogTool.FunctionInAndOut(className, "refresh_his", LogTool.InAndOut.In);
	}
		
	
	/**
	 * Starts the activity as a child of this lobby's tab group, keyed by cls.toString(). Extras in
	 * args are added after "from", so a "from" key in args would overwrite it.
	 */
	public void IntentToActivity(Class<?> cls,String page, Bundle args){
	  	LogTool.FunctionInAndOut(className, "IntentToActivity", LogTool.InAndOut.In);
	  	Intent intent = new Intent(parentActivity, cls);
	  	intent.putExtra("from", page);
	  	intent.putExtras(args);
		parentActivity.startChildActivity(cls.toString(), intent);
		LogTool.FunctionInAndOut(className, "IntentToActivity", LogTool.InAndOut.Out);
	}
	
	/**
	 * Unlike IntentToActivity, this targets a caller-chosen tab group and passes a "url" extra.
	 */
	public void IntentToActivity2(TabGroupActivity Activity,Class<?> cls, String url){
	  	LogTool.FunctionInAndOut(className, "IntentToActivity2", LogTool.InAndOut.In);
	  	Intent intent = new Intent(Activity, cls);
	  	intent.putExtra("url", url);
		Activity.startChildActivity(cls.toString(), intent);
		LogTool.FunctionInAndOut(className, "IntentToActivity2", LogTool.InAndOut.Out);
	}
	
	/**
	 * Same as IntentToActivity2, but passes the "from" page name instead of a URL.
	 */
	public void IntentToActivity3(TabGroupActivity Activity,Class<?> cls, String page){
	  	LogTool.FunctionInAndOut(className, "IntentToActivity3", LogTool.InAndOut.In);
	  	Intent intent = new Intent(Activity, cls);
	  	intent.putExtra("from", page);
		Activity.startChildActivity(cls.toString(), intent);
		LogTool.FunctionInAndOut(className, "IntentToActivity3", LogTool.InAndOut.Out);
	}
}
