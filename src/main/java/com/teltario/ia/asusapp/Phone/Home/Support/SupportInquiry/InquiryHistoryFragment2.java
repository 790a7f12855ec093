/*
 * Shows the detail of one support inquiry: the id, subject and content strings that the history
 * list passes in its arguments when a row is tapped. onCreateView inflates the layout, and
 * findView copies the three arguments into their text views. onResume sets the main activity's
 * menu flags and title the same way the list page does, so both pages share one action bar state.
 */
package com.teltario.ia.asusapp.Phone.Home.Support.SupportInquiry;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

public class InquiryHistoryFragment2 extends Fragment {
	
	private TabGroupActivity parentActivity;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("myasus","<InquiryHistoryFragment2><onCreate><In>");
		
		Log.d("myasus","<InquiryHistoryFragment2><onCreate><Out>");
	}
	public void onResume() {
		super.onResume();
		Log.d("myasus", "<InquiryHistoryFragment2><onResume><In>");

		// Same flags as the list page, so search and setting stay visible and the rest stay hidden
		// while moving between the two pages.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_filter] = 0;
		MyGlobalVars.mMain.invalidateOptionsMenu();
	    MyGlobalVars.mMain.actionBar.setTitle(this.getActivity().getParent().getResources().getString(R.string.record));
		
		
		Log.d("myasus", "<InquiryHistoryFragment2><onResume><Out>");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("myasus","<InquiryHistoryFragment2><onCreateView><In>");
		View v = inflater.inflate(R.layout.inquiry_history, container, false);
		findView(v);
		Log.d("myasus","<InquiryHistoryFragment2><onCreateView><Return>");
		return v;
	}
	private void findView(View v){
		Log.d("myasus","<InquiryHistoryFragment2><findView><In>");
		parentActivity = (TabGroupActivity)getActivity().getParent();
		
		TextView id= (TextView)v.findViewById(R.id.id);
		// getArguments must hold id, subject and content; the list fragment sets them with
		// setArguments before its transaction.
		id.setText(getArguments().getString("id"));
		TextView subject = (TextView)v.findViewById(R.id.subject);
		subject.setText(getArguments().getString("subject"));
		TextView content = (TextView)v.findViewById(R.id.content);
		// The content is an empty string when the detail request returned no entry.
		content.setText(getArguments().getString("content"));
		
		Log.d("myasus","<InquiryHistoryFragment2><findView><Out>");
	}




}
