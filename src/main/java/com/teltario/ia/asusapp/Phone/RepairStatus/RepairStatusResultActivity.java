/*
 * Shows a list of repair records passed in by the lobby screen. start() stores the ArrayList under
 * the "resultlist" key as a Serializable extra, and onContentChanged, which setContentView
 * triggers, reads it back under the same key, gives it to the adapter created in the constructor,
 * and attaches the adapter to a vertical RecyclerView.
 */
package com.teltario.ia.asusapp.Phone.RepairStatus;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.api.repair.RepairRecord;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;

import java.util.ArrayList;

public class RepairStatusResultActivity extends BaseAppbarActivity {
    public static void start(FragmentActivity activity,
                             ArrayList<RepairRecord> data) {
        Intent intent = new Intent(activity, RepairStatusResultActivity.class);
        // ArrayList is passed through the Serializable overload, so each RepairRecord inside must
        // be serializable for the extra to be written.
        intent.putExtra("resultlist", data);
        activity.startActivity(intent);
    }

    private RepairStatusAdapter adapter;

    public RepairStatusResultActivity() {
        adapter = new RepairStatusAdapter();
    }

    @Override
    public void onContentChanged() {
        // The key must match the one in start(); an activity started without this extra gets null
        // here, which is handed to the adapter.
        ArrayList<RepairRecord> result = (ArrayList<RepairRecord>)
                getIntent().getSerializableExtra("resultlist");
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                recyclerView.getContext()));
        adapter.setData(result);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repairstatus_result_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logScreen(this, "ServiceTab-RepairStaus-Result");
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.pc_fix_progress;
    }
}
