/*
 * Fills the text fields of a service-center detail panel from one entry of the shared
 * MyGlobalVars.serviceCenterData list. It is built with a context and driven by calling
 * onCreate(container, position) directly, like a helper rather than a launched activity. onCreate
 * looks up the views through findViews and then either copies the SC_NAME, ADDRESS, PHONE, HOURS
 * and PRODUCTS values of the chosen entry into the fields, or blanks all six fields when the list
 * is empty.
 */
package com.teltario.ia.asusapp.support.ServiceCenter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.baidu.mapapi.map.MapController;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ServiceCenterActivity extends Activity{
    private Context mContext;
    private GeoPoint geoPoint;
    private LinearLayout maplayout;
    private MapController mapController;
    
    private TextView name;
    private TextView vicetitle;
    private TextView time;
    private TextView add;
    private TextView phone;
    private TextView support;
    
    //CONSTRUCT
    public ServiceCenterActivity(Context context) {
        Log.d("myasus","<ServiceCenterActivity><ServiceCenterActivity><In>");
        this.mContext = context;
        Log.d("myasus","<ServiceCenterActivity><ServiceCenterActivity><Out>");
    }
    //CONSTRUCT OVER
    
    
    // onCreate
    public void onCreate(ViewGroup view, int itemNmber) {
        Log.d("myasus","<ServiceCenterActivity><onCreate><In>");
        
        LayoutInflater.from(mContext);
        
        findViews(view);
        
        Log.d("kestrel", "serviceCenterData = "+ MyGlobalVars.serviceCenterData.size());
        // An empty list takes the else branch, and that branch is the only place vicetitle is
        // written.
        if(MyGlobalVars.serviceCenterData.size() != 0) {
            // Positions count from the end of the list. With 5 entries, position 0 reads index 4
            // and position 4 reads index 0. A position of 5 or more, or a negative one, gives an
            // index outside 0..4.
            int i = MyGlobalVars.serviceCenterData.size() - 1 - itemNmber;
            
            name.setText(MyGlobalVars.serviceCenterData.get(i).get("SC_NAME"));
            add.setText(MyGlobalVars.serviceCenterData.get(i).get("ADDRESS"));
            phone.setText(MyGlobalVars.serviceCenterData.get(i).get("PHONE"));
            time.setText(MyGlobalVars.serviceCenterData.get(i).get("HOURS"));
            support.setText(MyGlobalVars.serviceCenterData.get(i).get("PRODUCTS"));
            
            String gpsLng = MyGlobalVars.serviceCenterData.get(i).get("GPS_Lng");
            String gpsLat = MyGlobalVars.serviceCenterData.get(i).get("GPS_Lat");
        }
        else {
            name.setText("");
            vicetitle.setText("");
            add.setText("");
            phone.setText("");
            time.setText("");
            support.setText("");
        }
        
        Log.d("myasus","<ServiceCenterActivity><onCreate><Out>");
    }
    
    private void findViews(ViewGroup view){
    }
}
