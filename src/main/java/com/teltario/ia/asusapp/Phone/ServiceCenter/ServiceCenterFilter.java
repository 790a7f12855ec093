package com.teltario.ia.asusapp.Phone.ServiceCenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.teltario.ia.asusapp.home.FAQ.FaqFilterDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * The product filter of the service-centre map: the checkbox dialog of FaqFilterDialog over the
 * filter rows {id, name, state}.
 */
public class ServiceCenterFilter extends FaqFilterDialog {

    public ServiceCenterFilter(Context context, DialogInterface.OnClickListener checkListener) {
        super((Activity) context, checkListener);
    }

    /** May be called from a worker thread; the rows reach the dialog on the main thread. */
    public void setFilterData(ArrayList<HashMap<String, String>> rows) {
        final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (HashMap<String, String> row : rows) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("state", row.get("state"));
            item.put("FILTER_KEY", row.get("id"));
            item.put("DISP_NAME", row.get("name"));
            list.add(item);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setFilterListData(list);
            }
        });
    }

    public void showDialog() {
        show();
    }

    public Collection<String> getSelectedItems() {
        return getFilterKeys();
    }
}
