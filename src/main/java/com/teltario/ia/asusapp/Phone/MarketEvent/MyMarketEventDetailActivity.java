/*
 * Hosts the detail view of one of the user's market events. It sets the detail layout, installs
 * its toolbar with the same my-market title as the list screen, and inflates the shared main menu
 * without changing any item.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

public class MyMarketEventDetailActivity extends BaseActivity
{
    private final String tagName = "MyMarketEventDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The entry trace is logged before super.onCreate, so it appears even before the base
        // activity has set itself up.
        LogTool.trace(tagName, "onCreate", InAndOut.In);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mymarketevent_detail_activity);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.home_mymarket_activity));

        LogTool.trace(tagName, "onCreate", InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        LogTool.trace(tagName, "onCreateOptionsMenu", InAndOut.In);

        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume()
    {
        LogTool.trace(tagName, "onResume", InAndOut.In);

        // onResume only wraps the superclass call in entry and exit traces and adds no behaviour
        // of its own.
        super.onResume();

        LogTool.trace(tagName, "onResume", InAndOut.Out);
    }

}
