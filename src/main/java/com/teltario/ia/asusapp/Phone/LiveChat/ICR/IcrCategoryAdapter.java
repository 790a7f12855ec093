package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.List;

/** The product lines of the guided help's top menu: picture, name and service hours. */
public class IcrCategoryAdapter extends BaseAdapter {
    private static final String[] KEYS = {"Desktop", "Phone", "Pad", "Notebook", "Network", "MotherBoard", "Wearable",
            "SmartHome", "Monitor", "Server", "Service", "AllInOne"};
    private static final int[] ICONS = {R.drawable.pic_menu_pc, R.drawable.pic_menu_mobile, R.drawable.pic_menu_pad,
            R.drawable.pic_menu_nb, R.drawable.pic_menu_router, R.drawable.pic_menu_mb, R.drawable.pic_menu_wearable_devices,
            R.drawable.pic_menu_smart_home, R.drawable.pic_menu_wearable_screen, R.drawable.pic_menu_server,
            R.drawable.pic_menu_service, R.drawable.pic_menu_allinone};
    private List<IcrCategory> items = new ArrayList<>();

    public void setItems(List<IcrCategory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.icr_main_item, parent, false);
        IcrCategory category = items.get(position);
        ((TextView) row.findViewById(R.id.title)).setText(category.title);
        ((TextView) row.findViewById(R.id.subtitle)).setText(category.serviceTime);
        int icon = R.drawable.pic_menu_others;
        for (int i = 0; i < KEYS.length; i++) {
            if (category.categoryKey.endsWith(KEYS[i])) {
                icon = ICONS[i];
                break;
            }
        }
        ((ImageView) row.findViewById(R.id.img)).setImageResource(icon);
        return row;
    }
}
