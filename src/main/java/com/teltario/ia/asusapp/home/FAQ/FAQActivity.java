/*
 * Shows FAQ categories fetched in the background and, for the chosen category, either a two-page
 * pager (questions and videos) or a web view fragment that loads the category's URL. onCreate
 * binds the views and starts GetFaqCategory, whose onPostExecute installs the list adapter, fills
 * fmVector and selects the first row. The row click listener decides between pager and web view
 * from the row's "level" value and reuses fqfm and fvfm while creating a new fwfm each time. The
 * activity must be hosted by a TabGroupActivity, and it drives the action bar and drawer of the
 * shared MyGlobalVars.mMain.
 */
package com.teltario.ia.asusapp.home.FAQ;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class FAQActivity extends FragmentActivity {
	/*********************/
	// Tool
	/*********************/
	private final String className = FAQActivity.class.getSimpleName();
	
	/*********************/
	// Value
	/*********************/
	private TabGroupActivity parentActivity;
	/**
	 * Holds this activity; it is passed to FAQListAdapter as its context.
	 */
	private Activity activity;
	/**
	 * Built on the parent activity; shown in onPreExecute and dismissed in onPostExecute.
	 */
	private LoadingProgressDialog loadingDialog;
	/**
	 * Page list shared by reference with every FAQViewPagerAdapter; its order sets the page index
	 * (0 questions, 1 videos).
	 */
	private Vector<Fragment> fmVector = new Vector<Fragment>();
	/**
	 * Replaced as a whole by the background fetch; each map is read for "level",
	 * "faq_search_keyword", "URL" and, in the adapter, "Name".
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private FAQListAdapter mAdapter;
	/**
	 * The question and video fragments are created once and reused for every category that has a
	 * level.
	 */
	private FaqQuestionFrag fqfm = new FaqQuestionFrag();
	private FaqVideoFrag fvfm = new FaqVideoFrag();
	/**
	 * Replaced on each URL selection, so onBackPressed and the click listener always compare
	 * against the newest web view fragment.
	 */
	private FaqWebViewFrag fwfm = new FaqWebViewFrag();
	/**
	 * Rebuilt on each level selection; null until the first one.
	 */
	private FAQViewPagerAdapter mFaqViewPagerAdapter;
	
	/*********************/
	// UI
	/*********************/
	private ListView faqLv;	
	private ViewPager mPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(this.className, "onCreate", LogTool.InAndOut.In);
		super.onCreate(savedInstanceState);
		this.activity = this;
		// Cast fails with ClassCastException unless the parent is a TabGroupActivity.
		this.parentActivity = (TabGroupActivity) getParent();
		this.loadingDialog = new LoadingProgressDialog(this.parentActivity);
		this.setContentView(R.layout.faq_main);
		this.findView();
		// Runs after findView so faqLv and mPager exist when onPostExecute uses them.
		getFaqCategory();
		LogTool.FunctionInAndOut(this.className, "onCreate", LogTool.InAndOut.Out);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogTool.FunctionInAndOut(this.className, "onStart", LogTool.InAndOut.In);
		((MyGlobalVars)getApplicationContext()).setGATrack("QuickService");
		LogTool.FunctionInAndOut(this.className, "onStart", LogTool.InAndOut.Out);
	}	
	
	@Override
	protected void onDestroy() {
		LogTool.FunctionInAndOut(this.className, "onDestroy", LogTool.InAndOut.In);
		super.onDestroy();
		LogTool.FunctionInAndOut(this.className, "onDestroy", LogTool.InAndOut.Out);
	}
	
	@Override
	protected void onResume() {
		LogTool.FunctionInAndOut(this.className, "onResume", LogTool.InAndOut.In);
		super.onResume();
        // Resets the shared action bar on every resume: all buttons hidden, then search and
        // setting flags set to 1 and the menu rebuilt, the FAQ title set, the subtitle cleared,
        // and the drawer indicator disabled with the drawer locked closed.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
		MyGlobalVars.mMain.action_menu[MainActivity.menu_search]=1;
		MyGlobalVars.mMain.action_menu[MainActivity.menu_setting]=1;
		MyGlobalVars.mMain.invalidateOptionsMenu();
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_faq));
		MyGlobalVars.mMain.actionBar.setSubtitle(null);
		MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
		MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		LogTool.FunctionInAndOut(this.className, "onResume", LogTool.InAndOut.Out);
	}
	
	@Override
	public void onBackPressed() {
		LogTool.FunctionInAndOut(this.className, "onBackPressed", LogTool.InAndOut.In);
        // If faq_content holds the current web view fragment, back first walks its web history;
        // with no history left it calls pad_back on the main activity, and any other fragment gets
        // the default back handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.faq_content);
        // The match compares the text of each fragment's toString.
        if (fragment != null && fragment.toString().contains(fwfm.toString())) {
        	if(fwfm.w != null && fwfm.w.canGoBack())
        		fwfm.w.goBack();
        	else
				MyGlobalVars.mMain.pad_back();
        } else {
            super.onBackPressed();
        }	
		LogTool.FunctionInAndOut(this.className, "onBackPressed", LogTool.InAndOut.Out);
	}

	private void findView() {
		LogTool.FunctionInAndOut(this.className, "findView", LogTool.InAndOut.In);
		this.faqLv = (ListView) findViewById(R.id.faq_list);
		this.mPager = (ViewPager) findViewById(R.id.pager);
		PagerTabStrip mPagerTabStrip = (PagerTabStrip) findViewById(R.id.pagertab);
		// Tab indicator colour comes from the parent activity's resources.
		mPagerTabStrip.setTabIndicatorColor(this.parentActivity.getResources().getColor(R.color.phone_base));
		LogTool.FunctionInAndOut(this.className, "findView", LogTool.InAndOut.Out);
	}
	
	private void getFaqCategory() {
		LogTool.FunctionInAndOut(this.className, "getFaqCategory", LogTool.InAndOut.In);
		new GetFaqCategory().execute();
		LogTool.FunctionInAndOut(this.className, "getFaqCategory", LogTool.InAndOut.Out);
	}
	
	/**
	 * Loads the category list off the UI thread with the loading dialog shown; true means listData
	 * now holds the fetched list.
	 */
	private class GetFaqCategory extends AsyncTask<Void, Void, Boolean> {
		private final String className = GetFaqCategory.class.getSimpleName();
		@Override
		protected void onPreExecute() {
			LogTool.FunctionInAndOut(this.className, "onPreExecute", LogTool.InAndOut.In);
			FAQActivity.this.loadingDialog.show();
			LogTool.FunctionInAndOut(this.className, "onPreExecute", LogTool.InAndOut.Out);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			LogTool.FunctionInAndOut(this.className, "doInBackground", LogTool.InAndOut.In);
			try {
				// Any exception from the fetch yields false, which shows the connection toast
				// instead of building the list.
				FAQActivity.this.listData = MyGlobalVars.Api.getQuickService();
				LogTool.FunctionReturn(this.className, "doInBackground", 0);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				LogTool.FunctionReturn(this.className, "doInBackground", 1);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			LogTool.FunctionInAndOut(this.className, "onPostExecute", LogTool.InAndOut.In);
			FAQActivity.this.loadingDialog.dismiss();
			if(result) {
				// The adapter and fmVector must be ready before the simulated click, because that
				// click builds the pager adapter from fmVector at once; without viewPagerInit the
				// pager would get zero pages.
				setListAdapter(listData);
				viewPagerInit();
				// Selects row 0 by calling the click listener; the adapter's index starts at -1,
				// so 0 counts as a change. Skipped on an empty list because row 0 would not exist.
				if(!listData.isEmpty())
					faqLv.performItemClick(null, 0, 0);
			} else { 
				Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
			}
			LogTool.FunctionInAndOut(this.className, "onPostExecute", LogTool.InAndOut.Out);
		}
	}
	
	/**
	 * Installs the adapter and a click listener that shows the chosen row's content; the listener
	 * reads listData, mPager and the fragments from the activity.
	 */
	private void setListAdapter(ArrayList<HashMap<String, String>> list) {
		LogTool.FunctionInAndOut(this.className, "setListAdapter", LogTool.InAndOut.In);
		mAdapter = new FAQListAdapter(this.activity, list);
		faqLv.setAdapter(mAdapter);
		faqLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,	long id) {
				LogTool.FunctionInAndOut(className, "setListAdapter><onItemClick", LogTool.InAndOut.In);
				// Clicking the row already selected does nothing; for example, with row 2
				// selected, another click on 2 is ignored while a click on 3 redraws the list and
				// swaps the content.
				if(mAdapter.getSelectedIndex() != position) {
					mAdapter.setSelectedIndex(position);
					mAdapter.notifyDataSetChanged();
					//entries with a level show the question/video pager, the others open their URL in a web view
					if(!listData.get(position).get("level").equals("")) {
						mPager.setVisibility(View.VISIBLE);
						Fragment f = getSupportFragmentManager().findFragmentById(R.id.faq_content);
						//remove a web view fragment still showing from an earlier selection
						if(f != null && f.toString().contains(fwfm.toString()) && fwfm.isResumed()) {
							FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
							ft.remove(fwfm);
							// Added to the back stack so back can restore the removed web view.
							ft.addToBackStack(null);
							ft.commit();
						}
						// The keyword and level go into the reused fragments before the new pager
						// adapter is set.
						fqfm.setSearchKey(listData.get(position).get("faq_search_keyword"));
						fvfm.setLevel(listData.get(position).get("level"));
						mFaqViewPagerAdapter = new FAQViewPagerAdapter(getSupportFragmentManager(), parentActivity, fmVector);
						mPager.setAdapter(mFaqViewPagerAdapter);
						// The listener toggles the filter menu flag as pages change.
						mPager.setOnPageChangeListener(listener);
					} else {
						// Clearing the adapter and hiding the pager leaves faq_content to the web
						// view fragment.
						mPager.setAdapter(null);
						mPager.setVisibility(View.GONE);
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						Bundle args = new Bundle();
						args.putString("URL", listData.get(position).get("URL"));
						// A new instance per selection carries this row's URL in its arguments
						// under "URL".
						fwfm = new FaqWebViewFrag(); 
						fwfm.setArguments(args);
						ft.replace(R.id.faq_content, fwfm, "FaqWebViewFrag");
						ft.addToBackStack(null);
						ft.commit();
					}
				}
			}
		});
		LogTool.FunctionInAndOut(this.className, "setListAdapter", LogTool.InAndOut.Out);
	}
	
	/**
	 * Clears before adding so repeated calls leave exactly two pages, questions at 0 and videos at
	 * 1.
	 */
	private void viewPagerInit() {
		LogTool.FunctionInAndOut(this.className, "viewPagerInit", LogTool.InAndOut.In);
		fmVector.clear();
		fmVector.add(fqfm);
		fmVector.add(fvfm);
		LogTool.FunctionInAndOut(this.className, "viewPagerInit", LogTool.InAndOut.Out);
	}
	
	/**
	 * Sets the filter menu flag to 1 on page 0 and to 0 on any other page, then rebuilds the
	 * options menu.
	 */
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {		
		@Override
		public void onPageSelected(int position) {
			switch(position) {
				case 0 :
					MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter]=1;
					MyGlobalVars.mMain.invalidateOptionsMenu();
					break;
				case 1 : 
					MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter]=0;
					MyGlobalVars.mMain.invalidateOptionsMenu();
					break;
				default :
					MyGlobalVars.mMain.action_menu[MainActivity.menu_faq_filter]=0;
					MyGlobalVars.mMain.invalidateOptionsMenu();
					break;
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	};
	
	/**
	 * Returns the latest pager adapter, or null if no category with a level has been selected yet.
	 */
	public FAQViewPagerAdapter getFaqViewPagerAdapter() {
		LogTool.FunctionInAndOut(this.className, "getFaqViewPagerAdapter", LogTool.InAndOut.In);
		LogTool.FunctionReturn(this.className, "getFaqViewPagerAdapter");
		return this.mFaqViewPagerAdapter;
	}
	
}
