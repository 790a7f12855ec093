/*
 * Top-level products screen with two swipeable tabs, categories and hot products, inside a tab
 * group. onCreate builds both fragments up front, hands them to a TabPagerAdapter, and sends an
 * analytics screen name and event whenever the selected page changes; it also styles the pager tab
 * strip and prepares the loading and history dialogs. Back presses go to the phone home tab group,
 * onResume resets the main activity's shared action bar and locks the drawer, and onDestroy asks
 * each fragment held by the adapter to release its resources before the activity is torn down.
 */
package com.teltario.ia.asusapp.Phone.Home.Products;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.Products.ProductsHistoryDialog;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.HashMap;
import java.util.Vector;

public class PhoneProductsActivity extends FragmentActivity{
	private TabGroupActivity parentActivity;
    protected LoadingProgressDialog loadingDialog;
	private TabPagerAdapter TabAdapter;
	protected int loadingCount=2;
	public ProductsHistoryDialog historyDialog;
	private final String className = PhoneProductsActivity.class.getSimpleName();
	@Override  
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate",LogTool.InAndOut.In);
			setContentView(R.layout.product_activity);
			// The parent must be a TabGroupActivity; it provides the context for the adapter and
			// dialogs and starts child screens.
			parentActivity = (TabGroupActivity) this.getParent();
			ViewPager Tab = (ViewPager) findViewById(R.id.pager);
			// The order in which fragments are added fixes the page indices, 0 for categories and
			// 1 for hot products. onPageSelected, TabPagerAdapter.getPageTitle and onDestroy all
			// rely on this order.
			PhoneCategoryActivity pca = new PhoneCategoryActivity();
			PhoneHotActivity pha = new PhoneHotActivity();
			Vector<Fragment> fragments = new Vector<Fragment>();
			fragments.add(pca);
			fragments.add(pha);
			// The parent activity is passed as the context the adapter uses to resolve page
			// titles.
			TabAdapter = new TabPagerAdapter(parentActivity,getSupportFragmentManager(), fragments);
			Tab.setAdapter(TabAdapter);
			Tab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					String method = "listener onPageSelected";
					// Each known page index sends its own screen name and event path; any other
					// index sends nothing.
					switch(arg0){
					case 0:
						((MyGlobalVars)getApplicationContext()).setGATrack("ASUSProduct");
						((MyGlobalVars)getApplicationContext()).sendEventTracker("MainPage/ASUSProduct/ProductCategory/ASUSProduct");
						LogTool.FunctionReturn(className, method,0);
						break;
					case 1:
						((MyGlobalVars)getApplicationContext()).setGATrack("ASUSHotProduct");
						((MyGlobalVars)getApplicationContext()).sendEventTracker("MainPage/ASUSProduct/ProductCategory/ASUSHotProduct");
						LogTool.FunctionReturn(className, method,1);
						break;
					}
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			loadingDialog = new LoadingProgressDialog(parentActivity);
			historyDialog = new ProductsHistoryDialog(parentActivity);
			historyDialog.setListViewListener(history_lv_listener);
			
			PagerTabStrip mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pagertab);
			// The indicator takes the phone_base color; below, every TextView child present in the
			// strip at this point, which holds the tab titles, is recolored black.
			mPagerTabStrip.setTabIndicatorColor(parentActivity.getResources().getColor(R.color.phone_base));
			for (int i = 0; i < mPagerTabStrip.getChildCount(); ++i) {
					View nextChild = mPagerTabStrip.getChildAt(i);
					if (nextChild instanceof TextView) {
							TextView textViewToConvert = (TextView) nextChild;
							textViewToConvert.setTextColor(parentActivity.getResources().getColor(R.color.black));
					}
			}
			
		LogTool.FunctionInAndOut(className, "onCreate",LogTool.InAndOut.Out);
    }  

	@Override
	public void onBackPressed(){
		LogTool.FunctionInAndOut(className, "onBackPressed",LogTool.InAndOut.In);
			// Back is delegated to the phone home tab group and super is not called, so the
			// default finish of this activity does not happen here.
			MyGlobalVars.tabphoneHome.onBackPressed();
		LogTool.FunctionInAndOut(className, "onBackPressed",LogTool.InAndOut.Out);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
			// The shared action bar is reset the same way as on the level-3 screen: only search,
			// list and setting are enabled, and the drawer stays locked closed.
			MyGlobalVars.mMain.hideAllBtnOnActionBar();
			MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
			MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
			MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
			MyGlobalVars.mMain.invalidateOptionsMenu();
	
			MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources()
					.getString(R.string.phone_home_products));
			MyGlobalVars.mMain.actionBar.setSubtitle(null);
	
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
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
			// Closes a showing history dialog so it does not outlive the visible screen.
			if (historyDialog != null && historyDialog.isShowing()) {
				historyDialog.dismiss();
			}
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		LogTool.FunctionInAndOut(className, "onDestroy",LogTool.InAndOut.In);
			// Fragments are fetched from the adapter's own vector by the indices used in onCreate,
			// so the casts hold only while that order is kept; cleanup runs before
			// super.onDestroy.
			PhoneCategoryActivity PCA = (PhoneCategoryActivity)TabAdapter.return_Fragment(0);
			if(PCA != null){
				LogTool.Message(Log.DEBUG, "JSP", "PCA!=NULL");
				PCA.cleanRes();
			}
			PhoneHotActivity PHA = (PhoneHotActivity)TabAdapter.return_Fragment(1);
			if(PHA != null){
				LogTool.Message(Log.DEBUG, "JSP", "PHA!=NULL");
				PHA.cleanRes();
			}
		LogTool.FunctionInAndOut(className, "onDestroy",LogTool.InAndOut.Out);
		super.onDestroy();
	}
	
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
				// History row keys ProductHashedId, model and image become the extras
				// productHashedId, BlockImg and image for the product overview.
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
