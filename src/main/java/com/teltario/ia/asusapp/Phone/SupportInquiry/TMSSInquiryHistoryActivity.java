package com.teltario.ia.asusapp.Phone.SupportInquiry;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.Logger;

public class TMSSInquiryHistoryActivity extends BaseActivity {
    private final String tag = "InquiryHistoryActivity";
    @Override
    public void onBackPressed() {
        Logger.log(tag, "onBackPressed", Logger.LogPhase.In);
        // Back first pops one fragment back-stack entry. The activity closes only once the stack
        // is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else
            super.onBackPressed();
        Logger.log(tag, "onBackPressed", Logger.LogPhase.Out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log(tag, "onCreate", Logger.LogPhase.In);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmss_inquiry_history_activity);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.record);

        addHistoryFragment();
        Logger.log(tag, "onCreate", Logger.LogPhase.Out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.log(tag, "onCreateOptionsMenu", Logger.LogPhase.In);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(tag, "onResume", Logger.LogPhase.In);
        Logger.log(tag, "onResume", Logger.LogPhase.Out);
    }

    /**
     * Not added to the back stack, so back on this first page closes the activity. The tag
     * "history_page1" lets the fragment be found later with findFragmentByTag.
     */
    private void addHistoryFragment() {
        Logger.log(tag, "addFrag", Logger.LogPhase.In);
        InquiryHistoryFragment frag = new InquiryHistoryFragment();
        FragmentManager m = getFragmentManager();
        FragmentTransaction t = m.beginTransaction();
        t.replace(R.id.inquiry_history_frag, frag, "history_page1");
        t.commit();
        Logger.log(tag, "addFrag", Logger.LogPhase.Out);
    }

}
