package com.teltario.ia.asusapp.UIComponent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

/**
 * Dialog asking the user to log in. The confirm button calls MyGlobalVars.mMain.expandLog(). The
 * cancel button has no listener, so it only dismisses the dialog.
 */
public class RequestLogin_alert extends AlertDialog.Builder {

    public RequestLogin_alert(Context mContext) {
        super(mContext);
        final String className = "RequestLogin_alert";
        LogTool.FunctionInAndOut(className, "RequestLogin_alert", InAndOut.In);
        this.setMessage(mContext.getResources().getString(R.string.phone_setLogin)).setPositiveButton(mContext.getResources().getString(R.string.check), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyGlobalVars.mMain.expandLog();
            }
        }).setNegativeButton(mContext.getResources().getString(R.string.cancel), null);

        LogTool.FunctionInAndOut(className, "RequestLogin_alert", InAndOut.Out);
    }
}
