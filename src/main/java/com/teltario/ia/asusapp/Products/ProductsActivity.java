/*
 * Hosts the products screen inside a tab group. onCreate builds a two-page pager of category and
 * hot fragments, and a history dialog whose item clicks open a product's detail page through the
 * parent TabGroupActivity. Each onResume sets up the shared MainActivity action bar and drawer,
 * then starts a worker thread that fills MyGlobalVars.productsMain while it is empty. The parent
 * activity serves as the context for the adapter, dialog, toasts and resources, so this activity
 * must run as a child of a TabGroupActivity.
 */
package com.teltario.ia.asusapp.Products;

import android.content.Intent;
import android.os.Bundle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;

public class ProductsActivity extends FragmentActivity {
	public ViewPager mPager; // 利用PagerTabStrip 必須用FragmentActivity
	private TabGroupActivity parentActivity;
	public ProductsHistoryDialog phDialog;
	private final String className = ProductsActivity.class.getSimpleName();

	/**
	 * Reads the clicked row's entry from the history dialog's list and copies its ProductHashedId,
	 * model and image values into extras. The dialog is dismissed before the parent starts the
	 * detail activity as a child.
	 */
	private OnItemClickListener listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogTool.FunctionInAndOut(className, "listener", InAndOut.In);

			Intent intent = new Intent(parentActivity, ProductsAdvancedDetailActivity.class);
			intent.putExtra("toView", "overview");
			intent.putExtra("productHashedId", phDialog.getHistoryList().get(position).get("ProductHashedId"));
			intent.putExtra("BlockImg", phDialog.getHistoryList().get(position).get("model"));
			intent.putExtra("image", phDialog.getHistoryList().get(position).get("image"));
			phDialog.dismiss();
			parentActivity.startChildActivity(ProductsAdvancedDetailActivity.class.toString(), intent);

			LogTool.FunctionInAndOut(className, "listener", InAndOut.Out);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_activity);
		// Assigned before findView, which reads a colour through parentActivity. A parent of any
		// other type makes this cast throw ClassCastException.
		parentActivity = (TabGroupActivity) this.getParent();

		findView();

		// Insertion order fixes the pager positions: the category fragment is page 0 and the hot
		// fragment is page 1, which matches the titles in ProductPagerAdapter.
		ArrayList<Fragment> mFragmentsList = new ArrayList<Fragment>();
		ProductsCategoryFragment pcf = new ProductsCategoryFragment();
		ProductsHotFragment pcf2 = new ProductsHotFragment();
		mFragmentsList.add(pcf);
		mFragmentsList.add(pcf2);

		mPager.setAdapter(new ProductPagerAdapter(getSupportFragmentManager(), mFragmentsList, parentActivity));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int arg0) {
				// Only selecting page 1, the hot fragment, sends an event to the tracker.
				if (arg0 == 1) {
					((MyGlobalVars) getApplicationContext()).sendEventTracker("MainPage/Product Category/TopItem");
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		phDialog = new ProductsHistoryDialog(parentActivity);
		phDialog.setListViewListener(listener);

		LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
	}

	@Override
	protected void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);

		super.onResume();
		
		// Hides every action-bar button, then sets the search, list and setting flags to 1 and
		// invalidates the options menu so it is rebuilt after the flags change.
		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		// While this screen shows, the drawer indicator is off and the drawer is locked closed.
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		Thread DataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Keeps calling getProductLine while the shared list stays empty. An exception
					// from the call leaves the loop and goes to the catch below.
					while (MyGlobalVars.productsMain.size() == 0) {
						MyGlobalVars.Api.getProductLine();
					}
				}
				// get product class failed
				catch (Exception e) {
					e.printStackTrace();

					// The toast is skipped when the activity is finishing. Otherwise it is posted
					// to the UI thread, because this code runs on the worker thread.
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
							}
						});
					}
					LogTool.FunctionException(className, "onResume", e);
				}
			}
		});

		/** Run the thread**/
		DataThread.start();

		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);

		LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
	}

	@Override
	protected void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
		super.onPause();
		LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
	}

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);

		// Closes the history dialog if it is open, so it does not stay on screen after the
		// activity stops.
		if (phDialog != null) {
			if (phDialog.isShowing()) {
				phDialog.dismiss();
			}
		}

		LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
		super.onStop();
	}

	private void findView() {
		LogTool.FunctionInAndOut(className, "findView", InAndOut.In);

		mPager = (ViewPager) findViewById(R.id.mPager);
		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagertab);
		pagerTabStrip.setTabIndicatorColor(parentActivity.getResources().getColor(R.color.phone_base));

		LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
	}
}
