/*
 * Shows one alert dialog for a push message passed as a JSON string in the "Message" intent extra,
 * in an activity with no open or close animation and translucent system bars. onCreate parses the
 * JSON into fields, then builds the dialog from them. The positive button clears the message
 * notification and starts the activity chosen by GCMIntentService from link and type. Any
 * dismissal finishes the activity, so the activity lives only as long as its dialog.
 */
package com.teltario.ia.asusapp.notify.GCM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.notify.NotifyClass;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDialog extends Activity {
	private String TAG = "myasus";
	private String CLASS = "<MessageDialog>";
	private String messageobj;
	private int type;
	private String msgShort;
	private String message_id = "";
	private String link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, CLASS + "<onCreate><In>");

		// Zero animations here and in selfFinish keep the activity's own open and close
		// transitions invisible.
		overridePendingTransition(0, 0);
		setBarTRANSLUCENT();

		messageobj = getIntent().getStringExtra("Message");

		// Without the extra there is nothing to show, so the activity finishes at once.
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
			// getInt and getString throw on a missing key, and the fields after it keep their
			// defaults; if only "link" is absent, type, msgShort and message_id are set while link
			// stays null.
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
		// No listener is needed here, since the dialog dismisses itself and the dismiss listener
		// finishes the activity.
		DialogBuilder.setNegativeButton(getResources().getString(R.string.setting_noti_switchoff), null);
		DialogBuilder.setPositiveButton(getResources().getString(R.string.setting_noti_dialog_lv_check), check);
		AlertDialog dialog = DialogBuilder.create();
		// Fires after either button or a cancel, which is what ends the activity.
		dialog.setOnDismissListener(odl);
		dialog.show();
		Log.d(TAG, CLASS + "<generateDialog><Out>");
	}

	private DialogInterface.OnClickListener check = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Log.d(TAG, CLASS + "<OnClickListener><In>");

			NotifyClass.removeNotification(getBaseContext(), MyGlobalVars.Notify_message);
			// The action name and the intent case both come from the same link and type; the case
			// then picks the intent setIntent builds.
			String action_name = GCMIntentService.setActionName(link, type);
			int intent_case = GCMIntentService.setIntentCase(link, type);
			Intent intent = GCMIntentService.setIntent(getApplication(), link, intent_case, message_id, action_name,
					messageobj);
			// The target is opened in a new task and any existing copy of it is brought forward
			// with the activities above it cleared.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);

			// A failed launch is only logged; the dialog still dismisses and the activity still
			// finishes.
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d(TAG, CLASS + "<OnClickListener><Out>");
		}
	};

	private DialogInterface.OnDismissListener odl = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Log.d(TAG, CLASS + "<OnDismissListener><In>");
			selfFinish();
			Log.d(TAG, CLASS + "<OnDismissListener><Out>");
		}
	};

	private void selfFinish() {
		Log.d(TAG, CLASS + "<selfFinish><In>");
		MessageDialog.this.finish();
		overridePendingTransition(0, 0);
		Log.d(TAG, CLASS + "<selfFinish><Out>");
	}

	private void setBarTRANSLUCENT() {
		Log.d(TAG, CLASS + "<setBarTRANSLUCENT><In>");
		Window window = getWindow();
		// Both system bars are made translucent before any dialog is shown.
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		Log.d(TAG, CLASS + "<setBarTRANSLUCENT><Out>");
	}

}
