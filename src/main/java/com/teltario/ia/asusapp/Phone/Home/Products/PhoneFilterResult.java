/*
 * Shows a grid of products for one product level and lets the user narrow it with an
 * advanced-search filter dialog whose options come from group and value lists in MyGlobalVars.
 * onCreate builds the views and dialogs through findView, reads the intent extras through
 * getBundle, then picks the Level3 or the default option lists by the "from" extra and loads the
 * first results on a background thread. Ticking a value flips its "Toggle" entry and rebuilds the
 * filter and filterCategory strings. Confirming the dialog sends those strings to the search API
 * and replaces the grid, while cancelling restores a snapshot taken when the dialog opened.
 * Tapping a product or a history entry opens PhoneProductView as a child of the tab group parent.
 */
package com.teltario.ia.asusapp.Phone.Home.Products;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.Products.ProductsHistoryDialog;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneFilterResult extends TabGroupChildActivity {
	/**
	 * The enclosing tab group, taken from getParent in onCreate; dialogs, the adapter and child
	 * navigation all use it as their context, so it must be set before findView runs.
	 */
	private TabGroupActivity parentActivity;

	/**
	 * Grid adapter bound to searchResult; every change to that list is followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private PhoneProductGridAdapter ProductAdapter;
	public ProductsHistoryDialog historyDialog;
	public GridView gv;
	/**
	 * The expandable option list inside the filter dialog's layout, not inside the activity's own
	 * layout.
	 */
	private ExpandableListView elv;
	private ProductsExpandableAdapter pea;
	/**
	 * Built once in findView and shown from outside this class; its show, cancel and button
	 * listeners keep deviceArray and the filter strings consistent.
	 */
	public AlertDialog filterDialog;
	private LoadingProgressDialog loadingDialog;


	/**
	 * Current query strings: value ids joined by "," inside a group and ";" between groups, split
	 * into non-category and category groups; first filled from the intent extras, then rebuilt on
	 * each tick.
	 */
	private String filter = "", filterCategory = "";
	/**
	 * Copies of filter and filterCategory taken when the dialog is shown, put back when it is
	 * cancelled or dismissed with the negative button.
	 */
	private String tmp_filter = "", tmp_filterCategory = "";
	private String ProductLevel2Id, ProductLevel3Id;
	/**
	 * Products shown in the grid, one map per product with keys such as ProductName,
	 * ProductHashedId and Image; findView replaces this initial list before the adapter is
	 * created.
	 */
	private ArrayList<HashMap<String, String>> searchResult = new ArrayList<HashMap<String, String>>();
	/**
	 * Option group headers, index-aligned with deviceArray; each map's "isCategory" value decides
	 * which filter string the group's values go into.
	 */
	private ArrayList<HashMap<String, String>> AOList = new ArrayList<HashMap<String, String>>();
	/**
	 * Option values per group; each map carries AdvancedSearchValueId, AdvancedSearchValueName and
	 * a "Toggle" of "YES" or "NO". addAll copies only the outer list, so until a cancel restore
	 * the inner lists and maps are the ones held in MyGlobalVars.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> deviceArray = new ArrayList<ArrayList<HashMap<String, String>>>();
	/**
	 * Per-map copy of deviceArray taken when the dialog is shown, so later toggles do not change
	 * it.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> tmp_deviceArray = new ArrayList<ArrayList<HashMap<String, String>>>();
	/**
	 * Intent extra choosing the option source: "Level3" selects the Level3 lists and level-3
	 * search, anything else the default lists and hot products.
	 */
	private String from;

	private final String className = PhoneFilterResult.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className,"onCreate",InAndOut.In);
		setContentView(R.layout.product_grid_layout);
		// Must run before findView, which builds its dialogs and adapter with parentActivity.
		parentActivity = (TabGroupActivity) getParent();
		findView();
		// getBundle must run before the branch below, which dereferences from; a missing "from"
		// extra throws here.
		getBundle();
		historyDialog = new ProductsHistoryDialog(parentActivity);
		historyDialog.setListViewListener(history_lv_listener);
		if (from.equals("Level3")) {
			// The adapter starts on the global lists, while AOList and deviceArray below get their
			// own outer lists; the first pea.refresh switches the adapter to deviceArray.
			pea = new ProductsExpandableAdapter(parentActivity, MyGlobalVars.Level3controllerGroupName,MyGlobalVars.Level3controllerItem);
			AOList.clear();
			deviceArray.clear();
			tmp_deviceArray.clear();
			AOList.addAll(MyGlobalVars.Level3controllerGroupName);
			deviceArray.addAll(MyGlobalVars.Level3controllerItem);
			elv.setAdapter(pea);
			// The network call runs off the UI thread; results and the dialog dismissal are posted
			// back with runOnUiThread, and skipped if the activity is finishing by then.
			Thread ApiThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
						result.addAll(MyGlobalVars.Api.getFilterAdvancedSearchResultByLevel3(
								ProductLevel2Id, ProductLevel3Id, "0"));
						if (!isFinishing()){
							PhoneFilterResult.this.runOnUiThread(new Runnable() {
								public void run() {
									// Appends rather than replaces, since the list is still empty
									// from findView at this point.
									searchResult.addAll(result);
									ProductAdapter.notifyDataSetChanged();
									loadingDialog.dismiss();
								}
							});
						}
					} catch (Exception e) {
						if (!isFinishing()){
							PhoneFilterResult.this.runOnUiThread(new Runnable() {
								public void run() {
									loadingDialog.dismiss();
									Toast.makeText(
											parentActivity,
											parentActivity.getResources().getString(
													R.string.fetch_file_failue),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						e.printStackTrace();
						LogTool.FunctionException(className,"onCreate",e,0);
					}
				}
			});
			ApiThread.start();
			// Shown after the thread starts; the posted runnable dismisses it once the result
			// arrives or the call fails.
			if (!isFinishing())
				loadingDialog.show();
		} else {
			pea = new ProductsExpandableAdapter(parentActivity, MyGlobalVars.controllerGroupName,MyGlobalVars.controllerItem);
			AOList.clear();
			deviceArray.clear();
			AOList.addAll(MyGlobalVars.controllerGroupName);
			deviceArray.addAll(MyGlobalVars.controllerItem);
			LogTool.Message(Log.DEBUG, "JSP", "AO LIST = " + AOList);
			LogTool.Message(Log.DEBUG, "JSP", "deviceArray = " + deviceArray);
			elv.setAdapter(pea);
			Thread ApiThread = new Thread(new Runnable() {
				public void run() {

					try {
						// The result is not taken from a return value; the posted runnable reads
						// MyGlobalVars.HotProductNodeArray after this call completes.
						MyGlobalVars.Api.getHotProduct(ProductLevel2Id);
						if (!isFinishing()){
							runOnUiThread(new Runnable() {
								public void run() {
									searchResult.addAll(MyGlobalVars.HotProductNodeArray);
									ProductAdapter.notifyDataSetChanged();	
									loadingDialog.dismiss();								
								}
							});	
						}						
					} catch (Exception e) {
						if (!isFinishing()){
							runOnUiThread(new Runnable() {
								public void run() {
									loadingDialog.dismiss();
									Toast.makeText(
											parentActivity,
											parentActivity.getResources().getString(
													R.string.fetch_file_failue),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						e.printStackTrace();	
						LogTool.FunctionException(className,"onCreate",e,1);
					}
				}
			});
			ApiThread.start();
			if (!isFinishing()){
				loadingDialog.show();
			}
		}
		// Every group starts expanded, and the group click listener returning true keeps them from
		// being collapsed by a tap.
		for (int i = 0; i < pea.getGroupCount(); i++)
			elv.expandGroup(i);
		elv.setOnGroupClickListener(new OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		elv.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent,
					View v, int groupPosition, final int childPosition, long id) {
				// Empty groups ignore clicks.
				if (deviceArray.get(groupPosition).size() > 0) {
					CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
					String s = deviceArray.get(groupPosition).get(childPosition).get("AdvancedSearchValueName");
					// The checkbox still shows the state from before this tap, so the stored
					// Toggle is set to its opposite; unchecked becomes "YES", checked becomes
					// "NO".
					if (!cb.isChecked())
						deviceArray.get(groupPosition).get(childPosition).put("Toggle", "YES");
					else
						deviceArray.get(groupPosition).get(childPosition).put("Toggle", "NO");
					if (!isFinishing()){
						parentActivity.runOnUiThread(new Runnable() {
							public void run() {
								// Redraws the checkboxes from the updated Toggle values;
								// runOnUiThread runs the runnable at once when called on the UI
								// thread, as it is here.
								pea.refresh(deviceArray);
							}
						});
					}
					// Both strings are rebuilt after every tap so a later confirm uses the current
					// ticks without recomputing.
					filter = getFilters();
					filterCategory = getFiltersCategory();
				}
				// Returning false leaves the click unconsumed, so default list handling still
				// runs.
				return false;
			}
		});
		LogTool.FunctionInAndOut(className,"onCreate",InAndOut.Out);
	}

	/**
	 * Joins the AdvancedSearchValueId of every "YES" value in groups whose isCategory is not "1",
	 * with "," inside a group and ";" before the next group that has a tick. Example: group A
	 * (non-category) ticks 11 and 12, group B (category) ticks 20, group C (non-category) ticks
	 * 31. i=0 gives "11,12" and adds no ";" because B is a category group; i=1 adds only ";" since
	 * C has a tick; i=2 gives "11,12;31".
	 */
	private String getFilters() {
		LogTool.FunctionInAndOut(className,"getFilters",InAndOut.In);
		int i, j;
		String Filters = "";
		for (i = 0; i < deviceArray.size(); i++) {
			String isCategory = AOList.get(i).get("isCategory");
			int valueCount = 0;
			// Every map must hold "Toggle" and every AOList entry "isCategory", and AOList must be
			// at least as long as deviceArray, or these lookups throw.
			if (!isCategory.equals("1"))
				for (j = 0; j < deviceArray.get(i).size(); j++) {
					if (deviceArray.get(i).get(j).get("Toggle")
							.equals("YES")) {
						String AdvancedSearchValueId = deviceArray.get(i).get(j).get("AdvancedSearchValueId");
						if (valueCount == 0)
							Filters += AdvancedSearchValueId;
						else
							Filters += "," + AdvancedSearchValueId;
						valueCount++;
					}
				}
			// Looks one group ahead so the separator appears only when more ids follow.
			if (i < deviceArray.size() - 1) {
				int yesCount = 0;
				if (!AOList.get(i + 1).get("isCategory").equals("1"))
					for (j = 0; j < deviceArray.get(i + 1).size(); j++) {
						if (deviceArray.get(i + 1).get(j)
								.get("Toggle").equals("YES"))
							yesCount++;
					}
				if (yesCount > 0) {
					// The length check keeps a leading ";" out when no earlier group had a tick: A
					// with none and B ticking 31 gives "31", not ";31".
					if (Filters.length() > 0) {
						Filters += ";";
					}
				}
			}
		}
		LogTool.FunctionReturn(className,"getFilters");
		return Filters;
	}

	/**
	 * Same joining as getFilters, limited to groups whose isCategory is "1"; with the example
	 * there, this returns "20".
	 */
	private String getFiltersCategory() {
		LogTool.FunctionInAndOut(className,"getFiltersCategory",InAndOut.In);
		int i, j;
		String FiltersCategory = "";
		for (i = 0; i < deviceArray.size(); i++) {
			String isCategory = AOList.get(i).get("isCategory");
			int valueCount = 0;
			if (isCategory.equals("1"))
				for (j = 0; j < deviceArray.get(i).size(); j++) {
					if (deviceArray.get(i).get(j).get("Toggle").equals("YES")) {
						String AdvancedSearchValueId = deviceArray.get(i).get(
								j).get("AdvancedSearchValueId");
						if (valueCount == 0)
							FiltersCategory += AdvancedSearchValueId;
						else
							FiltersCategory += "," + AdvancedSearchValueId;
						valueCount++;
					}
				}
			if (i < deviceArray.size() - 1) {
				int yesCount = 0;
				if (AOList.get(i + 1).get("isCategory").equals("1"))
					for (j = 0; j < deviceArray.get(i + 1).size(); j++) {
						if (deviceArray.get(i + 1).get(j).get("Toggle").equals("YES"))
							yesCount++;
					}
				if (yesCount > 0) {
					if (FiltersCategory.length() > 0) {
						FiltersCategory += ";";
					}
				}
			}
		}
		LogTool.FunctionReturn(className,"getFiltersCategory");
		return FiltersCategory;
	}
	
	/**
	 * Returns false only when both the group list and the item list of the source picked by from
	 * are empty, which hides the filter button in onResume.
	 */
	private boolean checkFilter() {
		LogTool.FunctionInAndOut(className,"checkFilter",InAndOut.In);
		boolean bool = false;
		if (from.equals("Level3") && MyGlobalVars.Level3controllerGroupName.size() == 0 && MyGlobalVars.Level3controllerItem.size() == 0) {
			LogTool.FunctionReturn(className,"getFiltersCategory",0);
		}
		else if (!from.equals("Level3") && MyGlobalVars.controllerGroupName.size() == 0 && MyGlobalVars.controllerItem.size() == 0) {
			LogTool.FunctionReturn(className,"getFiltersCategory",1);
		}
		else {
			LogTool.FunctionReturn(className,"getFiltersCategory",2);
			bool = true;
		}
		return bool;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className,"onResume",InAndOut.In);
		// Resets the shared action bar each time this tab comes to the front: the search, list and
		// setting buttons are on, and the filter button is on only when options exist.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		if(checkFilter())
			MyGlobalVars.mMain.action_menu[MainActivity.menu_filter] = 1;
		else
			MyGlobalVars.mMain.action_menu[MainActivity.menu_filter] = 0;
		// Rebuilds the options menu so the new action_menu flags take effect.
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		// The drawer stays closed and its toggle icon hidden while this screen is showing.
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		LogTool.FunctionInAndOut(className,"onResume",InAndOut.Out);	
	}

	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className,"onStart",InAndOut.In);
		((MyGlobalVars) getApplicationContext()).setGATrack("ProductFilterResult");
		LogTool.FunctionInAndOut(className,"onStart",InAndOut.Out);	
	}
	
	@Override
	public void onPause(){
		super.onPause();
		LogTool.FunctionInAndOut(className,"onPause",InAndOut.In);
		// Keeps the progress dialog from staying on screen while the activity is paused; a result
		// arriving later dismisses it again.
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		LogTool.FunctionInAndOut(className,"onPause",InAndOut.Out);	
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogTool.FunctionInAndOut(className,"onDestroy",InAndOut.In);
		searchResult.clear();
		// ProductAdapter is created in findView, so the check only matters if onCreate stopped
		// before that.
		if (ProductAdapter != null) 
			ProductAdapter.imageLoader.clearCache();
		LogTool.FunctionInAndOut(className,"onDestroy",InAndOut.Out);	
	}

	private OnItemClickListener gv_listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			LogTool.FunctionInAndOut(className,"gv_listener",InAndOut.In);
			handleClickResult(position);
			LogTool.FunctionInAndOut(className,"gv_listener",InAndOut.Out);	
		}
	};

	private OnItemClickListener history_lv_listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			LogTool.FunctionInAndOut(className,"history_lv_listener",InAndOut.In);
			Intent intent = new Intent(parentActivity,PhoneProductView.class);
			intent.putExtra("toView", "overview");
			// The history entry at the tapped position supplies the product id, the "model" value
			// sent as BlockImg, and the image.
			intent.putExtra("productHashedId",historyDialog.getHistoryList().get(position).get("ProductHashedId"));
			intent.putExtra("BlockImg", historyDialog.getHistoryList().get(position).get("model"));
			intent.putExtra("image", historyDialog.getHistoryList().get(position).get("image"));
			// Closed before navigating so the dialog does not stay over the product view.
			historyDialog.dismiss();
			parentActivity.startChildActivity(PhoneProductView.class.toString(), intent);
			LogTool.FunctionInAndOut(className,"history_lv_listener",InAndOut.Out);	
		}
	};

	/**
	 * index is a grid position, so it must be within searchResult; ProductName goes into the
	 * BlockImg extra and "PhoneFilterResult" into "from".
	 */
	public void handleClickResult(int index) {
		LogTool.FunctionInAndOut(className,"handleClickResult",InAndOut.In);
		IntentToActivity(PhoneProductView.class, "PhoneFilterResult",
				searchResult.get(index).get("ProductName"),
				searchResult.get(index).get("ProductHashedId"), "overview",
				searchResult.get(index).get("Image"));

		((MyGlobalVars) getApplicationContext()).sendEventTracker("MainPage/ASUSProduct/ProductCategory/ProductDetail -"
				+ searchResult.get(index).get("ProductName"));
		LogTool.FunctionInAndOut(className,"handleClickResult",InAndOut.Out);	
	}

	/**
	 * Starts cls as a child of the tab group, with the class's toString as the child id; nothing
	 * starts when the activity is already finishing.
	 */
	private void IntentToActivity(Class<?> cls, String page, String string,
			String productHashedId, String toView, String img) {
		LogTool.FunctionInAndOut(className,"IntentToActivity",InAndOut.In);
		if (!isFinishing()) {
			Intent intent = new Intent(parentActivity, cls);
			intent.putExtra("from", page);
			intent.putExtra("BlockImg", string);
			intent.putExtra("toView", toView);
			intent.putExtra("productHashedId", productHashedId);
			intent.putExtra("image", img);
			parentActivity.startChildActivity(cls.toString(), intent);
			LogTool.FunctionInAndOut(className,"IntentToActivity",InAndOut.Out);	
		} else {
			LogTool.Message(Log.DEBUG, "JSP", "FilterResult IS FINISHING");
		}
	}

	private void findView() {
		LogTool.FunctionInAndOut(className,"findView",InAndOut.In);
		// Created first, because the confirm button and onCreate's loaders show and dismiss it.
		loadingDialog = new LoadingProgressDialog(parentActivity);

		// A new list replaces the one from the field initializer; the adapter below keeps this
		// instance, so later updates must change its contents and not reassign the field.
		searchResult = new ArrayList<HashMap<String, String>>();
		ProductAdapter = new PhoneProductGridAdapter(parentActivity, searchResult, 4);
		gv = (GridView) findViewById(R.id.phone_product_grid);
		gv.setAdapter(ProductAdapter);
		gv.setOnItemClickListener(gv_listener);

		AlertDialog.Builder filterDialogBuilder = new AlertDialog.Builder(parentActivity);
		View filterDialogLayout = LayoutInflater.from(parentActivity).inflate(R.layout.filter_layout, null);
		filterDialogBuilder.setView(filterDialogLayout);
		filterDialogBuilder.setTitle(parentActivity.getResources().getString(R.string.product_filter));
		// The negative button restores the snapshot taken in onShow; each map is copied again so
		// later ticks do not change tmp_deviceArray.
		filterDialogBuilder.setNegativeButton(parentActivity.getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deviceArray = new ArrayList<ArrayList<HashMap<String, String>>>();
				for (int i = 0; i < tmp_deviceArray.size(); i++) {
					ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < tmp_deviceArray.get(i).size(); j++) {
						HashMap<String, String> hashtmp = new HashMap<String, String>(tmp_deviceArray.get(i).get(j));
						tmp.add(hashtmp);
					}
					deviceArray.add(tmp);
				}
				// Points the adapter at the rebuilt list, which is no longer the one it held.
				pea.refresh(deviceArray);
				filter = tmp_filter;
				filterCategory = tmp_filterCategory;

			}
		});
		filterDialogBuilder.setPositiveButton(parentActivity.getResources().getString(R.string.check),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Runs the filtered search with the current filter and filterCategory, then
				// replaces the grid contents on the UI thread.
				Thread ApiThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {									
							final ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
							// The query uses the filter strings of the ticked values. When
							// nothing matches, the hot products are shown instead.
							result.addAll(MyGlobalVars.Api.getFilterAdvancedSearchResult(ProductLevel2Id, filterCategory, filter, "0"));
							// An empty result falls back to the hot product list, so the grid is
							// not left empty after a query that matches nothing.
							if (result.size() == 0)
								result.addAll(MyGlobalVars.HotProductNodeArray);
							if (!isFinishing()){
								PhoneFilterResult.this.runOnUiThread(new Runnable(){
									public void run() {
										// Clear then addAll keeps the same list instance the
										// adapter is bound to.
										searchResult.clear();
										searchResult.addAll(result);
										ProductAdapter.notifyDataSetChanged();
										loadingDialog.dismiss();
									}
								});
							}
						} catch (Exception e) {
							if (!isFinishing()){
								PhoneFilterResult.this.runOnUiThread(new Runnable(){
									public void run() {
										loadingDialog.dismiss();
										// On failure the grid is emptied, and a connection message
										// is shown in place of the fetch-failure message used in
										// onCreate.
										searchResult.clear();
										ProductAdapter.notifyDataSetChanged();
										Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
									}
								});
							}
							e.printStackTrace();
							LogTool.FunctionException(className,"findView",e);
						}
					}
				});
				// Shown before the thread starts, so a fast result cannot dismiss it before it
				// appears.
				loadingDialog.show();
				ApiThread.start();
			}
		});
		filterDialog = filterDialogBuilder.create();
		// Snapshot the current selections so cancelling the dialog can restore them
		filterDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				tmp_filter = filter;
				tmp_filterCategory = filterCategory;
				// Each value map is copied through the HashMap copy constructor; its values are
				// Strings, so the snapshot stays unchanged when Toggle entries in deviceArray are
				// overwritten.
				tmp_deviceArray = new ArrayList<ArrayList<HashMap<String, String>>>();
				for (int i = 0; i < deviceArray.size(); i++) {
					ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < deviceArray.get(i).size(); j++) {
						HashMap<String, String> hashtmp = new HashMap<String, String>(deviceArray	.get(i).get(j));
						tmp.add(hashtmp);
					}
					tmp_deviceArray.add(tmp);
				}
			}
		});
		// Covers closing the dialog without pressing a button, such as with the back key, applying
		// the same restore as the negative button.
		filterDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// After this restore deviceArray holds new maps, so later ticks no longer write
				// into the maps held in MyGlobalVars.
				deviceArray = new ArrayList<ArrayList<HashMap<String, String>>>();
				for (int i = 0; i < tmp_deviceArray.size(); i++) {
					ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
					for (int j = 0; j < tmp_deviceArray.get(i).size(); j++) {
						HashMap<String, String> hashtmp = new HashMap<String, String>(tmp_deviceArray.get(i).get(j));
						tmp.add(hashtmp);
					}
					deviceArray.add(tmp);
				}
				pea.refresh(deviceArray);
				filter = tmp_filter;
				filterCategory = tmp_filterCategory;
			}
		});
		// Looked up in the dialog's inflated layout because the list is part of the dialog, not of
		// product_grid_layout.
		elv = (ExpandableListView) filterDialogLayout.findViewById(R.id.filter_elv);
		LogTool.FunctionInAndOut(className,"findView",InAndOut.Out);	
	}

	/**
	 * Reads the level ids, the initial filter strings and the source flag from the launching
	 * intent; the extras must be present, and getString returns null for any missing key.
	 */
	private void getBundle() {
		LogTool.FunctionInAndOut(className,"getBundle",InAndOut.In);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		ProductLevel3Id = bundle.getString("ProductLevel3Id");
		ProductLevel2Id = bundle.getString("ProductLevel2Id");
		filter = bundle.getString("filter");
		filterCategory = bundle.getString("filterscategory");
		from = bundle.getString("from");
		LogTool.FunctionInAndOut(className,"getBundle",InAndOut.Out);	
	}

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className,"onStop",InAndOut.In);
		// Dialogs are closed when the activity stops so neither window stays attached to a stopped
		// activity.
		if (filterDialog != null && filterDialog.isShowing()) 
			filterDialog.dismiss();
		if (historyDialog != null && historyDialog.isShowing()) 
			historyDialog.dismiss();
		LogTool.FunctionInAndOut(className,"onStop",InAndOut.Out);	
		super.onStop();
	}
	
	/**
	 * Adapter for the filter dialog: groups come from the header list and children from the value
	 * lists, with each child's checkbox showing its "Toggle" value.
	 */
	class ProductsExpandableAdapter extends BaseExpandableListAdapter {

		private Context mContext;
		public int mGroupCount;
		private ArrayList<HashMap<String, String>> AOList = new ArrayList<HashMap<String, String>>();
		private ArrayList<ArrayList<HashMap<String, String>>> deviceArray = new ArrayList<ArrayList<HashMap<String, String>>>();
		private final String className = ProductsExpandableAdapter.class.getSimpleName();

		public ProductsExpandableAdapter(Context context,
				ArrayList<HashMap<String, String>> AOList,
				ArrayList<ArrayList<HashMap<String, String>>> controllerItem) {
			LogTool.FunctionInAndOut(className,"ProductsExpandableAdapter",InAndOut.In);
			this.AOList = AOList;
			deviceArray = controllerItem;
			mContext = context;
			// The group count is fixed here; refresh replaces only the value lists, so the header
			// list must keep the same length.
			mGroupCount = AOList.size();
			LogTool.FunctionInAndOut(className,"ProductsExpandableAdapter",InAndOut.Out);	
		}

		/**
		 * Swaps in a new value list and redraws; callers pass the activity's deviceArray after
		 * each change to Toggle or after a restore.
		 */
		public void refresh(
				ArrayList<ArrayList<HashMap<String, String>>> _deviceArray) {
			LogTool.FunctionInAndOut(className,"refresh",InAndOut.In);
			deviceArray = _deviceArray;
			notifyDataSetChanged();
			LogTool.FunctionInAndOut(className,"refresh",InAndOut.Out);	
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			LogTool.FunctionInAndOut(className,"getChild",InAndOut.In);
			LogTool.FunctionReturn(className,"getChild");
			return deviceArray.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			LogTool.FunctionInAndOut(className,"getChildId",InAndOut.In);
			LogTool.FunctionReturn(className,"getChildId");
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LogTool.FunctionInAndOut(className,"getChildViews",InAndOut.In);
			LayoutInflater myInflater = LayoutInflater.from(mContext);
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.controller_child_item,null);
			}
			// An empty group takes this branch, which returns no row view.
			if(deviceArray.get(groupPosition).size()==0){
				LogTool.FunctionReturn(className, "getView", 0);
				convertView = null;
			}
			else{
				CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkbox);
				// Only "YES" checks the box; any other Toggle value shows it unchecked.
				if (deviceArray.get(groupPosition).get(childPosition).get("Toggle").equals("YES"))
					cb.setChecked(true);
				else
					cb.setChecked(false);
				cb.setText(deviceArray.get(groupPosition).get(childPosition).get("AdvancedSearchValueName"));
				LogTool.FunctionReturn(className,"getView",1);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			LogTool.FunctionInAndOut(className,"getChildrenCount",InAndOut.In);
			LogTool.FunctionReturn(className,"getChildrenCount",0);
			return deviceArray.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			LogTool.FunctionInAndOut(className,"getGroup",InAndOut.In);
			LogTool.FunctionReturn(className,"getGroup");
			return AOList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			LogTool.FunctionInAndOut(className,"getGroupCount",InAndOut.In);
			LogTool.FunctionReturn(className,"getGroupCount");
			// Uses the count stored at construction, not the current header list size.
			return mGroupCount;
		}

		@Override
		public long getGroupId(int groupPosition) {
			LogTool.FunctionInAndOut(className,"getGroupId",InAndOut.In);
			LogTool.FunctionReturn(className,"getGroupId");
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LogTool.FunctionInAndOut(className,"getGroupView",InAndOut.In);
			LayoutInflater myInflater = LayoutInflater.from(mContext);
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.controller_product_group_item, null);
			}
			TextView AOText = (TextView) convertView.findViewById(R.id.title);
			// The header text uses the key "AdvanceSearchName".
			AOText.setText(AOList.get(groupPosition).get("AdvanceSearchName"));

			// Consuming every touch on the header keeps taps from reaching the list, so headers
			// can neither collapse nor be selected.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						break;
					}
					return true;
				}
			});
			LogTool.FunctionReturn(className,"getGroupView");
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			LogTool.FunctionInAndOut(className,"hasStableIds",InAndOut.In);
			LogTool.FunctionReturn(className,"hasStableIds");
			// Ids are just positions, so they cannot be stable across data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			LogTool.FunctionInAndOut(className,"isChildSelectable",InAndOut.In);
			LogTool.FunctionReturn(className,"isChildSelectable");
			// Child rows must be selectable for taps to reach the activity's child click listener.
			return true;
		}
	}
}
