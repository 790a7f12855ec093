/*
 * Inflates the googlemap layout once, without a parent, when constructed, and returns that same
 * view from getGoogleMap, so the caller must add it to a container itself.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.ia.asusapp.R;

public class GoogleMap {
	
	private View convertView;
	private Context mContext;
	
	public GoogleMap(Context context){
		mContext = context;
		convertView = LayoutInflater.from(mContext).inflate(R.layout.googlemap, null);
	}
	
	public View getGoogleMap(){
		return convertView;
	}
}
