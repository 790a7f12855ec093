/*
 * Shows the support inquiry history page inside a toolbar screen. onCreate puts an
 * InquiryHistoryFragment1 into the inquiry_history_frag container. Any later pages pushed onto the
 * fragment back stack are popped one at a time by the back key. The activity only closes once that
 * stack is empty.
 */
package com.teltario.ia.asusapp.Phone.SupportInquiry;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.support.SupportInquiry.InquiryHistoryFragment1;

public class TMSSInquiryHistoryActivity extends BaseActivity {
    private final String tag = "InquiryHistoryActivity";
    @Override
    public void onBackPressed() {
        LogTool.log(tag, "onBackPressed", LogTool.InAndOut.In);
        // The back key pops one fragment back-stack entry at a time. The activity is finished only
        // when the count is zero.
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else
            super.onBackPressed();
        LogTool.log(tag, "onBackPressed", LogTool.InAndOut.Out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.log(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmss_inquiry_history_activity);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.record);

        addHistoryFragment();
        LogTool.log(tag, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogTool.log(tag, "onCreateOptionsMenu", LogTool.InAndOut.In);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning the base result keeps whatever menu handling the superclass adds, on top of
        // the items inflated from R.menu.main.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTool.log(tag, "onResume", LogTool.InAndOut.In);
        LogTool.log(tag, "onResume", LogTool.InAndOut.Out);
    }

    /**
     * Uses replace rather than add, and the transaction is not put on the back stack. Because of
     * that, a back press on this first page finishes the activity instead of leaving the container
     * empty. The tag "history_page1" lets the fragment be looked up later.
     */
    private void addHistoryFragment() {
        LogTool.log(tag, "addFrag", LogTool.InAndOut.In);
        InquiryHistoryFragment1 frag = new InquiryHistoryFragment1();
        FragmentManager m = getFragmentManager();
        FragmentTransaction t = m.beginTransaction();
        t.replace(R.id.inquiry_history_frag, frag, "history_page1");
        t.commit();
        LogTool.log(tag, "addFrag", LogTool.InAndOut.Out);
    }

}
