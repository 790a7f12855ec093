/*
 * Shows third-level product entries as a grid inside a tab group and, on a tap, opens the
 * filter-result screen for that entry. onCreate copies the global MyGlobalVars.Level3Product list
 * into the adapter's backing list, reads the level-2 id from the launching intent, and builds a
 * history dialog whose item clicks open the product view. A grid tap filters the global
 * controllerGroupName and controllerItem lists down to the tapped level-3 id, stores the matches
 * in the Level3 globals, then starts PhoneFilterResult through the parent TabGroupActivity. Each
 * onResume reconfigures the main activity's shared action bar and locks the drawer.
 */
package com.teltario.ia.asusapp.Phone.Home.Products;

import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.Products.ProductsHistoryDialog;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneProductLevel3Activity extends TabGroupChildActivity {
	//ui
	private TabGroupActivity parentActivity;
	public GridView gv;
	/**
	 * Backing list for the grid adapter; it is filled once in findView and cleared in onDestroy.
	 */
	private ArrayList<HashMap<String, String>> level3 = new ArrayList<HashMap<String, String>>(); 
	/**
	 * Read from the launching intent in getBundle and forwarded unchanged with every filter-result
	 * launch.
	 */
	private String ProductLevel2Id;
	private PhoneProductGridAdapter ProductAdapter;
	private final String className = PhoneProductLevel3Activity.class.getSimpleName();
	public ProductsHistoryDialog historyDialog;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate",LogTool.InAndOut.In);
			setContentView(R.layout.product_grid_layout);	
			// This screen must be hosted by a TabGroupActivity; any other kind of parent makes
			// this cast throw ClassCastException.
			parentActivity = (TabGroupActivity) this.getParent();
			// findView runs before getBundle; this order is fine because only the click listener
			// reads ProductLevel2Id, and it runs later.
			findView();
			getBundle();
			// The dialog uses the parent as its context, and the listener makes picking a history
			// row open PhoneProductView.
			historyDialog = new ProductsHistoryDialog(parentActivity);
			historyDialog.setListViewListener(history_lv_listener);
		LogTool.FunctionInAndOut(className, "onCreate",LogTool.InAndOut.Out);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		LogTool.FunctionInAndOut(className, "onStart",LogTool.InAndOut.In);
			((MyGlobalVars)this.getApplicationContext()).setGATrack("ProductLevel3");
		LogTool.FunctionInAndOut(className, "onStart",LogTool.InAndOut.Out);
	}
	
	@Override
	public void onStop(){
		LogTool.FunctionInAndOut(className, "onStop",LogTool.InAndOut.In);
			// Dismissing here keeps a showing dialog from outliving the visible screen.
			if (historyDialog != null && historyDialog.isShowing()) {
				historyDialog.dismiss();
			}
		LogTool.FunctionInAndOut(className, "onStop",LogTool.InAndOut.Out);
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
			// The action bar belongs to the main activity and is shared by all screens. Each
			// resume hides every button, re-enables search, list and setting by setting their
			// flags to 1, and calls invalidateOptionsMenu so the menu is rebuilt from those flags.
			MyGlobalVars.mMain.hideAllBtnOnActionBar();
			MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
			MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
			MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
			MyGlobalVars.mMain.invalidateOptionsMenu();
			MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources()
					.getString(R.string.phone_home_products));
			MyGlobalVars.mMain.actionBar.setSubtitle(null);
			
			// The drawer indicator is disabled and the drawer is locked closed, so the navigation
			// drawer cannot be opened from this screen.
			MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
			MyGlobalVars.mMain.mDrawerLayout
					.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}

	@Override
	public void onPause() {
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy",LogTool.InAndOut.In);
			// Releases the backing list and the adapter loader's image cache; the null check
			// covers teardown before findView created the adapter.
			level3.clear();
			if(ProductAdapter != null){
				ProductAdapter.imageLoader.clearCache();
			}
		LogTool.FunctionInAndOut(className, "onDestroy",LogTool.InAndOut.Out);
	}
	
	@SuppressWarnings("rawtypes")
	private void IntenttoAcivity(Class toClass,String page,String ProductLevel2Id,String ProductLevel3Id){
		LogTool.FunctionInAndOut(className, "IntenttoAcivity",LogTool.InAndOut.In);
			// While the activity is finishing, no child is started and a debug message is logged
			// instead of the Out trace.
			if(isFinishing() == false){
	    		Intent intent = new Intent(parentActivity, toClass);
		    	intent.putExtra("from", page);
		    	intent.putExtra("ProductLevel2Id", ProductLevel2Id);
		    	intent.putExtra("ProductLevel3Id", ProductLevel3Id);
		    	// The class's toString, for example "class ...PhoneFilterResult", is the child's
		    	// id in the tab group.
		    	parentActivity.startChildActivity(toClass.toString(), intent);
				LogTool.FunctionInAndOut(className, "IntenttoAcivity",LogTool.InAndOut.Out);
			}else{
				LogTool.Message(Log.DEBUG, "JSP", "Level3 IS FINISHING");
		    }
	}
	
	private void findView(){
		LogTool.FunctionInAndOut(className, "findView",LogTool.InAndOut.In);
			// The click listener indexes the global list by position, so grid positions map to the
			// right entry only while the global list still matches this copy.
			level3.addAll(MyGlobalVars.Level3Product);
			
			// Page code 3 equals the adapter's level-3 constant, so cells show ProductLevel3Name
			// captions.
			ProductAdapter    =   new PhoneProductGridAdapter(parentActivity, level3,3);
			gv = (GridView)findViewById(R.id.phone_product_grid);
			gv.setAdapter(ProductAdapter);
			gv.setOnItemClickListener(gv_listener);
		LogTool.FunctionInAndOut(className, "findView",LogTool.InAndOut.Out);
	}
	
	private void getBundle(){
		LogTool.FunctionInAndOut(className, "getBundle",LogTool.InAndOut.In);
			ProductLevel2Id = this.getIntent().getStringExtra("ProductLevel2Id");
		LogTool.FunctionInAndOut(className, "getBundle",LogTool.InAndOut.Out);
	}
	
	private AdapterView.OnItemClickListener gv_listener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			LogTool.FunctionInAndOut(className, "gv_listener><onItemClick", LogTool.InAndOut.In);
				String productlevel3id = MyGlobalVars.Level3Product.get(position).get("ProductLevel3Id");
				// Fresh lists replace any selection left by an earlier tap.
				MyGlobalVars.Level3controllerGroupName = new ArrayList<>();
				MyGlobalVars.Level3controllerItem = new ArrayList<>();
				// controllerGroupName and controllerItem are read as parallel lists, so matches
				// are copied in pairs by the same index; if entries 0 and 2 carry the tapped id,
				// both new lists hold those two entries in that order.
				for(int i =0;i<MyGlobalVars.controllerGroupName.size();i++){
					if(MyGlobalVars.controllerGroupName.get(i).get("ProductLevel3Id").equals(productlevel3id)){
						MyGlobalVars.Level3controllerGroupName.add(MyGlobalVars.controllerGroupName.get(i));
						MyGlobalVars.Level3controllerItem.add(MyGlobalVars.controllerItem.get(i));
					}
				}
				// "Level3" is passed as the from value so the filter-result screen knows where it
				// was opened from.
				IntenttoAcivity(PhoneFilterResult.class,"Level3",ProductLevel2Id,productlevel3id);
			LogTool.FunctionInAndOut(className, "gv_listener><onItemClick", LogTool.InAndOut.Out);
		}
	};
	
	private AdapterView.OnItemClickListener history_lv_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			LogTool.FunctionInAndOut(className,
					"history_lv_listener",
					LogTool.InAndOut.In);
				Intent intent = new Intent(parentActivity,
						PhoneProductView.class);
				intent.putExtra("toView", "overview");
				// History rows are raw maps; their keys ProductHashedId, model and image become
				// the extras productHashedId, BlockImg and image.
				intent.putExtra("productHashedId", (String) ((HashMap<?, ?>) historyDialog.getHistoryList()
						.get(position)).get("ProductHashedId"));
				intent.putExtra("BlockImg", (String) ((HashMap<?, ?>) historyDialog.getHistoryList()
						.get(position)).get("model"));
				intent.putExtra("image", (String) ((HashMap<?, ?>) historyDialog.getHistoryList()
						.get(position)).get("image"));
				// The dialog is closed before the product view child is started.
				historyDialog.dismiss();
				parentActivity.startChildActivity(PhoneProductView.class
						.toString(), intent);
			LogTool.FunctionInAndOut(className,
					"history_lv_listener",
					LogTool.InAndOut.Out);
		}
	};

}
