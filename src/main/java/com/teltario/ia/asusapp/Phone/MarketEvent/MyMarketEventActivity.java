/*
 * Shows the user's own market events screen. onCreate sets a layout that supplies the content and
 * the toolbar, installs that toolbar as the action bar, and titles it with the my-market string.
 * The options menu is inflated from the shared main menu. The other lifecycle overrides only add
 * entry and exit traces around the superclass calls.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

public class MyMarketEventActivity extends BaseActivity
{
    private final String tagName = "MyMarketEventActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogTool.trace(tagName, "onCreate", InAndOut.In);

        setContentView(R.layout.mymarketevent_activity);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar is used to set the title, and
        // the layout must provide R.id.toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.home_mymarket_activity));

        LogTool.trace(tagName, "onCreate", InAndOut.Out);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        LogTool.trace(tagName, "onCreateOptionsMenu", InAndOut.In);

        // Unlike MarketEventActivity, this screen does not rename or show the list item, so the
        // menu keeps whatever visibility the resource gives it.
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        LogTool.trace(tagName, "onDestroy", InAndOut.In);

        LogTool.trace(tagName, "onDestroy", InAndOut.Out);

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        LogTool.trace(tagName, "onPause", InAndOut.In);

        LogTool.trace(tagName, "onPause", InAndOut.Out);

        // The trace pair is logged before super.onPause here, whereas onResume logs its traces
        // after super.onResume.
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogTool.trace(tagName, "onResume", InAndOut.In);

        LogTool.trace(tagName, "onResume", InAndOut.Out);

    }

}
