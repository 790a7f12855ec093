/*
 * Shows the hot FAQ titles for the current language as tappable rows, each opening its URL in
 * LiveChatWeb inside the parent tab group. onCreateView runs findView first, because it sets the
 * container, parent activity and title array that addView needs. It then loads the title-to-URL
 * map from MyGlobalVars.Api and builds the rows. A tap looks up the URL by the row's displayed
 * text, so titles in the string arrays must match the map's keys. onResume sets the shared action
 * bar menu flags and title for this screen.
 */
package com.teltario.ia.asusapp.Phone.Home.Faq;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatWeb;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.HashMap;

public class HotFaq_frag extends Fragment{

	private LinearLayout ll;
	private String[] faq_title;
	private TabGroupActivity parentActivity;
	/**
	 * Replaced by the map from MyGlobalVars.Api each time the view is created; the initial empty
	 * map only keeps lookups from seeing null.
	 */
	private HashMap<String, String> hotfaq = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    LogTool.printLog("myasus","<HotFaq_frag><onCreate><In>");
	    LogTool.printLog("myasus","<HotFaq_frag><onCreate><Out>");
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    
        LogTool.printLog("myasus","<HotFaq_frag><onCreateView><In>");
        View v = inflater.inflate(R.layout.hot_faq, container, false);
        findView(v);
        hotfaq = MyGlobalVars.Api.getHotFAQ();
        addView();
        LogTool.printLog("myasus","<HotFaq_frag><onCreateView><Return>");
        return v;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Writes flags into the shared action_menu array, with only search and setting set to 1,
		// then invalidateOptionsMenu makes the menu rebuild from them.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
		MyGlobalVars.mMain.invalidateOptionsMenu();		
		MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.phone_home_faq));	
	}

	private void addView (){
		// Clearing first keeps a rebuilt view from stacking a second set of rows.
		ll.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(parentActivity);

		for (int i = 0; i < faq_title.length; i++) {
			// Inflating with a null parent drops the item root's layout params, which is why they
			// are set explicitly before the row is added.
			View v = inflater.inflate(R.layout.faq_item, null);
			final TextView title = (TextView) v.findViewById(R.id.faq_title);
			title.setText(faq_title[i]);
			title.setTextColor(parentActivity.getResources().getColor(R.color.phone_base));
			ImageView right_arrow = (ImageView)v.findViewById(R.id.right_arrow);
			right_arrow.setVisibility(View.GONE);
			View bot_line = v.findViewById(R.id.botline);
			bot_line.setVisibility(View.GONE);

			title.setOnTouchListener(new View.OnTouchListener(){

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The title dims to 0.3 alpha on press and returns to full on cancel or release, and only
		// a release opens the page.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			title.setAlpha(0.3f);
		if (event.getAction() == MotionEvent.ACTION_CANCEL)
			title.setAlpha(1f);
		if (event.getAction() == MotionEvent.ACTION_UP){
			title.setAlpha(1f);
			Intent i = new Intent(parentActivity, LiveChatWeb.class);
			// A title with no entry in hotfaq puts a null url extra.
			i.putExtra("url", hotfaq.get(title.getText()));						
			// Launched through the tab group, keyed by the LiveChatWeb class string, rather than
			// as a top-level activity.
			parentActivity.startChildActivity(LiveChatWeb.class.toString(), i);
		}

		// Returning true, including for ACTION_DOWN, claims the gesture so the later UP and CANCEL
		// events reach this listener.
		return true;
	}
			});

			// Row height is 75 scaled by MyGlobalVars.dpi/160.0: dpi 320 gives 150 px, and dpi 240
			// gives 112.5, truncated to 112.
			v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(75*(MyGlobalVars.dpi/160.0))));
			ll.addView(v);		
		}			
	}

	private void findView(View v) {
		ll=(LinearLayout) v.findViewById(R.id.hot_faq_ll);			
		// The hosting activity's parent must be a TabGroupActivity, or this cast throws.
		parentActivity = (TabGroupActivity) getActivity().getParent();
		// MyGlobalVars.language must be 0 to 9; any other value leaves faq_title unchanged, which
		// is null on a fresh fragment.
		switch (MyGlobalVars.language) {
		case 0:
			faq_title = parentActivity.getResources().getStringArray(
					R.array.faq_title_uk);
			break;
		case 4:
			faq_title = parentActivity.getResources().getStringArray(
					R.array.faq_title_fr);
			break;
		case 1:
			faq_title = parentActivity.getResources().getStringArray(
					R.array.faq_title_tw);
			break;
		case 5:
			faq_title = parentActivity.getResources().getStringArray(
					R.array.faq_title_es);
			break;
		case 6:
			faq_title = parentActivity.getResources().getStringArray(
					R.array.faq_title_de);
			break;
		case 7:
			faq_title = parentActivity.getResources().getStringArray(
					R.array.faq_title_it);
			break;
		case 2:
			faq_title = parentActivity.getResources().getStringArray(
					R.array.faq_title_cn);
			break;
		case 3:
			faq_title = parentActivity.getResources().getStringArray(
					R.array.faq_title_jp);
			break;
		case 9:
			faq_title = parentActivity.getResources().getStringArray(
					R.array.faq_title_us);
			break;
		case 8:
			faq_title = parentActivity.getResources().getStringArray(
					R.array.faq_title_pt);
			break;

		}	
	}
}
