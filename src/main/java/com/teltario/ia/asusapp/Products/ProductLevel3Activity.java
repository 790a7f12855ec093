/*
 * Shows the third-level product categories for one second-level category as a grid, and opens
 * advanced search for the tapped one. onResume reads the level 2 id from the intent, takes the
 * rows from the shared MyGlobalVars.Level3Product list, and builds a ProductGridAdapter with page
 * code 3. That code makes the adapter read ProductLevel3Name and ProductLineImg. onResume also
 * sets up the main activity's action bar and locks the drawer closed. A tap starts
 * AdvancedSearchActivity inside the parent tab group, passing "Level3" and both ids.
 */
package com.teltario.ia.asusapp.Products;

import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.AdvancedSearchActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductLevel3Activity extends TabGroupChildActivity {

	private ArrayList<HashMap<String, String>> Level3Product = new ArrayList<HashMap<String, String>>();
	private final String className = ProductLevel3Activity.class
			.getSimpleName();
	private GridView gridview;
	private String ProductLevel2Id;
	private TabGroupActivity parentActivity;

	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
		super.onCreate(savedInstanceState);
		parentActivity = (TabGroupActivity) getParent();
		setContentView(R.layout.product_grid_layout);
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}

	/**
	 * Views, bundle data and the adapter are rebuilt on every resume, so changes to
	 * MyGlobalVars.Level3Product are picked up when this screen returns. hideAllBtnOnActionBar
	 * runs first, and then only search, list and setting are flagged on before the menu is
	 * invalidated.
	 */
	protected void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
		getBundle();
		findView();
		setGrid();
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		// The drawer indicator is turned off and the drawer is locked closed while this screen is
		// showing.
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}
	protected void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
	}
	private void getBundle() {
		LogTool.FunctionInAndOut(className, "getBundle", InAndOut.In);
		ProductLevel2Id = getIntent().getStringExtra("ProductLevel2Id");		
		LogTool.FunctionInAndOut(className, "getBundle", InAndOut.Out);
	}
	
	private void setGrid(){
		LogTool.FunctionInAndOut(className, "setGrid", InAndOut.In);
		// The field now refers to the global list itself, and the click handler reads ids from
		// that same list by position.
		Level3Product = MyGlobalVars.Level3Product;
		gridview.setAdapter(new ProductGridAdapter(
				parentActivity, Level3Product, 3));
		gridview.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String ProductLevel3Id = Level3Product.get(position)
						.get("ProductLevel3Id");
				IntenttoAcivity(AdvancedSearchActivity.class, "Level3",
						ProductLevel2Id, ProductLevel3Id);
			}
		});
		LogTool.FunctionInAndOut(className, "setGrid", InAndOut.Out);
	}
	
	private void findView(){
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
		parentActivity = (TabGroupActivity) getParent();
		gridview = (GridView) findViewById(R.id.phone_product_grid);
		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
	
	/**
	 * The child activity starts through the parent tab group, with cls.toString() as its key. It
	 * receives the source page tag and both level ids as extras.
	 */
	private void IntenttoAcivity(Class<?> cls, String page,
			String ProductLevel2Id, String ProductLevel3Id) {
		LogTool.FunctionInAndOut(className, "IntenttoAcivity", InAndOut.In);
		Intent intent = new Intent(parentActivity, cls);
		intent.putExtra("from", page);
		intent.putExtra("ProductLevel2Id", ProductLevel2Id);
		intent.putExtra("ProductLevel3Id", ProductLevel3Id);
		parentActivity.startChildActivity(cls.toString(), intent);
		LogTool.FunctionInAndOut(className, "IntenttoAcivity", InAndOut.Out);
	}
	
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
	}

}
