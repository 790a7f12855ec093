/*
 * Shows one FAQ topic. onCreate sets the layout and the analytics path, then findViews installs
 * the toolbar and titles it from the "Name" extra. It then either builds the two-tab pager or
 * hands the "URL" extra to the browser. setPager gives both tab fragments one bundle holding the
 * level and the search key. The page listener reports each selected tab to analytics under that
 * key and updates the shared screenName. A search bar is added in every case, and searches from
 * here stay in the FAQ category.
 */
package com.teltario.ia.asusapp.Phone.FAQ;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.Vector;

/**
 * Detail screen with two tabs, FAQ questions and video guides, when the intent carries a "level"
 * extra; a "URL" extra opens that page instead.
 */
public class FAQDetailActivity extends BaseActivity2 {
    private final String tag = "FAQDetailActivity";
    /**
     * Found in findViews. It gets an adapter only when the intent has a "level" extra.
     */
    private ViewPager pager;
    /**
     * Set only in the "level" branch of findViews. The page listener builds its analytics paths
     * from it.
     */
    private String searchKey;
    private TabPagerAdapter adapter;

    /**
     * Must run after findViews has found the pager, because it sets the adapter and listener on
     * it.
     */
    private void setPager(String level, String _searchKey) {
        LogTool.trace(tag, "setPager", LogTool.InAndOut.In);

        Bundle b = new Bundle();
        b.putString("level", level);
        b.putString("searchKey", _searchKey);

        FAQQuestionFragment question_frag = new FAQQuestionFragment();
        FAQVideoFragment video_frag = new FAQVideoFragment();
        // Both fragments share the same Bundle object, so each reads the same level and search
        // key.
        question_frag.setArguments(b);
        video_frag.setArguments(b);

        //add fragments to pager pageAdapter

        Vector<Fragment> fragments = new Vector<Fragment>();
        // The order fixes the tab indexes: 0 is questions and 1 is video. The titles in getPageTitle and
        // the analytics in the page listener rely on these indexes.
        fragments.add(question_frag);
        fragments.add(video_frag);

        // Uses the framework fragment manager, which matches the android.app.Fragment pages in the
        // list.
        adapter = new TabPagerAdapter(context, getFragmentManager(), fragments);

        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setCurrentItem(0);

        // Link the tabs to the pager
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // TabLayout takes the tab labels from the adapter's getPageTitle, so the labels follow the
        // list order.
        tabLayout.setupWithViewPager(pager);

        LogTool.trace(tag, "setPager", LogTool.InAndOut.Out);
    }


    /**
     * Serves the fixed fragment list in the order given: the page, the count and the title.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final String tag = "TabPagerAdapter";
        private final Context context;
        private final Vector<Fragment> fragments;

        /**
         * The adapter keeps a reference to the given vector, so the pages are whatever that vector
         * holds.
         */
        public TabPagerAdapter(Context ctx, FragmentManager manager, Vector<Fragment> frags){
            super(manager);
            LogTool.trace(tag, "TabPagerAdapter", LogTool.InAndOut.In);
            context = ctx;
            fragments = frags;
            LogTool.trace(tag, "TabPagerAdapter", LogTool.InAndOut.Out);
        }

        // Fragment of the given page
        @Override
        public Fragment getItem(int position) {
            LogTool.trace(tag, "getItem", LogTool.InAndOut.In);

            LogTool.exit(tag, "getItem");
            // Vector.get throws for a position outside 0 to size-1.
            return fragments.get(position);
        }

        // Number of pages
        @Override
        public int getCount() {
            LogTool.trace(tag, "getItem", LogTool.InAndOut.In);

            LogTool.exit(tag, "getItem");
            // setPager adds two fragments, so there are two pages and two tabs.
            return fragments.size();
        }

