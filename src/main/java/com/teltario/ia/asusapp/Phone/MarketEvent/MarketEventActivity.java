/*
 * Hosts the market-event screen. onCreate sets up the toolbar and the analytics path. If the user
 * is logged in, it puts the event list fragment into its container; if not, it starts the
 * inherited login helper. A result with request code 4679 and RESULT_OK places the list fragment
 * in the same way. The overflow menu's list item is renamed and shown, and choosing it records an
 * analytics hit and opens the user's own events screen.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

public class MarketEventActivity extends BaseActivity2
{
    private final String tagName = "MarketEventActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 4679 with RESULT_OK rebuilds the list. Every result, matched or not,
        // still reaches the superclass afterwards.
        if (requestCode == 4679 && resultCode == RESULT_OK)
        {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            MarketEventListFrag newFragment = new MarketEventListFrag();
            // replace rather than add, so a second matching result swaps out any list fragment
            // already in the container instead of stacking a new one on top.
            transaction.replace(R.id.market_event_frag, newFragment).commit();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogTool.trace(tagName, "onCreate", InAndOut.In);

        setContentView(R.layout.market_event_activity);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.home_market_activity));

        // analyticsPath is inherited. showMarketEvent appends "/History" to it, so it is set here
        // before the menu can be used.
        analyticsPath = AnalyticsTracker.getPath("MarketEvent");

        //parpare fragment to show market event
        if (LoginManager.isLoggedIn() == true)
        {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            MarketEventListFrag newFragment = new MarketEventListFrag();
            transaction.replace(R.id.market_event_frag, newFragment).commit();
        }
        else
        {
            // No fragment is placed in this branch, so the container stays empty unless
            // onActivityResult later receives the matching result.
            loginHelper.startLogin();
        }


        LogTool.trace(tagName, "onCreate", InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        LogTool.trace(tagName, "onCreateOptionsMenu", InAndOut.In);

        getMenuInflater().inflate(R.menu.main, menu);

        // The shared menu's list item becomes the entry point to the user's own events: its title
        // is replaced and it is made visible even if the resource hides it.
        if (menu != null)
        {
            MenuItem item = menu.findItem(R.id.menu_list);
            item.setTitle(R.string.home_mymarket_activity);
            item.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        LogTool.trace(tagName, "onOptionsItemSelected", InAndOut.In);

        // Only the list item is handled here. Every item, handled or not, still goes to the
        // superclass, and that result is returned.
        switch (item.getItemId())
        {
            case R.id.menu_list:
                showMarketEvent();
                break;

            default:
                break;
        }

        LogTool.mark(tagName, "onOptionsItemSelected");

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts MyMarketEventActivity with no transition animation, using the inherited context field
     * rather than this activity.
     */
    private void openMyMarketEvent()
    {
        LogTool.trace(tagName, "goToMyMarketEvent", InAndOut.In);

        Intent intent = new Intent(context, MyMarketEventActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);

        LogTool.trace(tagName, "goToMyMarketEvent", InAndOut.Out);
    }


    private void showMarketEvent()
    {
        LogTool.trace(tagName, "marketEvent", InAndOut.In);

        // The hit path is this screen's path plus "/History", and it is tracked before the new
        // screen is started.
        AnalyticsTracker.track(analyticsPath + "/History");
        openMyMarketEvent();

        LogTool.trace(tagName, "marketEvent", InAndOut.Out);

    }



}
