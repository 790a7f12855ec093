/*
 * Screen base that, once onCreate has finished, installs the layout's toolbar (its id from
 * getToolbarId) as the action bar and sets the title. The title comes from getTitleResId when that
 * is non-zero, and from getTitleText otherwise. Each subclass decides through isHomeAsUpEnabled
 * whether the Up button shows, and pressing it acts as Back.
 */
package com.teltario.ia.asusapp;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

public abstract class BaseAppbarActivity extends BaseActivity {
    private final String tag3 = "BaseAppbarActivity";
    abstract protected boolean isHomeAsUpEnabled();

    private final View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private void setupToolbar(Toolbar toolbar) {
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);

            ActionBar ab = getSupportActionBar();

            // Both calls take the subclass's answer, so the Up arrow and the home display are on
            // or off together.
            ab.setDisplayHomeAsUpEnabled(this.isHomeAsUpEnabled());
            ab.setDisplayShowHomeEnabled(this.isHomeAsUpEnabled());

            toolbar.setNavigationOnClickListener(navigationClickListener);
        }
    }

    protected void setTitleRes(int resId) {
        if (getSupportActionBar() != null && resId != 0)
        {
            getSupportActionBar().setTitle(resId);
        }
    }

    protected void setTitleText(String title) {
        if (getSupportActionBar() != null && title != null)
        {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setupAppbar();
    }

    protected void setupAppbar() {
        setupToolbar((Toolbar) findViewById(getToolbarId()));
        if (getTitleResId() != 0)
        {
            setTitleRes(getTitleResId());
        }
        else
        {
            // With the defaults this sets an empty title, since setTitleText skips only null.
            setTitleText(getTitleText());
        }
    }

    protected int getToolbarId() {
        return com.teltario.ia.asusapp.R.id.toolbar;
    }

    protected String getTitleText() {
        return "";
    }

    protected int getTitleResId() {
        return 0;
    }
}
