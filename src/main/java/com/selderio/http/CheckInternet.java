package com.selderio.http;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

/**
 * Provides the ability to check the availability of the network
 */
public class CheckInternet{

	/**
	 * Kept for the object's lifetime. checkInternetConnection builds a dialog on it, so that
	 * method needs an Activity context.
	 */
	private Context mContext;
	private final String className = CheckInternet.class.getSimpleName() ;
	
	public CheckInternet(Context context){
		LogTool.FunctionInAndOut(className, "CheckInternet", LogTool.InAndOut.In);
		this.mContext = context;
		LogTool.FunctionInAndOut(className, "CheckInternet", LogTool.InAndOut.Out);
	}
	
	/**
	 * <pre>
	 * This function is used to check if the network is available and if the network is
	 * not available, activate a dialog.
	 * </pre>
	 * 
	 * @return returns true if the network is available, if not return false.
	 */
	public boolean checkInternetConnection() {
        LogTool.FunctionInAndOut(className, "checkInternetConnection", LogTool.InAndOut.In);
		// get Connectivity Manager object to check connection
        boolean bResult ;
        
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when there is no default network, so null is tested
		// first. A network that is still connecting counts as available, so true does not promise
		// that a request will succeed.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// Check for network connections
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			LogTool.FunctionReturn(className,"checkInternetConnection",0);
			bResult = true;
		} else {
			// build an AlertDialog to notify the user
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(mContext);
			MyAlertDialog.setMessage(mContext.getResources().getString(R.string.check_connection));
			MyAlertDialog.setPositiveButton(mContext.getResources().getString(R.string.check), null);
			// show() does not block. False is returned at once, before the user presses the
			// button, and the null listener only closes the dialog.
			MyAlertDialog.show();
            LogTool.FunctionReturn(className,"checkInternetConnection",1);
            bResult = false;
		}
        return bResult;
	}
	
	/**
	 * Same test as checkInternetConnection, but the user sees nothing on failure, so the caller
	 * has to report it.
	 */
	public boolean checkInternetConnectionNoDialog(){
        LogTool.FunctionInAndOut(className, "checkInternetConnectionNoDialog", LogTool.InAndOut.In);
        boolean bResult;
        // get Connectivity Manager object to check connection
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// Check for network connections
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			LogTool.FunctionReturn(className,"checkInternetConnectionNoDialog",0);
			bResult = true;
		} else {
			LogTool.FunctionReturn(className,"checkInternetConnectionNoDialog",1);
			bResult = false;
		}
        return bResult;
	}
	
	public boolean checkInternetConnectionShowToast(){
        LogTool.FunctionInAndOut(className, "checkInternetConnectionShowToast", LogTool.InAndOut.In);
        boolean bResult;
        
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// Check for network connections
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			LogTool.FunctionReturn(className,"checkInternetConnectionShowToast",0);
			bResult = true;
		} else {
			// A short toast instead of a dialog, so any Context works and the user is not
			// interrupted.
			Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
			LogTool.FunctionReturn(className,"checkInternetConnectionShowToast",1);
			bResult = false;
		}
        return bResult;
	}
}
