/*
 * Displays one news item found by search, reading its title, date and preview text from the
 * launching intent into three text views. It runs as a child of a tab group, and while resumed it
 * enables the search and share entries in the main activity's action bar. searchShare sends the
 * item's title, plus a news link built from the current language code and the item's hashed id,
 * through the system share chooser.
 */
package com.teltario.ia.asusapp.Search;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class SearchNewsContentActivity extends TabGroupChildActivity {

	/**
	 * The hosting tab group, taken from getParent; the share chooser is started through it.
	 */
	private TabGroupActivity parentActivity;
	
	private final String className = SearchNewsContentActivity.class.getSimpleName();

	private TextView title, date, content;

	private String NewsPreview = "";
	/**
	 * Not displayed; used only to build the shared link.
	 */
	private String NewsHashedid = "";
	private String NewsTitle = "";
	private String NewsDate = "";

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		super.onCreate(savedInstanceState);
		parentActivity = (TabGroupActivity) getParent();
		setContentView(R.layout.search_news_frag);

		// The extras are read and the views found before setView copies the strings into them.
		getBundle();
		findView();
		setView();
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}

	@Override
	protected void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);

		super.onResume();
		// After the other buttons are hidden, only the search and share menu slots are marked as
		// shown, and the options menu is rebuilt to apply them.
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search]=1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share]=1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}

	private void getBundle() {
		LogTool.FunctionInAndOut(className, "getBundle", InAndOut.In);
		NewsPreview = getIntent().getStringExtra("NewsPreview");
		NewsDate = getIntent().getStringExtra("NewsDate");
		NewsTitle = getIntent().getStringExtra("NewsTitle");
		NewsHashedid = getIntent().getStringExtra("NewsHashedid");

		LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.Out);
	}

	private void findView() {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		title = (TextView) findViewById(R.id.news_detail_title);
		date = (TextView) findViewById(R.id.writeDate);
		content = (TextView) findViewById(R.id.news_detail_content);
		
		
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}

	private void setView() {
		LogTool.FunctionInAndOut(className, "setView", InAndOut.In);
		title.setText(NewsTitle);
		date.setText(NewsDate);
		content.setText(NewsPreview);

		LogTool.FunctionInAndOut(className, "setView", LogTool.InAndOut.Out);
	}

	public void searchShare() {
		LogTool.FunctionInAndOut(className, "searchShare", InAndOut.In);
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, NewsTitle);
			// The link text combines the API's two-letter language code with the hashed id.
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					"http://www.teltario.com/" + MyGlobalVars.Api.getLangTwo()
							+ "/News/" + NewsHashedid);

			parentActivity.startActivity(Intent.createChooser(intent, getResources()
					.getText(R.string.menu_share)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "searchShare", e);
		}
		LogTool.FunctionInAndOut(className, "searchShare", LogTool.InAndOut.Out);

	}

}
