package com.teltario.ia.asusapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.Phone.FAQ.FAQQuestionListActivity;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import core.shared.app.api.model.FaqCategoryItem;

/**
 * Base of the screens that keep their host, loading dialog and analytics names in fields: the
 * screen name a subclass sets is reported as a screen view when the screen starts.
 */
public abstract class BaseActivity2 extends BaseActivity {
    protected Activity host;
    protected LoadingProgressDialog loadingDialog;
    protected String screenName;
    protected String analyticsPath;
    protected String analyticsPage;
    protected String pagePath;
    protected String trackingPath;
    protected String actionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = this;
        loadingDialog = progressDialog;
    }

    /** The toolbar of the screen's layout. */
    protected androidx.appcompat.widget.Toolbar getToolbar() {
        return (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (screenName != null) {
            AnalyticsTracker.trackScreen(this, screenName);
        }
    }

    /** The screen's search bar (its one text field): hidden until openSearch; its search key runs search. */
    protected void setSearchLayout(LinearLayout layout) {
        addSearchLayout(layout);
        ((EditText) layout.getChildAt(0)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString());
                return true;
            }
        });
    }

    /** Searches for the query; the screens with a search bar name what they search. */
    public void search(String query) {
    }

    /** Shows what the query finds in a category: the FAQ questions that it finds. */
    protected void searchInCategory(String query, String category) {
        FAQQuestionListActivity.start(this, new FaqCategoryItem("", query, query));
    }
}
