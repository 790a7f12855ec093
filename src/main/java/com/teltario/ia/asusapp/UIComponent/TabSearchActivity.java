/*
 * Hosts the search tab: on creation it stores itself in MyGlobalVars.tabSearchActivity and starts
 * SearchActivity as its first child with a preset query. Activity results and the back key go
 * straight to TabGroupActivity, wrapped only in entry and exit logging.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Intent;
import android.os.Bundle;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Search.SearchActivity;

public class TabSearchActivity extends TabGroupActivity {
	private final String className = TabSearchActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		
		MyGlobalVars.tabSearchActivity = this;
		
		// The extras mark the launch as coming from the search tab and seed the search with the
		// key "Asus"; the child is registered under SearchActivity's class string.
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		intent.putExtra("from", "search");
		intent.putExtra("searchKey", "Asus");
		startChildActivity(SearchActivity.class.toString(), intent);
		
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		LogTool.FunctionInAndOut(className, "onActivityResult", LogTool.InAndOut.In);
		
		LogTool.FunctionInAndOut(className, "onActivityResult", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onBackPressed() {
		LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.In);
		
		super.onBackPressed();
		
		LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.Out);
	}
}
