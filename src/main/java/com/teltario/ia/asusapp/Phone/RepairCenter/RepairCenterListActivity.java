/*
 * Lists the repair centers passed in by a caller and returns the one the user taps. start() packs
 * the list into the "RepairCenterList" extra and opens this screen for a result with requestCode.
 * setContentView in onCreate triggers onContentChanged, which builds the RecyclerView and its
 * click handling. A tap sends the item back under "RepairCenterItem" with RESULT_OK and closes the
 * screen.
 */
package com.teltario.ia.asusapp.Phone.RepairCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import lib.common.core.data.model.RepairCenterItem;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.ItemClickHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class RepairCenterListActivity extends BaseAppbarActivity {
    private final String TAG = "RepairCenterListActivity";

    /**
     * Callers match the returned result against this code; start() uses it when launching.
     */
    public static int requestCode = 500;

    @Override
    public void onContentChanged() {
        // Reads the list stored by start(); the cast relies on the caller putting an ArrayList
        // under this key.
        ArrayList<RepairCenterItem> repairCenters = (ArrayList<RepairCenterItem>) getIntent().getSerializableExtra("RepairCenterList");

        RecyclerView listView = (RecyclerView) findViewById(R.id.sclistview);
        RepairCenterListAdapter adapter = new RepairCenterListAdapter();

        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(listView.getContext()));
        listView.addItemDecoration(new DividerItemDecoration(listView.getContext(), DividerItemDecoration.VERTICAL));
        listView.setAdapter(adapter);

        adapter.setItems(repairCenters);

        ItemClickHelper.addTo(listView).setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                LogTool.info(TAG, "onItemClicked", "position: " + position);

                AnalyticsTracker.trackEvent(
                        "ServiceLocation_List_selected_location",
                        "ServiceTab/ServiceLocation/List/Selected"
                );

                // Reads the item from the adapter's current items at the tapped position, so the
                // result matches what was shown. It is cast to Serializable because that is the
                // type the extra stores.
                RepairCenterListAdapter adapter = (RepairCenterListAdapter) recyclerView.getAdapter();
                Intent data = new Intent();
                data.putExtra("RepairCenterItem", (Serializable) adapter.getItems().get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_list_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen(this, "ServiceTab-ServiceLocation-List");
    }

    @Override
    protected int getTitleResId() {
        return R.string.sc_list;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * Use this to launch the screen. The result returns to the given activity's onActivityResult
     * under requestCode.
     */
    public static void start(FragmentActivity activity, ArrayList<RepairCenterItem> repairCenters) {
        Intent intent = new Intent(activity, RepairCenterListActivity.class);
        intent.putExtra("RepairCenterList", repairCenters);
        activity.startActivityForResult(intent, RepairCenterListActivity.requestCode);
    }
}
