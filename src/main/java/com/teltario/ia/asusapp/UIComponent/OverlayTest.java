/*
 * Baidu map overlay that places markers and, when one is tapped, shows its message in a popup and
 * centres the map on it. The point and message lists are kept by reference and matched by index.
 * Adding or removing points here leaves the messages unchanged, so both lists must be kept
 * aligned.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class OverlayTest extends ItemizedOverlay<OverlayItem> {
	private Context parentContext;
	private ArrayList<GeoPoint> mPointlist; //座標點集合
	private ArrayList<String> mString; // message 集合
	private PopupOverlay mPopupOverlay;
	private MapController mMapController;
	
	public OverlayTest(Drawable mark, MapView mapView,
			ArrayList<GeoPoint> pointlist,ArrayList<String> pointstring, PopupOverlay poverlay,Context mcontext, MapController mapController) {
		super(mark, mapView);
		this.mPointlist = pointlist;
		this.parentContext=mcontext;
		this.mPopupOverlay=poverlay;
		this.mString=pointstring;
		this.mMapController = mapController;
	}
	
	public void addNewPoit(GeoPoint p){
		mPointlist.add(p);
	}
	public void removePoint(int index){
		mPointlist.remove(index);
	}
	public void removePoint(GeoPoint p){
		mPointlist.remove(p);
	}
	
	@Override
	protected boolean onTap(int index){
		// Latitude and longitude are logged as integer microdegrees.
		Log.d("onTap", "OnTap "+Integer.toString(mPointlist.get(index).getLatitudeE6())+
								"log "+Integer.toString(mPointlist.get(index).getLongitudeE6()));
		
		TextView poptext=new TextView(parentContext);//設定popoverlay 內容物
		// Uses the same index into the message list, so a missing message throws
		// IndexOutOfBoundsException.
		poptext.setText(mString.get(index));
		//彈出text popover在指定的geopoint
        mPopupOverlay.showPopup(poptext,mPointlist.get(index),32);
        //重新設定地圖中心點
        mMapController.setCenter( mPointlist.get(index));

		// True marks the marker tap as handled.
		return true;
	}
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
	//在此處理MapView的點擊事件
	boolean itemTapped = super.onTap(pt, mapView);
	//在點擊空白處時移除泡泡
	if (!itemTapped) {
		// Closes any open popup when the tap hit no marker.
		mPopupOverlay.hidePop();
	}
	// Returns false even when a marker was hit, reporting the map tap as not consumed.
	return false;
	}
}
