/*
 * Hosts the search results as swipeable tabs: news, products and, when the current language
 * supports it, FAQ. Every tab fragment receives the same search key, read from the "tao" shared
 * preferences. onCreate loads the key, and findView builds the pager, colours the tab strip and
 * opens the tab named by the stored "search_from" value. onResume and the page listener change
 * shared action-bar state on MyGlobalVars.mMain: the search entry is enabled, the drawer is
 * locked, and the FAQ filter is shown only while a non-empty FAQ tab is selected. Back presses are
 * handed to MyGlobalVars.tabphoneSearch.
 */
package com.teltario.ia.asusapp.Phone.Search;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.Vector;

public class PhoneSearchActivity extends FragmentActivity{

	public ViewPager Tab;
	public TabPagerAdapter TabAdapter;
	protected int loadingCount = 2;
	/**
	 * These fragment instances are created with the activity; findView gives them their arguments,
	 * and the page listener reads and sets the FAQ fragment's fields.
	 */
	private NewsPager np = new NewsPager();
	private ProductPager pp = new ProductPager();
	private FaqPager fp = new FaqPager();
	private String _Searchkey;
	private TabGroupActivity parentActivity;
	SharedPreferences sharedata;

	private final String className = PhoneSearchActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

		((MyGlobalVars) getApplicationContext()).getTracker(MyGlobalVars.Api.getLangTwo());
		setContentView(R.layout.search_activity);

		// The activity is embedded in a TabGroupActivity, whose resources and context are used for
		// colours and for the pager adapter.
		parentActivity = (TabGroupActivity) getParent();
		sharedata = getSharedPreferences("tao", MODE_PRIVATE);
		// Falls back to "asus" when no search key has been stored.
		_Searchkey = sharedata.getString("search_key", "asus");

		findView();

		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
	}

	/**
	 * super is not called, so nothing is written to the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {}

	@Override
	public void onResume() {
		super.onResume();
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);

		MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(_Searchkey);
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		// While search is shown, the drawer indicator is turned off and the drawer is locked
		// closed.
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.In);
		
		((MyGlobalVars) getApplicationContext()).setGATrack("User Location");
		
		LogTool.FunctionInAndOut(className, "onStart", LogTool.InAndOut.Out);
	}

	@Override
	public void onStop() {
		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);

		LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);

		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
	}

	private void findView() {
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		Tab = (ViewPager) findViewById(R.id.pager);

		// A single Bundle is shared by all three fragments; each one reads "_Searchkey" from it.
		Bundle args = new Bundle();	
		args.putString("_Searchkey", _Searchkey);
		np.setArguments(args);
		pp.setArguments(args);
		fp.setArguments(args);

		//News & Product always exists, FAQ may not exists.
		Vector<Fragment> fragments = new Vector<Fragment>();  
		fragments.add(np);  
		fragments.add(pp);  
		// The FAQ fragment becomes the third page only when the language allows it; otherwise the
		// pager has two pages.
		if(CountryUtility.ifFAQ(MyGlobalVars.language))
			fragments.add(fp);
		TabAdapter = new TabPagerAdapter(parentActivity, getSupportFragmentManager(), fragments);
		Tab.setAdapter(TabAdapter);

		Tab.setOnPageChangeListener(listener);
		// A limit of 3 keeps every page's fragment alive, so swiping between tabs does not rebuild
		// their lists.
		Tab.setOffscreenPageLimit(3);

		PagerTabStrip mPagerTabStrip = (PagerTabStrip)findViewById(R.id.pagertab);  
		mPagerTabStrip.setTabIndicatorColor(parentActivity.getResources().getColor(R.color.phone_base));
		// Recolours the tab-title TextViews that are children of the strip at this moment.
		for (int i = 0; i < mPagerTabStrip.getChildCount(); ++i) {  
			View nextChild = mPagerTabStrip.getChildAt(i);   
			if (nextChild instanceof TextView) {  
				TextView textViewToConvert = (TextView) nextChild;  
				textViewToConvert.setTextColor(parentActivity.getResources().getColor(R.color.black));  
			}   
		} 

		// "Products" selects page 1, "FAQ" selects page 2 and any other value selects page 0;
		// without a FAQ tab, ViewPager clamps 2 to the last page.
		String _SearchFrom = sharedata.getString("search_from", "News");
		if (_SearchFrom.equals("Products"))
			Tab.setCurrentItem(1);
		else if(_SearchFrom.equals("FAQ"))
			Tab.setCurrentItem(2);
		else
			Tab.setCurrentItem(0);

		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
	}
	
	public TabPagerAdapter getTabPagerAdapter(){
		LogTool.FunctionInAndOut(className, "getTabPagerAdapter", LogTool.InAndOut.In);

        LogTool.FunctionReturn(className, "getTabPagerAdapter");
		return TabAdapter;
	}

	@Override
	public void onBackPressed() {
		LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.In);

		// Back navigation is handled by the global tab group rather than by finishing this
		// activity.
		MyGlobalVars.tabphoneSearch.onBackPressed();

		LogTool.FunctionInAndOut(className, "onBackPressed", LogTool.InAndOut.Out);
	}

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		public void onPageScrollStateChanged(int arg0) {
		}
		// The news and product tabs hide the FAQ filter and clear the fragment's isFagPager flag.
		// The FAQ tab sets the flag and shows the filter only when its list has at least one
		// entry.
		public void onPageSelected(int position) {
			switch (position) {
				case 0:	// news
					MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
					MyGlobalVars.mMain.invalidateOptionsMenu();
					fp.isFagPager = false;
					break;
				case 1:	// product
					MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
					MyGlobalVars.mMain.invalidateOptionsMenu();
					fp.isFagPager = false;
					break;
				case 2:	// FAQ
					if(fp.GetFaqListCount() == 0) {
						MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 0;
						MyGlobalVars.mMain.invalidateOptionsMenu();
					} else {
						MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter] = 1;
						MyGlobalVars.mMain.invalidateOptionsMenu();
					}

					fp.isFagPager = true;
					break;
			}
		}
	};
}
