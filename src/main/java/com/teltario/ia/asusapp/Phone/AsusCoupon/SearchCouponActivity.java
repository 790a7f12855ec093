/*
 * Opens a coupon search screen for a keyword or an address taken from the launching intent, on top
 * of SearchActivityBase. onCreate reads the "searchKey" and "searchByAddress" extras into fields
 * before calling super.onCreate. The overridden hooks then read those fields: setSearchMode picks
 * the search type, findViews titles the action bar with the key, and createFragment passes the key
 * to the fragment.
 */
package com.teltario.ia.asusapp.Phone.AsusCoupon;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import com.teltario.ia.asusapp.UIComponent.LogTool;

public class SearchCouponActivity extends SearchActivityBase {

    private final String tag = "SearchCouponActivity";

    private String searchKey;

    private boolean searchByAddress;

    @Override
    protected Fragment createFragment(Bundle bundle) {

        Log.d("jdoe", "frag KeyWord = " + searchKey);
        // The fragment gets the key under "KeyWord", while the intent carried it as "searchKey". A
        // missing extra is passed on as null.
        bundle.putString("KeyWord", searchKey);


        return super.createFragment(bundle);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Override some functions from SearchActivityBase
    // /////////////////////////////////////////////////////////////////////////
    @Override
    protected void setSearchMode() {
        // The extra defaults to false, so a keyword search is the mode unless the caller asks for
        // an address search.
        if (searchByAddress != true) {
            searchType = CouponSearch.SearchType.SearchKey;
        }
        else {
            searchType = CouponSearch.SearchType.SearchAddr;
        }
    }

    @Override
    protected void findViews() {
        LogTool.trace(tag, "findView", LogTool.InAndOut.In);
        super.findViews();
        // super.findViews runs first. The title is the raw search key.
        getSupportActionBar().setTitle(searchKey);
        LogTool.trace(tag, "findView", LogTool.InAndOut.Out);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Override Activity lifecycle functions
    // /////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);

        // getString message from intent
        searchKey = this.getIntent().getStringExtra("searchKey");
        searchByAddress = this.getIntent().getBooleanExtra("searchByAddress", false);

        // The extras are read before this call, so the fields are already filled while the base
        // class's setup runs.
        super.onCreate(savedInstanceState);

        LogTool.trace(tag, "onCreate", LogTool.InAndOut.Out);
    }

}
