/*
 * Keeps a tag and, for each detail request, creates a ServiceCenterActivity helper on the given
 * context and asks it to fill the given container for one list position.
 */
package com.teltario.ia.asusapp.support.ServiceCenter;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public class MasterServiceCenterViewModel {
    private int mTag;
    private Context mContext;
    
    //CONSTRUCT
    public MasterServiceCenterViewModel(int tag, int layoutID){
        Log.d("myasus","<MasterServiceCenterViewModel><MasterServiceCenterViewModel><In>");
        mTag = tag;
        Log.d("myasus","<MasterServiceCenterViewModel><MasterServiceCenterViewModel><Out>");
    }
    //CONSTRUCT OVER
    
    
    public void setDetailView(Context context, ViewGroup detailSwitch, int position){
        Log.d("myasus","<MasterServiceCenterViewModel><setDetailView><In>");
        
        Log.d("kestrel", "setDetailView_position = "+ position);
        // A fresh helper is built on every call, and its onCreate is called directly rather than
        // started through an Intent, so no Android lifecycle runs for it.
        ServiceCenterActivity serviceCenterActivity = new ServiceCenterActivity(context);
        serviceCenterActivity.onCreate(detailSwitch, position);
        
        Log.d("myasus","<MasterServiceCenterViewModel><setDetailView><Out>");
    }

}
