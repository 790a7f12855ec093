/*
 * Shows the product lines from MyGlobalVars.productsMain in a grid. A tap fetches the
 * advanced-search filters for that line, and the result decides which screen opens next.
 * onCreateView wires the grid to a local list. getProductsGrid then either copies the cached lines
 * at once or loads them on a worker thread behind a loading dialog. Worker threads pass results
 * back through parentActivity.runOnUiThread, and only while the fragment is still added.
 */
package com.teltario.ia.asusapp.Products;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.AdvancedSearchActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabProductActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductsCategoryFragment extends Fragment {
	/**
	 * Local copy of the shared product lines that backs the grid. The navigation methods read line
	 * names from it by grid position.
	 */
	private ArrayList<HashMap<String, String>> productsMain = new ArrayList<HashMap<String, String>>();
	private ProductGridAdapter ProductAdapter;
	private LoadingProgressDialog loadingDialog;
	private TabGroupActivity parentActivity;
	private ProductsActivity ppa;
	public GridView gv;
	private final String className = ProductsCategoryFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);

		// Both casts need the fragment to live in a ProductsActivity that is itself a child of a
		// TabGroupActivity.
		parentActivity = (TabGroupActivity) getActivity().getParent();
		ppa = (ProductsActivity) getActivity();
		loadingDialog = new LoadingProgressDialog(parentActivity);

		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);

		View v = inflater.inflate(R.layout.product_grid_layout, container, false);
		findView(v);

		// findView has just replaced the list, so after this clear it stays empty until
		// getProductsGrid appends the shared lines.
		productsMain.clear();

		if (isAdded()) {
			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProductAdapter.notifyDataSetChanged();
				}
			});
		}

		getProductsGrid();

		LogTool.FunctionReturn(className, "onCreateView");

		return v;
	}

	private void getProductsGrid() {
		LogTool.FunctionInAndOut(className, "getProductsGrid", InAndOut.In);

		// An empty shared list means nothing is cached yet, so the lines are fetched off the UI
		// thread. Otherwise they are copied straight into the grid's list.
		if (MyGlobalVars.productsMain.size() == 0) {
			loadingDialog.show();
			Thread CateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						MyGlobalVars.Api.getProductLine();

						if (isAdded()) {
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingDialog.dismiss();
									// This append runs on the UI thread. If the list is still
									// empty after loading, a no-more-data toast shows instead of a
									// grid refresh.
									productsMain.addAll(MyGlobalVars.productsMain);

									if (!productsMain.isEmpty()) {
										ProductAdapter.notifyDataSetChanged();
									} else {
										Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.No_more_data), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}

					} catch (Exception e) {
						// A failed load still dismisses the loading dialog and shows the
						// connection toast, as long as the fragment is still added.
						if (isAdded()) {
							parentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingDialog.dismiss();
									Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
								}
							});
						}
						e.printStackTrace();
						LogTool.FunctionException(className, "getProductsGrid", e);
					}
				}
			});
			
			CateThread.start();
		} else {
			productsMain.addAll(MyGlobalVars.productsMain);

			if (isAdded()) {
				parentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProductAdapter.notifyDataSetChanged();
					}
				});
			}
		}

		LogTool.FunctionInAndOut(className, "getProductsGrid", InAndOut.Out);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogTool.FunctionInAndOut(className, "onSaveInstanceState", InAndOut.In);

		super.onSaveInstanceState(outState);
		// Marks the fragment as visible to the user each time its state is saved.
		setUserVisibleHint(true);

		LogTool.FunctionInAndOut(className, "onSaveInstanceState", InAndOut.Out);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);

		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));

		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}

	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Dismisses the loading dialog when the view goes away, so it is not left showing over a
		// removed view.
		loadingDialog.dismiss();
		super.onDestroyView();
	}

	/**
	 * Builds a breadcrumb from the category tab title and the line name. Only lines named ROG,
	 * Media, Network or Accessory also get ProductLevel3Id and TabProductActivity.toWhichLevel3
	 * set. For example, "Media" at position 3 gives ProductLevel3Id "Media" and toWhichLevel3 3.
	 * Nothing starts once the host activity is finishing.
	 */
	private void IntenttoAcivity(Class<?> cls, String page, String ProductLevel2Id, int level3tag) {
		LogTool.FunctionInAndOut(className, "IntenttoAcivity", InAndOut.In);

		if (!ppa.isFinishing()) {
			String rog = "ROG";
			String media = "Media";
			String Network = "Network";
			String Accessory = "Accessory";
			String name = productsMain.get(level3tag).get("ProductLineName");

			Intent intent = new Intent(parentActivity, cls);
			intent.putExtra("dir", parentActivity.getResources().getString(R.string.product_tab_cate) + " > " + name);
			intent.putExtra("from", page);
			intent.putExtra("ProductLevel2Id", ProductLevel2Id);

			if (name.equals(rog) || name.equals(media) || name.equals(Network) || name.equals(Accessory)) {
				intent.putExtra("ProductLevel3Id", name);
				TabProductActivity.toWhichLevel3 = level3tag;
			}

			parentActivity.startChildActivity(cls.toString(), intent);
		}

		LogTool.FunctionInAndOut(className, "IntenttoAcivity", InAndOut.Out);
	}

	private OnItemClickListener gv_listener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			LogTool.FunctionInAndOut(className, "gv_listener", InAndOut.In);

			search_detail(position);

			LogTool.FunctionInAndOut(className, "gv_listener", InAndOut.Out);
		}
	};

	private void search_detail(int position) {
		LogTool.FunctionInAndOut(className, "search_detail", InAndOut.In);

		final int level3tag = position;
		// The level-2 id comes from the shared list, while the navigation methods read names from
		// the local list at the same position. Both lists are expected to hold the same lines in
		// the same order.
		final String ProductLevel2Id = MyGlobalVars.productsMain.get(level3tag).get("ProductLevel2Id");

		Thread SearchFiltersThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MyGlobalVars.Api.getAdvancedSearchFilters(ProductLevel2Id);

					if (isAdded()) {
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A non-empty Level3Product opens ProductLevel3Activity. Every
								// other case opens AdvancedSearchActivity. For example,
								// Level3Product empty and controllerGroupName empty falls to the
								// last branch, which also opens AdvancedSearchActivity.
								if (MyGlobalVars.Level3Product.size() == 0 && MyGlobalVars.controllerGroupName.size() != 0) {
									IntenttoAcivitylevel2(AdvancedSearchActivity.class, "Level2", ProductLevel2Id, level3tag);
								} else if (MyGlobalVars.Level3Product.size() != 0) {
									IntenttoAcivitylevel3(ProductLevel3Activity.class, "Level2", ProductLevel2Id, level3tag);
								} else {
									IntenttoAcivitylevel2(AdvancedSearchActivity.class, "Level2", ProductLevel2Id, level3tag);
								}

								loadingDialog.dismiss();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					if (isAdded()) {
						parentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
								loadingDialog.dismiss();
							}
						});
					}
					
					LogTool.FunctionException(className, "search_detail", e);
				}
			}
		});

		// The dialog is shown before the thread starts. Each path through the thread that finds
		// the fragment still added dismisses it on the UI thread.
		loadingDialog.show();
		SearchFiltersThread.start();

		LogTool.FunctionInAndOut(className, "search_detail", InAndOut.Out);
	}

	private void findView(View v) {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);

		// Replaces both the dialog made in onCreate and the list, and gives this new list object
		// to the grid adapter. getProductsGrid later fills this same list before it notifies the
		// adapter.
		loadingDialog = new LoadingProgressDialog(parentActivity);
		productsMain = new ArrayList<HashMap<String, String>>();
		ProductAdapter = new ProductGridAdapter(parentActivity, productsMain, 1);
		gv = (GridView) v.findViewById(R.id.phone_product_grid);
		gv.setAdapter(ProductAdapter);
		gv.setOnItemClickListener(gv_listener);

		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}

	/**
	 * Passes only the origin page and the level-2 id. The line name is read only for the debug
	 * log, and the position is not stored.
	 */
	private void IntenttoAcivitylevel2(Class<?> cls, String page, String ProductLevel2Id, int level3tag) {
		LogTool.FunctionInAndOut(className, "IntenttoAcivitylevel2", InAndOut.In);

		String name = productsMain.get(level3tag).get("ProductLineName");
		LogTool.Message(Log.DEBUG, "myasus", "product name:" + name);
		Intent intent = new Intent(parentActivity, cls);
		intent.putExtra("from", page);
		intent.putExtra("ProductLevel2Id", ProductLevel2Id);
		parentActivity.startChildActivity(cls.toString(), intent);

		LogTool.FunctionInAndOut(className, "IntenttoAcivitylevel2", InAndOut.Out);
	}

	private void IntenttoAcivitylevel3(Class<?> cls, String page, String ProductLevel2Id, int level3tag) {
		LogTool.FunctionInAndOut(className, "IntenttoAcivitylevel3", InAndOut.In);

		String name = productsMain.get(level3tag).get("ProductLineName");
		Intent intent = new Intent(parentActivity, cls);
		intent.putExtra("from", page);
		intent.putExtra("ProductLevel2Id", ProductLevel2Id);
		intent.putExtra("ProductLevel3Id", name);
		// Records the tapped position in a static field of TabProductActivity before the child
		// activity starts.
		TabProductActivity.toWhichLevel3 = level3tag;
		parentActivity.startChildActivity(cls.toString(), intent);

		LogTool.FunctionInAndOut(className, "IntenttoAcivitylevel3", InAndOut.Out);
	}
}
