/*
 * Shows the phone product lines as a grid and, when one is tapped, fetches its search filters and
 * opens either a level-3 product list or a filter-result screen inside the tab group. The rows
 * come from the shared cache MyGlobalVars.productsMain; if the cache is empty, onCreateView loads
 * it on a worker thread under the host activity's loading dialog. The fragment decrements the
 * host's shared loadingCount and dismisses that dialog only when the count reaches zero. Every UI
 * update is posted through parentActivity.runOnUiThread, and background results are applied only
 * while the fragment is still added.
 */
package com.teltario.ia.asusapp.Phone.Home.Products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabProductActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneCategoryActivity extends Fragment{

	/**
	 * The fragment's own copy of the product-line rows, read by the grid adapter after findView
	 * rebinds it; a row's index equals the grid position used in search_detail and
	 * IntenttoAcivity.
	 */
	private ArrayList<HashMap<String, String>>	productsMain=new ArrayList<HashMap<String, String>>();
    /**
     * Rows read by lv_listener, keyed by "ProductHashedId", "model" and "image".
     */
    private ArrayList<HashMap<String, String>>  listData  =new ArrayList<HashMap<String, String>>();

	private TabGroupActivity parentActivity;
	private PhoneProductsActivity      				ppa;
	private PhoneProductGridAdapter					ProductAdapter;
    /**
     * This fragment's own dialog, used only around the filter request in search_detail; the
     * initial load uses ppa.loadingDialog instead.
     */
    private LoadingProgressDialog					loadingDialog;
    public GridView									gv;

    private final String    className = PhoneCategoryActivity.class.getSimpleName();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

        // The host activity's parent supplies the context, resources, UI thread and
        // startChildActivity used for all navigation here.
        parentActivity = (TabGroupActivity)getActivity().getParent();
        ppa = (PhoneProductsActivity)getActivity();

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);

		View v = inflater.inflate(R.layout.product_grid_layout, container, false);

		// Must run before the adapter is notified below, because it creates ProductAdapter and the
		// list it reads.
		findView(v);

		productsMain.clear();

        // isAdded is false once the fragment is detached, so posting is skipped rather than
        // touching a detached fragment.
        if(isAdded())
            parentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    ProductAdapter.notifyDataSetChanged();
                }
            });

        // An empty cache means a network fetch; otherwise the cached rows are copied at once and
        // no dialog is shown.
        if (MyGlobalVars.productsMain.size() == 0) {
            if (!ppa.loadingDialog.isShowing())
                ppa.loadingDialog.show();

            Thread CateThread = new Thread(new Runnable(){
                public void run() {
                    try {
                        MyGlobalVars.Api.getProductLine();

                        // loadingCount is shared with the host and with other fragments that load
                        // data for it, so the dialog closes only after the last pending fetch.
                        ppa.loadingCount --;

                        // Copies after the API call has filled the global cache; the adapter sees
                        // the rows only after the notify below.
                        productsMain.addAll(MyGlobalVars.productsMain);
                        if(isAdded())
                            parentActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // For example, if the count started at 2 and this fetch
                                    // finishes first, it drops to 1 and the dialog stays up for
                                    // the other fetch.
                                    if(ppa.loadingCount==0)
                                        ppa.loadingDialog.dismiss();

                                    if (productsMain != null) {
                                        ProductAdapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.No_more_data), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                    } catch (Exception e) {
                        if(isAdded())
                            parentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the dialog is dismissed whatever the count is,
                                    // and a connection message is shown.
                                    ppa.loadingDialog.dismiss();
                                    Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                                }
                            });

                        e.printStackTrace();
                        LogTool.FunctionException(className, "onCreateView", e);
                    }
                }
            });
            CateThread.start();
        } else {
            // Cache path: copy the rows and refresh the grid without any loading dialog.
            productsMain.addAll(MyGlobalVars.productsMain);

            if(isAdded())
                parentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        ProductAdapter.notifyDataSetChanged();
                    }
                });
        }

        LogTool.FunctionReturn(className, "onCreateView");

		return v;
	}

    @Override
    public void onAttach(Activity activity) {
        LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In);
        super.onAttach(activity);
        LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
        LogTool.FunctionInAndOut(className, "onSaveInstanceState", LogTool.InAndOut.In);
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
        LogTool.FunctionInAndOut(className, "onSaveInstanceState", LogTool.InAndOut.Out);
    }

	@Override
	public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);

        // Clears the action-bar buttons, then flags search, list and setting as shown;
        // invalidateOptionsMenu makes the activity rebuild the menu from those flags.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);

        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);

        // In this tab, onStart will reset current GA track back to ASUSProduct.
        ((MyGlobalVars) getActivity().getApplicationContext()).setGATrack("ASUSProduct");

        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.Out);
    }

	@Override
	public void onPause() {
        super.onPause();
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
    }

    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className, "<onStop>", LogTool.InAndOut.In);
        LogTool.FunctionInAndOut(className, "<onStop>", LogTool.InAndOut.Out);
        super.onStop();
    }

	/**
	 * Opens cls as a child of the tab group for the product line at grid position level3tag,
	 * passing a breadcrumb, the caller page and the level-2 id.
	 */
	private void IntenttoAcivity(Class<?> cls, String page, String ProductLevel2Id, int level3tag) {
        LogTool.FunctionInAndOut(className, "IntenttoAcivity", LogTool.InAndOut.In);
        String rog = "ROG";
        String media = "Media";
        String network = "Network";
        String accessory = "Accessory";

		// Once the host is finishing, nothing is started.
		if (ppa.isFinishing()) {
            LogTool.Message(Log.DEBUG, "JSP", "PPA IS FINISHING" );
            LogTool.FunctionReturn(className, "IntenttoAcivity");
            return;
        }

        // level3tag indexes the fragment's own productsMain, so it must be a valid grid position.
        String name = productsMain.get(level3tag).get("ProductLineName");

		Intent intent=new Intent(parentActivity, cls);
		// The breadcrumb is the category label, " > " and the line name, e.g. a line "ROG" gives
		// "<label> > ROG".
		intent.putExtra("dir",parentActivity.getResources().getString(R.string.product_tab_cate)+" > "+ name);
		intent.putExtra("from", page);
		intent.putExtra("ProductLevel2Id",ProductLevel2Id);

        // These product lines open directly at their level 3 entry
        if(name.equals(rog) || name.equals(media) || name.equals(network) || name.equals(accessory)) {
            intent.putExtra("ProductLevel3Id", name);
            // Only for these four names, the grid position is also stored in the static
            // TabProductActivity.toWhichLevel3 for the next screen to read.
            TabProductActivity.toWhichLevel3 = level3tag;
        }

		// The class string serves as the child activity's id within the tab group.
		parentActivity.startChildActivity(cls.toString(), intent);

        LogTool.FunctionInAndOut(className, "IntenttoAcivity", LogTool.InAndOut.Out);
	}
	
	/**
	 * Reads the tapped line's level-2 id, fetches its advanced search filters on a worker thread,
	 * then picks the next screen from the globals the API call fills.
	 */
	private void search_detail(final int i) {
        LogTool.FunctionInAndOut(className, "search_detail", LogTool.InAndOut.In);

		// Read on the calling thread before the worker starts, so the worker and the posted
		// runnable share one final value.
		final String ProductLevel2Id = MyGlobalVars.productsMain.get(i).get("ProductLevel2Id");

        Thread SearchFiltersThread = new Thread(new Runnable() {
            public void run() {
                try {
                    MyGlobalVars.Api.getAdvancedSearchFilters(ProductLevel2Id);

                    if (isAdded()) {
                        parentActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                // A non-empty Level3Product leads to the level-3 list; every other
                                // case leads to PhoneFilterResult. For example, Level3Product size
                                // 0 with controllerGroupName size 2 gives PhoneFilterResult, and
                                // Level3Product size 4 gives PhoneProductLevel3Activity.
                                if(MyGlobalVars.Level3Product.size()==0 && MyGlobalVars.controllerGroupName.size()!=0)
                                    IntenttoAcivity(PhoneFilterResult.class, "Level2", ProductLevel2Id, i);
                                else if(MyGlobalVars.Level3Product.size()!=0)
                                    IntenttoAcivity(PhoneProductLevel3Activity.class, "Level2", ProductLevel2Id, i);
                                else
                                    IntenttoAcivity(PhoneFilterResult.class, "Level2", ProductLevel2Id, i);

                                // Dismissed after navigation starts, on both the success and
                                // failure paths.
                                loadingDialog.dismiss();
                            }
                        });

                        ((MyGlobalVars) getActivity().getApplicationContext()).sendEventTracker("MainPage/ASUSProduct/ProductCategory - " + MyGlobalVars.productsMain.get(i).get("ProductLineName"));
                    }

                } catch (Exception e) {
                    if(isAdded())
                        parentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                            }
                        });

                    e.printStackTrace();
                    LogTool.FunctionException(className, "search_detail", e);
                }
            }});

        // Shown before the worker starts so a fast callback cannot dismiss it before it appears.
        loadingDialog.show();
        SearchFiltersThread.start();

        LogTool.FunctionInAndOut(className, "search_detail", LogTool.InAndOut.Out);
	}

    /**
     * Grid taps pass the tapped position straight to search_detail.
     */
    private AdapterView.OnItemClickListener gv_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
            LogTool.FunctionInAndOut(className, "gv_listener", LogTool.InAndOut.In);

			search_detail(position);

            LogTool.FunctionInAndOut(className, "gv_listener", LogTool.InAndOut.Out);
		}
	};


    /**
     * Opens the product view on its overview for the tapped listData row.
     */
    private AdapterView.OnItemClickListener lv_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position,
                long arg3) {
            Intent intent = new Intent(parentActivity, PhoneProductView.class);
            intent.putExtra("toView", "overview");
            intent.putExtra("productHashedId", listData.get(position).get("ProductHashedId"));
            intent.putExtra("BlockImg", listData.get(position).get("model"));
            intent.putExtra("image", listData.get(position).get("image"));

            parentActivity.startChildActivity(PhoneProductView.class.toString(), intent);
        }

    };
	
	// Get widget from activity
	private void findView(View v) {
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);

        loadingDialog = new LoadingProgressDialog(parentActivity);
		// A fresh list is bound to the new adapter, so later addAll calls on productsMain feed
		// this grid.
		productsMain=new ArrayList<HashMap<String, String>>();
		ProductAdapter=new PhoneProductGridAdapter(parentActivity, productsMain,1);

		gv =(GridView)v.findViewById(R.id.phone_product_grid);
		gv.setAdapter(ProductAdapter);
		gv.setOnItemClickListener(gv_listener);

        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}

    /**
     * Clears the adapter's image cache; the null check covers a call made before onCreateView has
     * created the adapter.
     */
    public void cleanRes() {
        LogTool.FunctionInAndOut(className, "cleanRes", LogTool.InAndOut.In);

        if(ProductAdapter != null)
            ProductAdapter.imageLoader.clearCache();

        LogTool.FunctionInAndOut(className, "cleanRes", LogTool.InAndOut.Out);
    }
}
