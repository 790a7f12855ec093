/*
 * Shows the hot products as a grid and opens a product's overview screen when one is tapped. The
 * rows come from the shared cache MyGlobalVars.HotProduct; if it is empty, onCreateView fetches it
 * on a worker thread while the host's loading dialog is shown. Like the category fragment, it
 * decrements the host's shared loadingCount and dismisses the dialog only when the count reaches
 * zero. parentActivity is assigned in findView, so onCreateView must run before onResume or any
 * tap that uses it.
 */
package com.teltario.ia.asusapp.Phone.Home.Products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneHotActivity extends Fragment {
	/**
	 * Fragment-local copy of the hot rows, rebound in findView to the list the grid adapter reads;
	 * a row index equals the grid position.
	 */
	private ArrayList<HashMap<String, String>>	productsHot=new ArrayList<HashMap<String, String>>();

	private TabGroupActivity parentActivity;
	private PhoneProductsActivity      				ppa;
	private PhoneProductGridAdapter					ProductAdapter;
    public GridView									gv;

    private final String    className = PhoneHotActivity.class.getSimpleName();
    private ArrayList<HashMap<String, String>>  listData  =new ArrayList<HashMap<String, String>>();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

        // The host activity owns the loading dialog, its loadingCount and the finishing check used
        // on taps.
        ppa = (PhoneProductsActivity)getActivity();

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);

        View v = inflater.inflate(R.layout.product_grid_layout, container, false);
		
		// Assigns parentActivity and the adapter, both used right after.
		findView(v);

		// The rebound list is still empty here; this only makes the grid draw empty before data
		// arrives.
		productsHot.clear();

        if(isAdded())
            parentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    ProductAdapter.notifyDataSetChanged();
                }
            });

        // An empty cache means a network fetch; otherwise the cached rows are copied at once with
        // no dialog.
        if(MyGlobalVars.HotProduct.size()==0) {
            if(!ppa.loadingDialog.isShowing())
                ppa.loadingDialog.show();

            Thread HotThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        MyGlobalVars.Api.getPhoneHotProduct();

                        // Shared with the host's other loaders, so the dialog closes only when
                        // every pending fetch has finished.
                        ppa.loadingCount--;

                        productsHot.addAll(MyGlobalVars.HotProduct);

                        // The grid is refreshed only while the fragment is still added.
                        if(isAdded())
                            parentActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if(ppa.loadingCount==0)
                                        ppa.loadingDialog.dismiss();

                                    if (productsHot != null) {
                                        ProductAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                    } catch (Exception e) {
                        if(isAdded())
                            parentActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // On failure the dialog is dismissed regardless of the count,
                                    // with no message to the user.
                                    ppa.loadingDialog.dismiss();
                                }
                            });

                        e.printStackTrace();
                        LogTool.FunctionException(className, "onCreateView", e);
                    }
                }
            });
            HotThread.start();
        } else {
            // Cache path: copy and refresh without any loading dialog.
            productsHot.addAll(MyGlobalVars.HotProduct);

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

        // Resets the action bar to search, list and setting, then rebuilds the menu from those
        // flags.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        // On top of the category tab's reset, this screen also turns off the drawer indicator and
        // locks the drawer closed.
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogTool.FunctionInAndOut(className, "<onStart>", LogTool.InAndOut.In);

        ((MyGlobalVars) getActivity().getApplicationContext()).setGATrack("ASUSHotProduct");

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
	 * Opens the tapped hot product's overview and sends a tracking event with its name; nothing
	 * happens while the host is finishing.
	 */
	private AdapterView.OnItemClickListener gv_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
            LogTool.FunctionInAndOut(className, "gv_listener", LogTool.InAndOut.In);
			if (!ppa.isFinishing()) {
				Intent i=new Intent(parentActivity, PhoneProductView.class);
				i.putExtra("toView", "overview");
				// Uses the hot-row keys "ProductHashedId", "ProductName" and "Image" to fill the
				// extras the product view reads.
				i.putExtra("productHashedId", productsHot.get(position).get("ProductHashedId") );
				i.putExtra("BlockImg", productsHot.get(position).get("ProductName") );
				i.putExtra("image",productsHot.get(position).get("Image"));

				parentActivity.startChildActivity(PhoneProductView.class.toString(), i);

				((MyGlobalVars)getActivity().getApplicationContext()).sendEventTracker("MainPage/ASUSProduct/ASUSHotProduct/HotProduct - "+ productsHot.get(position).get("ProductName"));
			}

            LogTool.FunctionInAndOut(className, "gv_listener", LogTool.InAndOut.Out);
		}
		
	};                    

	// Get widget from activity
	private void findView(View v) {
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);

        // parentActivity is set here rather than in onCreate, so it stays null until the view is
        // created.
        parentActivity = (TabGroupActivity)getActivity().getParent();

        productsHot=new ArrayList<HashMap<String, String>>();
		// The adapter reads the new list, so the later addAll calls on productsHot feed this grid.
		ProductAdapter=new PhoneProductGridAdapter(parentActivity, productsHot,2);

		gv =(GridView)v.findViewById(R.id.phone_product_grid);
		gv.setAdapter(ProductAdapter);
		gv.setOnItemClickListener(gv_listener);
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}

    /**
     * Clears the adapter's image cache and skips the call if no view was ever created.
     */
    public void cleanRes() {
        LogTool.FunctionInAndOut(className, "cleanRes", LogTool.InAndOut.In);

        if(ProductAdapter != null)
            ProductAdapter.imageLoader.clearCache();

        LogTool.FunctionInAndOut(className, "cleanRes", LogTool.InAndOut.Out);
    }
}
