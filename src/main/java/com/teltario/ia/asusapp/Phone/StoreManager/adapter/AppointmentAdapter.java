/*
 * Lists the member's bookings, one row per element of the given array, with store name and booking
 * time. A tap opens that booking in BookingInfoActivity. Each row carries its booking as the row
 * view's tag, which the holder's single click listener reads.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.Phone.StoreManager.Appointment.BookingInfoActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.StoreConstants;
import com.teltario.ia.asusapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The member's bookings: store and time; a tap opens the booking. */
public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.Holder> {
    /**
     * Held as given; the adapter reads it on every bind and count.
     */
    private final JsonArray items;

    public AppointmentAdapter(JsonArray items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stroe_appointment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        JsonObject item = items.get(position).getAsJsonObject();
        holder.company.setText(item.get("company_lname").getAsString());
        // The booking time is epoch milliseconds, formatted in the device's time zone; 0 shows as
        // 1970-01-01 00:00 in UTC.
        holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.get(StoreConstants.TIME_KEY).getAsLong())));
        // The tag is refreshed on each bind, so a recycled row opens the booking it now shows.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView company;
        final TextView time;

        Holder(View view) {
            super(view);
            company = (TextView) view.findViewById(R.id.appoint_company);
            time = (TextView) view.findViewById(R.id.appoint_time);
            // One listener per holder; it reads the tag at tap time rather than capturing an item.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The row's context must be an Activity for this cast.
            BookingInfoActivity.launch((Activity) view.getContext(), (JsonObject) view.getTag());
        }
    }
}
