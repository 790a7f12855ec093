package com.teltario.ia.asusapp.notify.GCM;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {
	private final String TAG="myasus";
	private final String FileTitle = "<GCMIntentService>";
	public static final int NOTIFICATION_ID = 1;
	private NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	public Boolean ignoreFlag=false;
	
	public static final int CASE_HTTP =1;
	public static final int CASE_MYASUS =2;
	public static final int CASE_MESSAGE =3;

	public GCMIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		
		String messageType = gcm.getMessageType(intent);
		Log.d(TAG,FileTitle + " messageType="+messageType);

		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString());
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Log.i(TAG,FileTitle + " Completed work @ " + SystemClock.elapsedRealtime());
				Log.d("ysc","gcm extras="+extras.toString());
				
				String unread = null;
				String message_id = null;	
				// is_close must be "0" for any alert. A permission code of 0 or 1 posts the
				// status-bar notification, but the dialog below needs 0. So 1 means notification
				// only, and 2 or more shows neither.
				String Sender = null;
				String is_close = null;
				int type=0;
			
				// Bundle values are copied into JSON so the whole payload can be handed on as one
				// string. getString later returns non-string values as text.
				JSONObject json = new JSONObject();
				Set<String> keys = extras.keySet();
				for (String key : keys) {
				    try {
				      json.put(key, extras.get(key));
				    } catch(JSONException e) {
				      Log.d("ysc","json error = "+e);
				    }
				}
				Log.d("ysc","gcm json="+json.toString());
					
				try {
					JSONObject jObject = new JSONObject(json.toString());		
					unread = jObject.optString("unread", null);
					message_id = jObject.getString("message_id");
					Sender = jObject.getString("Sender");
					is_close = jObject.getString("is_close");					
					type = Integer.parseInt(jObject.getString("type"));
					if (unread == null && type != 5) type = 0;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Valid types are 1 to 6. If any of the five keys is missing, type stays 0,
				// because all five are read in one try block, so such a message is dropped here.
				// Only a type 5 (link) push may come without unread.
				if(isLegalMsgType(type)) {
					
					// show unread message; urgent messages (type 5) do not update the unread count
					if (type != 5)
						sendUnreadNotification(Sender, unread, message_id);
					
					KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					boolean isKeyGuardOn = mKeyguardManager.isKeyguardLocked();
					PowerManager mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
					boolean isScreenOn = mPowerManager.isScreenOn();
					
					Log.d("JSP", "PERMISSION CODE" + Integer.toString(getNotificationPermissionCode(isScreenOn,isKeyGuardOn)));
					
					if(Integer.parseInt(is_close)==0 && getNotificationPermissionCode(isScreenOn,isKeyGuardOn)<=1)
						sendNotification(json.toString());
					
					// Type 5 opens the dialog even when this app is in front. Other types open it
					// only when isMyASUSBackground reports the app is not in front.
					if( Integer.parseInt(is_close)==0 && (isMyASUSBackground() ||  type == 5) && //urgent
							(getNotificationPermissionCode(isScreenOn, isKeyGuardOn)<=0)) //lower than notification level
					{
						// The black-background dialog is used whenever the screen is off or the
						// keyguard is locked. MessageDialog is used only on a lit, unlocked
						// screen.
						Class toClass = MessageDialogBlackBG.class;
						if (isScreenOn && !isKeyGuardOn){
							toClass = MessageDialog.class;
						}
						Intent toMsgIntent = new Intent(getBaseContext(),toClass);
						Bundle mBundle = new Bundle();
						mBundle.putString("Message",json.toString());
						mBundle.putBoolean("isKeyGuardOn", isKeyGuardOn);
						toMsgIntent.putExtras(mBundle);
						toMsgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
						getBaseContext().startActivity(toMsgIntent);
					}
				}				
				Log.i(TAG, FileTitle + " Received: " + extras.toString());
			}
		}
		// This runs for every intent, including empty and non-message ones, so the wake lock taken
		// by the receiver is released. Keep it outside all branches.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	/**
	 * The screen-on setting applies only when the screen is on and unlocked; a locked screen uses
	 * the screen-off setting. Both default to 0.
	 */
	private int getNotificationPermissionCode(boolean isScreenOn, boolean isKeyGuardOn){
		if (isScreenOn && !isKeyGuardOn)
			return getPermissionCodeSceenOn();
		else
			return getPermissionCodeSceenOff();
	}
	// notification setting used while the screen is on and unlocked
	private int getPermissionCodeSceenOn() { // 0:all, 1:notify
		SharedPreferences settings = getBaseContext().getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE);				
		int permissionCode = settings.getInt("noify_setting_screen_on", 0);				
		return permissionCode;
	}	
	private int getPermissionCodeSceenOff() {
		SharedPreferences settings = getBaseContext().getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE);				
		int permissionCode = settings.getInt("noify_setting_screen_off", 0);				
		return permissionCode;
	}
	private Boolean isLegalMsgType(int type){
		if(type>=1 && type <=6){
			return true;
		}else{
		    return false;
		}		
	}
	
	/**
	 * The stored count outlives the broadcast, which reaches only receivers registered at that
	 * moment.
	 */
	private void sendUnreadNotification(String Sender, String unread, String message_id){
		Log.d(TAG,FileTitle +" <sendUnreadNotification><In>");
		
		// Add unread count to SharedPreferences
		SharedPreferences mSharedPreferences = getApplication().getApplicationContext().getSharedPreferences("PREF_SESSION",Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdt = mSharedPreferences.edit();
		preEdt.putInt("notifyUnread",Integer.parseInt(unread));
		preEdt.commit();
		
		Log.d("ysc","gcm unread="+unread);
		
		// Broadcast to change unread count and notification icon
		
		Intent notifyUnreadIntent = new Intent(getApplication(), MainActivity.class);
		notifyUnreadIntent.putExtra("unread", unread);
		notifyUnreadIntent.putExtra("message_id", message_id);
		notifyUnreadIntent.putExtra("Sender", Sender);
		notifyUnreadIntent.setAction("com.teltario.ia.asusapp.GCMIntent.unread");
		LocalBroadcastManager.getInstance(this).sendBroadcast(notifyUnreadIntent);
		
		Log.d(TAG,FileTitle +" <sendUnreadNotification><Out>");
	}
	
	/**
	 * Only the upper bound is checked, so 0 and negative types pass.
	 */
	public static boolean ifTypeAvailable (int type){
		if (type<=6){
			return true;
		}
		return false;
	}

	
	public static String setActionName (String link, int type){
		String action_name="";		
		// Only the first four characters are compared, ignoring case, so both "https" and "HTTP"
		// links count as web links.
		if(type==5){ 
        	//if start with a http link	                	
        	if(link.substring(0, 4).equalsIgnoreCase("http")){
        		Log.d("ysc","start w/ http");
	        	action_name = "com.teltario.ia.asusapp.GCMIntent.web";
        	}else{
        		Log.d("ysc","start w/ myasus");
	        	action_name = "com.teltario.ia.asusapp.GCMIntent.myasus";
        	}
        }else{
        	action_name = "com.teltario.ia.asusapp.GCMIntent.message_center";
        }
		
        return action_name;
	}
	
	/**
	 * This must agree with setActionName. Type 5 splits into web or in-app by the same prefix
	 * test, and all other types go to the message center.
	 */
	public static int setIntentCase (String link, int type){
		
		if(type==5){
		
			//if start with a http link			
			if(link.substring(0, 4).equalsIgnoreCase("http")){
				Log.d("ysc","start w/ http");
				return CASE_HTTP; 
			}else{
				Log.d("ysc","start w/ myasus");
				return CASE_MYASUS;
			}
		}else{
			return CASE_MESSAGE;
		}
	}
	
	
	public static Intent setIntent (Application app, String link, int intent_case, String message_id, String action_name, String msg){
		
		Intent notificationIntent = null;
		
		switch(intent_case){
		
		case CASE_HTTP: 
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

            break;
            
		case CASE_MYASUS:
			notificationIntent = new Intent(app, MainActivity.class);
			Log.d("JSP","link ="+link);
			String separated[] = link.split("/");
			if(separated[2].contentEquals("Products"))
				notificationIntent.putExtra("hashID", separated[3]);         	
         	notificationIntent.putExtra("pageName", separated[2]);
         	notificationIntent.putExtra("message_id", message_id);
         	notificationIntent.setAction(action_name);	
         	break;
         	
		case CASE_MESSAGE:
			notificationIntent = new Intent(app, MainActivity.class);
	     	notificationIntent.putExtra("message", msg);
	     	notificationIntent.setAction(action_name);
	     	break;
		}
		// The result is null if intent_case is not one of the three CASE_ values; setIntentCase
		// returns only those.
		return notificationIntent;
	}
	
	private void sendNotification(String msg) {
		
		// Get very detailed system time for notification time
		long when = System.currentTimeMillis();
		
		// Define all data got from GCM
		String noifyStr = "";
		String noifyTitle = getApplication().getString(R.string.app_name);		
		int type = 0;
		String message_id = "";
		Boolean isMyMsg = false;		
		String action_name = "";
		int intent_case = 0;
		String link = "";
		
		// Parse JSON String to get all data we need
		try {
			JSONObject jObject = new JSONObject(msg);		
			type = Integer.parseInt(jObject.getString("type"));
			noifyStr = jObject.getString("ShortMessages");
			message_id = jObject.getString("message_id");
			link = jObject.getString("link");
			
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		
		// Get action_name depend on message type(==5 ? urgent message : normal notification)
		action_name = setActionName(link, type);
		
		intent_case = setIntentCase(link, type);
				
		Log.d("ysc","type="+type);
		Log.d("ysc","action_name="+action_name);
		
		// After setting all data we need, post the notification
		NotificationManager notificationManager = (NotificationManager)getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = setIntent(getApplication(), link, intent_case, message_id, action_name, msg);
         	
			// The "Send error" and "Deleted messages" texts are not JSON, so type stays 0 and link
			// stays empty. That gives CASE_MESSAGE, and ifTypeAvailable(0) is true, so they still
			// post.
			if(ifTypeAvailable(type)){
	         	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	         	// Request code 0 and a fixed notification id mean each new message replaces the
	         	// previous notification. FLAG_UPDATE_CURRENT swaps in the new extras.
	         	PendingIntent intent = PendingIntent.getActivity(getApplication(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	             
		     	//sets notification message
		     	
		    	builder.setContentTitle(noifyTitle)
		    		   .setContentText(noifyStr)
		    		   .setContentInfo("")
		    		   .setTicker(noifyStr)
		    		   .setSmallIcon(R.drawable.notification_small_icon)
		    		   .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.myasust150x150))
		               .setWhen(when)
		               .setContentIntent(intent);
		             
			               
		         Notification notification = builder.build();
		         notification.flags |= notification.FLAG_AUTO_CANCEL; // dismiss the notification when tapped
				 notification.defaults |= Notification.DEFAULT_SOUND;
				 notification.defaults |= Notification.DEFAULT_VIBRATE;
					 
				notificationManager.notify(MyGlobalVars.Notify_message, notification);
			}
	}

	private Boolean checkCanNotify() {
		return getSharedPreferences("PREF_SESSION", MODE_PRIVATE).getBoolean("switch", true);		
	}
	/**
	 * A screen that is off or locked counts as background. Otherwise the app is in front only if
	 * its package owns the first entry of getRunningTasks, the top task.
	 */
	private Boolean isMyASUSBackground(){
		Boolean isMyASUSBG = true;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		if (!pm.isScreenOn()){  // screen off
			isMyASUSBG = true;
		}else{ 
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if(km.isKeyguardLocked()){ // keyguard locked
				isMyASUSBG = true;
			}else{// otherwise check whether our app is the top task
		    	ActivityManager am = (ActivityManager)getApplication().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		    	List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
	    		isMyASUSBG = taskInfo.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(getApplication().getApplicationContext().getPackageName().toString()) ? false : true;
			}
		}
		
		return isMyASUSBG;
	}
}
