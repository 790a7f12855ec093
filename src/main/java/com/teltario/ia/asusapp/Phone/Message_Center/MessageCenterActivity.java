/*
 * Message center screen that swaps fragments in the msg_frag container. A launch from a
 * notification opens the detail page with the message, and any other fresh launch opens the title
 * page. Back navigation first pops the fragment back stack, then moves from detail to title, and
 * leaves the activity only from the title page. The select menu item asks the list fragment in the
 * container to enter selection mode. A static field exposes the current activity to other code.
 */
package com.teltario.ia.asusapp.Phone.Message_Center;

import android.app.Fragment;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

public class MessageCenterActivity extends BaseActivity{
    private final String TAG = "MessageCenterActivity";
	/**
	 * Set to the most recently created activity in onCreate. It is cleared in onDestroy when it
	 * still points to that activity.
	 */
	public static MessageCenterActivity instance;

    private void selectMessage() {
        LogTool.log(TAG, "select", LogTool.InAndOut.In );

        // The fragment currently in msg_frag is looked up at the moment of the tap, so the result
        // depends on which page is showing.
        MessageListFragment frag = (MessageListFragment) getFragmentManager().findFragmentById( R.id.msg_frag );

        // Selection mode starts only when a fragment is present and visible. Otherwise the tap
        // does nothing here.
        if ( frag != null && frag.isVisible() )
            frag.enterSelectMode();

        LogTool.log(TAG, "select", LogTool.InAndOut.Out );
    }

	@Override
	public void onBackPressed()
	{
        LogTool.log( TAG, "onBackPressed", LogTool.InAndOut.In );

		// Back-stack entries are undone first. Only when the stack is empty does the current page
		// decide what back does.
		if ( getFragmentManager().getBackStackEntryCount() > 0 )
        {
            getFragmentManager().popBackStack();
        }
		else
		{
			Fragment page = getFragmentManager().findFragmentById(R.id.msg_frag);

			// From the title page the activity finishes normally. From the detail page a new title
			// page is shown under the same tag used in onCreate. Any other fragment type makes
			// back do nothing.
			if ( page instanceof MessageTitleFragment )
                super.onBackPressed();
			else if ( page instanceof MessageDetailFragment )
				getFragmentManager().beginTransaction().replace(R.id.msg_frag, new MessageTitleFragment(), "PhoneMsgCenterTitleFrag").commit();
		}

        LogTool.log( TAG, "onBackPressed", LogTool.InAndOut.Out );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        LogTool.log(TAG, "onCreate", LogTool.InAndOut.In );

        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.message_center_activity);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        getActionBarHelper().setTitle(R.string.pc_msssage);
        
        // A fragment is added only on a fresh launch, because on recreation the fragment manager
        // restores the previous one. When the "from" extra equals "Notify", the detail page opens
        // directly and receives the "message" extra through its arguments.
        if (savedInstanceState == null && getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("Notify")) // received message notification
        {
        	Fragment frag = new MessageDetailFragment();
        	Bundle fragParams = new Bundle();
			fragParams.putString("from", "Notify");
			fragParams.putString("message", getIntent().getStringExtra("message"));
			frag.setArguments(fragParams);
    		getFragmentManager().beginTransaction().replace(R.id.msg_frag, frag, "PhoneMsgCenterDetailFrag").commit();
        }
        else if (savedInstanceState == null)
        {
        	getFragmentManager().beginTransaction().replace(R.id.msg_frag, new MessageTitleFragment(), "PhoneMsgCenterTitleFrag").commit();
        }

        LogTool.log(TAG, "onCreate", LogTool.InAndOut.Out );
    }

    @Override
    protected void onDestroy()
    {
        // This check stops an older activity being destroyed from clearing the field after a newer
        // one has already set it.
        if ( instance == this )
            instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        LogTool.log(TAG, "onCreateOptionsMenu", LogTool.InAndOut.In );

        // The shared main menu is inflated, and only the select item is made visible for this
        // screen.
        getMenuInflater().inflate(R.menu.main, menu);
        if ( menu != null )
        {
            MenuItem item = menu.findItem(R.id.menu_select);
            item.setVisible(true);
        }

        LogTool.logEnd( TAG, "onCreateOptionsMenu" );

        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() )
		{
            case R.id.menu_select:
                selectMessage();
                break;
		}

		return super.onOptionsItemSelected(item);
	}
}
