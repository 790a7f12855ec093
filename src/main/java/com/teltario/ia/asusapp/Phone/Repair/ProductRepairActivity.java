/*
 * Shows the repair inquiry screen. onCreate inflates myrepair_activity, installs the toolbar as
 * the action bar with the pc_fix_progress title, and places a new RepairInquiryFrag in
 * repair_content. Back presses unwind the platform fragment back stack first and leave the
 * activity only when that stack is empty.
 */
package com.teltario.ia.asusapp.Phone.Repair;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.support.MyRepair.RepairInquiryFrag;

/**
 * Hosts the repair inquiry form (RepairInquiryFrag) in repair_content, with the toolbar title taken from pc_fix_progress.
 */
public class ProductRepairActivity extends BaseActivity {
    private final String logTag = "ProductRepairActivity";

    /**
     * Activity callback implementation
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // Each back press pops one entry from the platform fragment back stack, and the default
        // back handling runs only when the count is zero.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.trace(logTag, "onCreate", InAndOut.In);

        setContentView(R.layout.myrepair_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar is installed before getSupportActionBar() is read, so the title is set on
        // this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.pc_fix_progress));

        FragmentManager fm = getFragmentManager();
        Fragment fragment = new RepairInquiryFrag();
        // This transaction is not put on the back stack, so back never pops the form itself.
        fm.beginTransaction().replace(R.id.repair_content, fragment).commit();

        LogTool.trace(logTag, "onCreate", InAndOut.Out);
    }
}
