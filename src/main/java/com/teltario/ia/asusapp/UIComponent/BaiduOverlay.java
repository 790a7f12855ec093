/*
 * Marks points on a Baidu map as overlay items. When it is built with a map controller and a
 * context, it can also show a white text popup for an item and center the map on that item. Each
 * item is kept both in the local list mOverlayItem and in the base ItemizedOverlay through
 * addItem, removeItem and removeAll. The indices passed to removeOverlayItem and
 * ShowPopInformation are positions in the local list. Tapping a marker shows its title and
 * snippet, and tapping elsewhere hides the popup.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class BaiduOverlay extends ItemizedOverlay<OverlayItem>{
	private ArrayList<OverlayItem> mOverlayItem;
	private ArrayList<String> mTitleList;
	private ArrayList<String> mSnippetList;
	private MapController mMapController;
	/**
	 * The item that ShowPopInformation last drew with pressImage; it is put back to normallImage
	 * when another item is shown.
	 */
	private OverlayItem previousItem;
	/**
	 * Gates every popup path. Only the constructors that inflate the popup layout set it true, so
	 * with the two-argument constructor popTitleView and the popup overlay are never touched.
	 */
	private boolean isShowPopView=false;
	private PopupOverlay mPopupOverlay;
	private View poplayout;
	private TextView popTitleView;
	private Context parentContext;
	private Drawable normallImage;
	private Drawable pressImage;
	private Drawable specialImage;

	public BaiduOverlay(Drawable mark, MapView mapView) {
		super(mark,mapView);
		
		Log.d("myasus", "<BaiduOverlay><BaiduOverlay0><In>");
		mOverlayItem = new ArrayList<OverlayItem>();
		//--------------------設定不開啟氣泡視窗-------------------------------//
		isShowPopView=false;
		Log.d("myasus", "<BaiduOverlay><BaiduOverlay0><Out>");
	}
	
	//----------------------建構子(4參數)-------------------------------------------//
	public BaiduOverlay(Drawable mark, MapView mapView,MapController mapcontroller,Context context) {
		super(mark,mapView);
		Log.d("myasus", "<BaiduOverlay><BaiduOverlay1><In>");
		mOverlayItem = new ArrayList<OverlayItem>();
		this.mMapController=mapcontroller;
		parentContext=context;
		// findView inflates through parentContext, so it must run after the context is assigned.
		findView();
		//--------------------可以使用Pop視窗功能-------------------------------//
		isShowPopView=true;
		Log.d("myasus", "<BaiduOverlay><BaiduOverlay1><Out>");
	}
	
	//----------------------建構子(5參數)-------------------------------------------//
	public BaiduOverlay(Drawable mark, MapView mapView,MapController mapcontroller,PopupOverlay popupmanager,Context context) {
		super(mark,mapView);
		Log.d("myasus", "<BaiduOverlay><BaiduOverlay2><In>");
		mOverlayItem = new ArrayList<OverlayItem>();
		this.mMapController=mapcontroller;
		this.mPopupOverlay=popupmanager;
		parentContext=context;
		// Same order as the four-argument constructor: the context is stored before findView
		// inflates the popup layout.
		findView();
		//--------------------可以使用Pop視窗功能-------------------------------//
		isShowPopView=true;
		Log.d("myasus", "<BaiduOverlay><BaiduOverlay2><Out>");
	}
	
	//----------------------增加一個OverlayItem----------------------------------------//
	public void addOverlayItem(OverlayItem mark) {
		Log.d("myasus", "<BaiduOverlay><addOverlayItem0><In>");
		if(mOverlayItem!=null) {
			mOverlayItem.add(mark);
			// addItem gives the marker to the base overlay that draws it, while the local list
			// holds the same item for the index-based methods.
			addItem(mark);
		}
		Log.d("myasus", "<BaiduOverlay><addOverlayItem0><Out>");
	}
	
	//---------------------------加入第index筆OverlayItem資料-----------------------------------------//
	public void addOverlayItem(OverlayItem mark,int index) {
		Log.d("myasus", "<BaiduOverlay><addOverlayItem1><In>");
		if(mOverlayItem!=null) {
			// Inserts at index in the local list; List.add throws IndexOutOfBoundsException when
			// index is below 0 or above the current size.
			mOverlayItem.add(index, mark);
			addItem(mark);
		}
		Log.d("myasus", "<BaiduOverlay><addOverlayItem1><Out>");
	}
	
	//---------------------------移除第index筆資料-----------------------------------------//
		public void removeOverlayItem(int index) {
			Log.d("myasus", "<BaiduOverlay><removeOverlayItem><In>");
			if(mOverlayItem!=null) {
				// List.remove returns the removed element, so the same item can also be taken off
				// the base overlay; an index outside 0..size-1 throws.
				OverlayItem removedItem = mOverlayItem.remove(index);
				removeItem(removedItem);
			}
			Log.d("myasus", "<BaiduOverlay><removeOverlayItem><Out>");
		}
  //---------------------------清除全部OverlayItem-----------------------------------------//
	public void removeAllOverlayItem() {
		Log.d("myasus", "<BaiduOverlay><removeAllOverlayItem><In>");
			if(mOverlayItem!=null) {
				// Both stores are emptied together so the local list and the drawn items stay
				// matched.
				mOverlayItem.clear();
				removeAll();
			}
			Log.d("myasus", "<BaiduOverlay><removeAllOverlayItem><Out>");
		}
	/**
	 * ShowPopInformation uses smallImage for the previously shown item and medImage for the newly
	 * shown one, so set these before its first call.
	 */
	public void setMarkImage(Drawable smallImage,Drawable medImage,Drawable largeImage) {
		Log.d("myasus", "<BaiduOverlay><setMarkImage><In>");
		normallImage=smallImage;
		pressImage=medImage;
		specialImage=largeImage;
	
		Log.d("myasus", "<BaiduOverlay><setMarkImage><Out>");
	}
	
	//----------------------設置標題清單-------------------------------------------//
	public void setTitleList(ArrayList<String> title_list) {
		Log.d("myasus", "<BaiduOverlay><setTitleList><In>");
		mTitleList=title_list;
		Log.d("myasus", "<BaiduOverlay><setTitleList><Out>");
	}
	
	//----------------------設置內容清單-------------------------------------------//
	public void setSnippetList(ArrayList<String> snippet_list) {
		Log.d("myasus", "<BaiduOverlay><setSnippetList><In>");
		mSnippetList=snippet_list;
		Log.d("myasus", "<BaiduOverlay><setSnippetList><Out>");
	}
	
	//----------------------設置指定景點顯示pop內容-------------------------------------------//
	public void ShowPopInformation(int index,String msg,String sub_msg) {
		Log.d("myasus", "<BaiduOverlay><ShowPopInformation><In>");
		if(isShowPopView){
				
		popTitleView.setText(msg+"\n"+sub_msg);
		mPopupOverlay.showPopup(poplayout, mOverlayItem.get(index).getPoint(),32);
		//移動地圖中心點	
		mMapController.setCenter(mOverlayItem.get(index).getPoint()); 
		// Restores the item highlighted by the previous call before highlighting the new one, so
		// this method leaves at most one item with pressImage. updateItem makes the base overlay
		// redraw the changed marker, and refresh repaints the map.
		if(previousItem!=null){
			previousItem.setMarker(normallImage);
			updateItem(previousItem);
			mMapView.refresh();
			}
			// For example, showing index 2 and then index 5 puts item 2 back to the normal image
			// and draws item 5 with the pressed one.
			previousItem=mOverlayItem.get(index);		
			mOverlayItem.get(index).setMarker(pressImage);
			updateItem(mOverlayItem.get(index));
		mMapView.refresh();
		}
		Log.d("myasus", "<BaiduOverlay><ShowPopInformation><Out>");
	}
	
	//----------------------按下某個景點的Icon,顯示每個景點的文字內容-------------------------------------------//
	@Override
	protected boolean onTap(int index) {
		Log.d("myasus", "<BaiduOverlay><onTap0><In>");
		if(isShowPopView){
		popTitleView.setText(this.getItem(index).getTitle()+"\n"+this.getItem(index).getSnippet());		
		poplayout.setBackgroundColor(Color.WHITE);
		mPopupOverlay.showPopup(poplayout, mOverlayItem.get(index).getPoint(),32);
		mMapController.setCenter(mOverlayItem.get(index).getPoint()); 
		
		Log.d("myasus", "<BaiduOverlay><onTap0><Out>");
		}
		// Returning true tells the base overlay the tap was handled, even when popups are
		// disabled.
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		// The base class handles the tap first; true means a marker was hit and its popup shown.
		boolean itemTapped = super.onTap(pt,mapView);
		Log.d("myasus", "<BaiduOverlay><onTap1><In>");

		// A tap that hit no marker closes any open popup. Returning false lets other overlays and
		// the map still receive the tap.
		if(isShowPopView && !itemTapped){	
		 mPopupOverlay.hidePop();
		}
		Log.d("myasus", "<BaiduOverlay><onTap1><Out>");
		return false;
	}
	
	//---------------------------設置內容要顯示在那個layout上-----------------------------------------//
	private void findView(){
		Log.d("myasus", "<BaiduOverlay><findView><In>");
		
		// Inflated without a parent so the popup overlay can host it. Both the text view and its
		// root get a white background.
		poplayout = LayoutInflater.from(parentContext).inflate(
				R.layout.baidu_popview, null);
		popTitleView=(TextView)poplayout.findViewById(R.id.baidutextView1);
		popTitleView.setBackgroundColor(Color.WHITE);
		poplayout.setBackgroundColor(Color.WHITE);
		Log.d("myasus", "<BaiduOverlay><findView><Out>");
	}
	
}
