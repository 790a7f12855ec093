/*
 * Tab-group child activity that shows one news item's title and preview text, taken from intent
 * extras. On resume it sets the shared action bar: search, share and setting buttons, with the
 * "title" extra as the title. On destroy it restores the same menu without share. searchShare
 * sends a plain-text share whose text is a news URL built from the language code and the item's
 * hashed id.
 */
package com.teltario.ia.asusapp.Phone.Search;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

public class Search_News_Fragment extends TabGroupChildActivity {
	private TabGroupActivity parentActivity;
	/**
	 * These defaults are overwritten in onCreate, and getStringExtra returns null for a missing
	 * extra.
	 */
	private String NewsTitle = "";
	private String NewsPreview = "";
	private String NewsHashedid = "";
	private final String className = Search_News_Fragment.class.getSimpleName() ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "Search_News_Fragment", LogTool.InAndOut.In);
		// layout init
		setContentView(R.layout.phone_search_news);
		NewsTitle = getIntent().getStringExtra("NewsTitle");
		NewsPreview = getIntent().getStringExtra("NewsPreview");
		NewsHashedid = getIntent().getStringExtra("NewsHashedid");
		// Must follow setContentView because it looks up views in that layout, and it sets
		// parentActivity, which searchShare needs.
		findView();
		LogTool.FunctionInAndOut(className, "Search_News_Fragment", LogTool.InAndOut.Out);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		// Share is enabled only while this screen is resumed; onDestroy leaves it out.
		MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(getIntent().getStringExtra(
				"title"));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
		// Leaves search and setting flagged so the previous screen's menu shows them again.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
	}

	public void searchShare() {
		LogTool.FunctionInAndOut(className, "searchShare", LogTool.InAndOut.In);
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, NewsTitle);
			// The text is the site root, then the two-letter language, then "/News/", then the
			// hashed id, e.g. language "en" and id "abc" end in "/en/News/abc".
			intent.putExtra(
					Intent.EXTRA_TEXT,
					"http://www.teltario.com/" + MyGlobalVars.Api.getLangTwo()
							+ "/News/" + NewsHashedid);
			// The chooser is started from the parent tab activity. If nothing can receive it, the
			// exception is only logged.
			parentActivity.startActivity(Intent.createChooser(intent,
					getResources().getText(R.string.menu_share)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "searchShare", e);
		}
		LogTool.FunctionInAndOut(className, "searchShare", LogTool.InAndOut.Out);
	}

	private void findView() {
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		// The parent must be a TabGroupActivity or this cast throws.
		parentActivity = (TabGroupActivity) this.getParent();
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(NewsTitle);
		TextView t = (TextView) findViewById(R.id.news_content);
		t.setText(NewsPreview);
		LoadingProgressDialog loadingDialog = new LoadingProgressDialog(
				parentActivity);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage(parentActivity.getResources().getString(
				R.string.loading));
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
}
