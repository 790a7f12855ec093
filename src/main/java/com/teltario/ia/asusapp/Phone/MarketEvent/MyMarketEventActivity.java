package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.Logger;
import com.teltario.ia.asusapp.UIComponent.Logger.LogPhase;

public class MyMarketEventActivity extends BaseActivity
{
    private final String tagName = "MyMarketEventActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.trace(tagName, "onCreate", LogPhase.In);

        setContentView(R.layout.my_market_event_activity);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.home_mymarket_activity));

        Logger.trace(tagName, "onCreate", LogPhase.Out);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Logger.trace(tagName, "onCreateOptionsMenu", LogPhase.In);

        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        Logger.trace(tagName, "onDestroy", LogPhase.In);

        Logger.trace(tagName, "onDestroy", LogPhase.Out);

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        Logger.trace(tagName, "onPause", LogPhase.In);

        Logger.trace(tagName, "onPause", LogPhase.Out);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger.trace(tagName, "onResume", LogPhase.In);

        Logger.trace(tagName, "onResume", LogPhase.Out);

    }

}
