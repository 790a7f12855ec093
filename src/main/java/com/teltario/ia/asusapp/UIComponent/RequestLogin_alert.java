package com.teltario.ia.asusapp.UIComponent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

/**
 * Dialog asking the user to log in. The confirm button opens the old hub's login panel, or the
 * login screen for the newer screens. The cancel button has no listener, so it only dismisses the
 * dialog.
 */
public class RequestLogin_alert extends AlertDialog.Builder {

    public RequestLogin_alert(final Context mContext) {
        super(mContext);
        final String className = "RequestLogin_alert";
        LogTool.FunctionInAndOut(className, "RequestLogin_alert", InAndOut.In);
        this.setMessage(mContext.getResources().getString(R.string.phone_setLogin)).setPositiveButton(mContext.getResources().getString(R.string.check), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The old hub opens its login panel; the newer screens run without the hub and
                // open the login screen.
                if (MyGlobalVars.mMain != null) {
                    MyGlobalVars.mMain.expandLog();
                } else if (mContext instanceof FragmentActivity) {
                    LoginActivity.start((FragmentActivity) mContext);
                }
            }
        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), null);

        LogTool.FunctionInAndOut(className, "RequestLogin_alert", InAndOut.Out);
    }
}
