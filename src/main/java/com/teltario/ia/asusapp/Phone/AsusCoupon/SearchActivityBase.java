/*
 * Base for the coupon search screens. onCreate sets the layout, lets the subclass pick searchType
 * through setSearchMode, sets up the toolbar, and on first creation places the CouponSearch
 * fragment built by createFragment into the container. setSearchMode must run before
 * createFragment reads searchType, which the order in onCreate ensures.
 */
package com.teltario.ia.asusapp.Phone.AsusCoupon;

import android.app.Fragment;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

/**
 * A search screen: a toolbar over the result fragment. Subclasses choose the search mode and may
 * add arguments to the fragment's bundle.
 */
public abstract class SearchActivityBase extends AppCompatActivity {
    private final String tag = "SearchActivityBase";

    /**
     * Stays keyword search when a subclass's setSearchMode leaves it unchanged.
     */
    protected CouponSearch.SearchType searchType = CouponSearch.SearchType.SearchKey;

    protected abstract void setSearchMode();

    protected void findViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    /**
     * Overrides can put extra arguments in the bundle and then call this to add "SearchType" and
     * build the fragment.
     */
    protected Fragment createFragment(Bundle bundle) {
        bundle.putString("SearchType", searchType.name());
        CouponSearch fragment = new CouponSearch();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_coupon_activity);
        setSearchMode();
        findViews();
        // On re-creation the fragment manager restores the earlier fragment, so adding one only on
        // first creation avoids a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, createFragment(new Bundle())).commit();
        }
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }
}