        // Title of the given page
        @Override
        public CharSequence getPageTitle(int position) {
            LogTool.trace(tag, "getPageTitle", LogTool.InAndOut.In);
            String title = "";
            // Only positions 0 and 1 have titles. A third fragment added to the list would get the
            // empty string, a blank tab.
            switch(position){
                case 0:
                    title = context.getResources().getString(R.string.faq_question);
                    LogTool.branch(tag, "getPageTitle", 0);
                    break;
                case 1:
                    title = context.getResources().getString(R.string.faq_video);
                    LogTool.branch(tag, "getPageTitle", 1);
                    break;
                default:
                    LogTool.branch(tag, "getPageTitle", 2);
                    break;
            }

            return title;
        }
    }

    //Set ViewPager Listener
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // For example, an analyticsPath of "P" and a searchKey of "k" give "P/k/FAQ-Detail" on
            // tab 0 and "P/k/VideoGuide-Detail" on tab 1. Any other position leaves screenName
            // unchanged.
            LogTool.trace(tag, "listener onPageSelected", LogTool.InAndOut.In);
            switch (position){
                case 0:
                    AnalyticsTracker.trackPage(analyticsPath + "/" + searchKey + "/FAQ-Detail");
                    screenName = "QuickService-FAQ";
                    LogTool.branch(tag, "listener onPageSelected", 0);
                break;
                case 1:
                    AnalyticsTracker.trackPage(analyticsPath + "/" + searchKey + "/VideoGuide-Detail");
                    screenName = "QuickService-VideoGuide";
                    LogTool.branch(tag, "listener onPageSelected", 1);
                break;
            }
            // The screen name is sent on every selection. For an unmatched position, the previous
            // name is sent again.
            AnalyticsTracker.setScreenName(screenName);
            // Rebuilds the options menu, which runs onCreateOptionsMenu again.
            invalidateOptionsMenu();
        }
    };

    private void findViews() {
        LogTool.trace(tag, "findView", LogTool.InAndOut.In);

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);

        pager = (ViewPager) findViewById(R.id.pager);

        ////////Get intent message & send title of each tab
        Intent intent = this.getIntent();
        // The title is null when the caller sent no "Name" extra.
        String TabTitle = intent.getStringExtra("Name");
        getSupportActionBar().setTitle(TabTitle);

        // FAQTitleActivity sends "URL" instead of "level" for a topic that is one page: it opens
        // in the browser.
        if (intent.hasExtra("level")) {
            String level = intent.getStringExtra("level");
            searchKey = intent.getStringExtra("searchKey");
            setPager(level, searchKey);
        } else if (intent.hasExtra("URL")) {
            // In this branch no adapter or listener is set, and searchKey stays null. With neither
            // extra, the screen shows only the title and an empty pager.
            LaunchBrowser.loadFromURL(this, intent.getStringExtra("URL"));
        }

        // Set search layout
        CoordinatorLayout root_layout = (CoordinatorLayout) findViewById(R.id.root_layout);
        // Inflated without a parent. Adding at getChildCount puts the search bar last among the
        // root's children.
        LinearLayout search_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_layout, null);
        root_layout.addView(search_layout, root_layout.getChildCount());
        setSearchLayout(search_layout);

        LogTool.trace(tag, "findView", LogTool.InAndOut.Out);
    }

    @Override
    public void search(String query) {
        LogTool.trace(tag, "search", LogTool.InAndOut.In);
        // Searches use the "FAQ" category whichever tab is showing.
        super.searchInCategory(query, "FAQ");
        LogTool.trace(tag, "search", LogTool.InAndOut.Out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);

        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, which looks up the toolbar, pager, tabs and
        // root layout.
        setContentView(R.layout.faq_detail);

        analyticsPath = AnalyticsTracker.get("FAQ");
        // Starts with tab 0's screen name, because the listener changes it only when a page is
        // selected.
        screenName = "QuickService-FAQ";

        findViews();

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.trace(tag, "onCreateOptionsMenu", LogTool.InAndOut.In);

        // inflate the menu
        getMenuInflater().inflate(R.menu.main, menu);

        if (menu != null){
            // The search item comes from the main menu inflated above and is shown on this screen.
            menu.findItem(R.id.menu_search).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogTool.trace(tag, "onOptionsItemSelected", LogTool.InAndOut.In);

        switch(item.getItemId()){
            case R.id.menu_search:
                // The super call below still runs for this item too.
                openSearch();
                break;
            default:
                break;
        }
        LogTool.exit(tag, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }
}
