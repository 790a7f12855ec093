package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.Logger;
import com.teltario.ia.asusapp.UIComponent.Logger.LogPhase;

public class MyMarketEventDetailActivity extends BaseActivity
{
    private final String tagName = "MyMarketEventDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.trace(tagName, "onCreate", LogPhase.In);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_market_event_detail_activity);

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
    public void onResume()
    {
        Logger.trace(tagName, "onResume", LogPhase.In);

        super.onResume();

        Logger.trace(tagName, "onResume", LogPhase.Out);
    }

}
