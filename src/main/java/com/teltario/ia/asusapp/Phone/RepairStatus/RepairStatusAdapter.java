/*
 * Binds each repair record to a row with its case number, status and a date range. setData
 * replaces the list and redraws every row.
 */
package com.teltario.ia.asusapp.Phone.RepairStatus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.R;

import core.base.app.api.repair.RepairRecord;

import java.util.ArrayList;

/** Rows of repair cases: case number, status, and when it was received and is due. */
public class RepairStatusAdapter extends RecyclerView.Adapter<RepairStatusAdapter.Holder> {
    private ArrayList<RepairRecord> data = new ArrayList<>();

    public void setData(ArrayList<RepairRecord> data) {
        // A null list becomes an empty one, so getItemCount always has a list to count.
        this.data = data == null ? new ArrayList<RepairRecord>() : data;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.repairstatus_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RepairRecord r = data.get(position);
        holder.caseNo.setText(r.rmaNo);
        holder.status.setText(r.status);
        // The range ends at the closed date once it is set, and at the estimated date while the
        // closed date is empty. For example, received A, closed "" and estimated B shows "A - B".
        holder.dates.setText(r.receiveDate + " - " + (r.closedDate.isEmpty() ? r.estimatedDate : r.closedDate));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the three text views, found once per inflated row, so binding does no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView caseNo;
        final TextView status;
        final TextView dates;

        Holder(View itemView) {
            super(itemView);
            caseNo = itemView.findViewById(R.id.caseno_tv);
            status = itemView.findViewById(R.id.status_tv);
            dates = itemView.findViewById(R.id.date);
        }
    }
}
