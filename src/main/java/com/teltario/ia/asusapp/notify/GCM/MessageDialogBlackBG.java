/*
 * Same push-message dialog as the plain version, but it also wakes the screen and shows over the
 * lock screen. onCreate prepares a wake lock and a keyguard lock, then parses the "Message" JSON
 * and shows the dialog. Showing the dialog disables the keyguard, and 500 ms later briefly
 * acquires the wake lock to turn the screen on. Either button or a dismissal re-enables the
 * keyguard when the "isKeyGuardOn" extra allows it. The follow-up work, launching the target or
 * finishing, runs 500 ms later on mHandler.
 */
package com.teltario.ia.asusapp.notify.GCM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.notify.NotifyClass;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDialogBlackBG extends Activity {
	private String TAG = "myasus";
	private String CLASS = "<MessageDialogBlackBG>";
	private String messageobj;
	private int type;
	private String msgShort;
	private String message_id = "";
	private String link;
	/**
	 * Created in onCreate, disabled in generateDialog and re-enabled only through lockKeyGuard.
	 */
	private KeyguardLock mKeyguardLock;
	private KeyguardManager km;
	/**
	 * Acquired and released back to back; with ACQUIRE_CAUSES_WAKEUP the acquire alone turns the
	 * screen on.
	 */
	private WakeLock wl;

	/**
	 * Built while the activity is constructed, so its delayed runnables run on the main thread.
	 */
	private Handler mHandler = new Handler();
	private boolean isKeyGuardOn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, CLASS + "<onCreate><In>");

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);

		overridePendingTransition(0, 0);
		km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = km.newKeyguardLock(TAG);
		setBarTRANSLUCENT();

		messageobj = getIntent().getStringExtra("Message");
		// Defaults to true, so an intent without this extra gets the keyguard re-enabled after the
		// dialog.
		isKeyGuardOn = getIntent().getBooleanExtra("isKeyGuardOn", true);

		if (messageobj != null) {
			initData();
			generateDialog();
		} else
			selfFinish();

		Log.d(TAG, CLASS + "<onCreate><Out>");
	}

	private void initData() {
		Log.d(TAG, CLASS + "<initData><In>");
		try {
			JSONObject jObject = new JSONObject(messageobj.toString());
			type = jObject.getInt("type");

			msgShort = jObject.getString("ShortMessages");
			message_id = jObject.getString("message_id");
			link = jObject.getString("link");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, CLASS + "<initData><Out>");
	}

	private void generateDialog() {
		Log.d(TAG, CLASS + "<generateDialog><In>");
		AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(this);
		DialogBuilder.setTitle(getResources().getString(R.string.app_name));
		DialogBuilder.setMessage(msgShort);
		DialogBuilder.setNegativeButton(getResources().getString(R.string.setting_noti_switchoff), null);
		DialogBuilder.setPositiveButton(getResources().getString(R.string.setting_noti_dialog_lv_check), check);
		AlertDialog dialog = DialogBuilder.create();
		dialog.setOnDismissListener(odl);
		dialog.show();

		// Done only after the dialog is shown, so an intent without a message never touches the
		// keyguard.
		mKeyguardLock.disableKeyguard();

		// The wake-up waits 500 ms after the dialog and the keyguard change; the lock is released
		// right away, since its only job is the wake-up.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				wl.acquire();
				wl.release();
			}
		}, 500);

		Log.d(TAG, CLASS + "<generateDialog><Out>");
	}

	private DialogInterface.OnClickListener check = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Log.d(TAG, CLASS + "<OnClickListener><In>");
			// A positive click also dismisses the dialog, so reenableKeyguard can be called both
			// here and in the dismiss listener.
			lockKeyGuard();

			NotifyClass.removeNotification(getBaseContext(), MyGlobalVars.Notify_message);

			// The launch is delayed by the same 500 ms as the finish scheduled on dismissal;
			// unlike the plain dialog, startActivity here is not wrapped in a try.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String action_name = GCMIntentService.setActionName(link, type);
					int intent_case = GCMIntentService.setIntentCase(link, type);
					Intent intent = GCMIntentService.setIntent(getApplication(), link, intent_case, message_id,
							action_name, messageobj);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			}, 500);

			Log.d(TAG, CLASS + "<OnClickListener><Out>");
		}
	};

	private DialogInterface.OnDismissListener odl = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Log.d(TAG, CLASS + "<OnDismissListener><In>");
			lockKeyGuard();
			// Finishing is deferred 500 ms, matching the delay used for the launch after a
			// positive click.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					selfFinish();
				}
			}, 500);

			Log.d(TAG, CLASS + "<OnDismissListener><Out>");
		}
	};

	/**
	 * When isKeyGuardOn is false, nothing here undoes the disable done in generateDialog.
	 */
	private void lockKeyGuard() {
		if (isKeyGuardOn)
			mKeyguardLock.reenableKeyguard();
	}

	private void selfFinish() {
		Log.d(TAG, CLASS + "<selfFinish><In>");
		MessageDialogBlackBG.this.finish();
		overridePendingTransition(0, 0);
		Log.d(TAG, CLASS + "<selfFinish><Out>");
	}

	private void setBarTRANSLUCENT() {
		Log.d(TAG, CLASS + "<setBarTRANSLUCENT><In>");
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		Log.d(TAG, CLASS + "<setBarTRANSLUCENT><Out>");
	}
}
