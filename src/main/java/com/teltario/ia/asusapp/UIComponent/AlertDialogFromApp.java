/*
 * Shows a one-button message dialog from anywhere in the app by launching an activity whose only
 * job is to host it. showMessage starts the activity from the application context and passes the
 * text as the "msg" extra. onCreate reads that extra, shows a non-cancelable AlertDialog and
 * finishes the activity once the dialog is dismissed.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

public class AlertDialogFromApp extends AppCompatActivity {

	private final String TAG = "AlertDialogFromApp";

	public static void showMessage(String msg) {
		Intent intent = new Intent(MyGlobalVars.appContext, AlertDialogFromApp.class);
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
		// context; NO_ANIMATION together with overridePendingTransition(0, 0) suppresses the
		// transitions.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("msg", msg);
		MyGlobalVars.appContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogTool.trace(TAG, "onCreate", LogTool.InAndOut.In);

		super.onCreate(savedInstanceState);

		overridePendingTransition(0, 0);

		Window window = getWindow();

		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		Intent intent = this.getIntent();
		String msg = intent.getStringExtra("msg");

		// A null button listener still dismisses the dialog when pressed, which fires the dismiss
		// listener below.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(R.string.check, null).create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				if (! isFinishing())
				{
					AlertDialogFromApp.this.finish();
					AlertDialogFromApp.this.overridePendingTransition(0, 0);
				}
			}
		});

		// Back presses and outside touches do not close the dialog, so the button is the user's
		// way to dismiss it and finish the activity.
		dialog.setCancelable(false);
		dialog.show();

		LogTool.trace(TAG, "onCreate", LogTool.InAndOut.Out);
	}
}
