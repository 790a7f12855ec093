/*
 * News list screen. It sets a toolbar titled with the news string and inflates a search bar into
 * the root layout, handing it to addSearchLayout. On a fresh launch it puts NewsListFragment into
 * the news_frag container. The options menu shows the search item, which calls openSearch.
 */
package com.teltario.ia.asusapp.Phone.News;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class NewsActivity extends BaseActivity
{
    private final String TAG = "NewsActivity";

	@Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        LogTool.log( TAG, "onCreate", LogTool.InAndOut.In );

        setContentView( R.layout.news_activity );
        setToolbar( (Toolbar) findViewById( R.id.toolbar ) );
        getActionBarHelper().setTitle( R.string.phone_home_news );

        RelativeLayout root = (RelativeLayout) findViewById( R.id.root_layout );
        LayoutInflater inflater = LayoutInflater.from( this );
        // The layout is inflated with no parent, and root.addView then attaches it.
        LinearLayout search = (LinearLayout) inflater.inflate( R.layout.search_layout, null );
        // Adding at index getChildCount() makes the search bar the last child, so the
        // RelativeLayout draws it above the other children.
        root.addView( search, root.getChildCount() );
        addSearchLayout( search );

        // The list fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one.
        if( savedInstanceState == null )
            getFragmentManager().beginTransaction().replace( R.id.news_frag, new NewsListFragment() ).commit();

        LogTool.log( TAG, "onCreate", LogTool.InAndOut.Out );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        LogTool.log( TAG, "onCreateOptionsMenu", LogTool.InAndOut.In );

        getMenuInflater().inflate( R.menu.main, menu );
        
        if( menu != null )
        {
            MenuItem item = menu.findItem( R.id.menu_search );
            
            item.setVisible( true );
        }

        return super.onCreateOptionsMenu( menu );
    }

    @Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
        LogTool.log( TAG, "onOptionsItemSelected", LogTool.InAndOut.In );

        // Only menu_search is handled here. Every item, handled or not, is still passed on to the
        // superclass.
        switch( item.getItemId() )
		{
			case R.id.menu_search:
				openSearch();
				break;
		}

        LogTool.logEnd( TAG, "onOptionsItemSelected" );

		return super.onOptionsItemSelected(item);
	}
}
