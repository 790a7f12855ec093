/*
 * Keeps the QR scan history for a tab. onCreate loads the saved list from a LiveChatHistory named
 * "qr_history" and shows a history fragment if it has rows, or an intro fragment if not. It then
 * appends one blank row. handleActivityResult puts each successful scan at the top and offers to
 * open it in Pad_LiveChatWeb on the parent's stack, while DELETE and WEB are the row callbacks
 * from QRListAdapter. onDestroy drops the blank row and writes the list back.
 */
package com.teltario.ia.asusapp.home.QRCode;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.QRcode.qr_intro_frag;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LiveChatHistory;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.home.LiveChat.Pad_LiveChatWeb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class QRCodeActivity extends TabGroupChildActivity implements QRListAdapter.OnQRAListener{

	/**
	 * Cleared after a successful scan and set after a cancelled one.
	 */
	public boolean scanON=false; 
	/**
	 * Rows hold "time" and "content" keys, newest at index 0, with the blank padding row last.
	 */
	public ArrayList<HashMap<String,String>> History = new ArrayList<HashMap<String,String>>();
	public LiveChatHistory QRCH; 
	private TabGroupActivity parentActivity;
	/**
	 * The last scan result, with any added scheme; the confirm listener reads it when pressed.
	 */
	String contents;
	private RelativeLayout rl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.printLog("myasus", "<QRCodeActivity><onCreate><In>");
		View v = LayoutInflater.from(getParent()).inflate(R.layout.qr_activity, null);
		setContentView(v);
		// findView sets parentActivity, which the history store below is built with, so it must
		// run first.
		findView(v);
		
		QRCH = new LiveChatHistory(parentActivity,"qr_history");
		
		History = QRCH.getHistory();
			
		// Checked before the padding row is added, so an empty saved history shows the intro
		// fragment.
		if(History.size()>0){
			Log.d("JSP","HAS QRHISTORY");
			qr_history_frag qr_history = new qr_history_frag();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.qr_his_rl, qr_history, "his");
			ft.commit();
		}
		else{
			Log.d("JSP","NO QRHISTORY");
			qr_intro_frag qr_intro = new qr_intro_frag();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.qr_his_rl, qr_intro, "intro");
			ft.commit();
		}
		HashMap<String,String> item = new HashMap<String,String>();
		item.put("time", "");
		item.put("content", "");
        // Its empty time and content give QRListAdapter a last row it draws without a delete
        // button; onDestroy removes it before saving.
        History.add(item);//for bottom space
		
	}
	
	private void findView(View v){
		parentActivity = (TabGroupActivity) this.getParent();
		
	}
	
	public void onResume(){
		Log.d("myasus", "<QRCodeActivity><onResume><In>");
		//action_menu reset
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search]=1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share]=0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list]=0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]=1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
		//action_menu renew
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.phone_home_qr));
		Log.d("myasus", "<QRCodeActivity><onResume><Out>");
		super.onResume();
		
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		LogTool.printLog("myasus","<QRCodeActivity><handleActivityResult><In>");
		if (resultCode == RESULT_OK) {
		    // Handle successful scan
			contents = data.getStringExtra("SCAN_RESULT");			
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			if(checkURL(contents)){
				
				
				if(!contents.startsWith("http://") && !contents.startsWith("https://")){
					contents = "http://"+contents;
				}
				
				android.app.AlertDialog.Builder msgBox = new android.app.AlertDialog.Builder(parentActivity);
				msgBox.setMessage(contents)
				.setNeutralButton(R.string.cancel,null)
				.setPositiveButton(R.string.check, 
						new deleteOnClickListener())
				.show();

				HashMap<String,String> item = new HashMap<String,String>();
				item.put("time", sdf.format(new Date()));
				item.put("content", contents);
				// Inserted at 0, so the newest scan lists first and the padding row stays last.
				History.add(0,item);
			}
			scanON=false;
		} else if (resultCode == RESULT_CANCELED) {
		    // Handle cancel
			scanON=true;
		}
		LogTool.printLog("myasus","<QRCodeActivity><handleActivityResult><Out>");
	}
	
	public void onDestroy() {
		Log.d("myasus","<QRCodeActivity><onStop><In>");
		Log.d("JSP","History = "+History.toString());
		
		// Removing the last row drops the padding row added in onCreate, so only real scans are
		// saved.
		History.remove(History.size()-1);
		QRCH.updateJSONArray(History);
		
		Log.d("myasus","<QRCodeActivity><onStop><Out>");
		super.onDestroy();
	}
		
	/**
	 * Opens the current contents in Pad_LiveChatWeb, pushed on the parent's stack under that
	 * class's name.
	 */
	class deleteOnClickListener implements DialogInterface.OnClickListener {
			
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent i=new Intent(parentActivity,Pad_LiveChatWeb.class);
			i.putExtra("url", contents);
			parentActivity.startChildActivity(Pad_LiveChatWeb.class.toString(), i);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
	}
	
	private boolean checkURL(String url){
		return true;
	}

	@Override
	public void DELETE(int tag) {
		// tag is a list position from QRListAdapter, which hides the delete button on the last
		// row, so the padding row is not offered for removal.
		History.remove(tag);
	}

	@Override
	public void WEB(final int tag) {
		// The row's content is read again, at the same position, when the positive button is
		// pressed.
		android.app.AlertDialog.Builder msgBox = new android.app.AlertDialog.Builder(parentActivity);
		msgBox.setMessage(History.get(tag).get("content"))
		.setNeutralButton(R.string.cancel,null)
		.setPositiveButton(R.string.check, 
				new DialogInterface.OnClickListener() {
        	        public void onClick(DialogInterface arg0, int arg1) {
        	        	Intent i=new Intent(parentActivity,Pad_LiveChatWeb.class);
        				i.putExtra("url", History.get(tag).get("content"));
        				parentActivity.startChildActivity(Pad_LiveChatWeb.class.toString(), i);
        	        }
        	    })
        	    .show();
		
	}

}
