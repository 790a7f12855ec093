/*
 * Binds rows of maps to list item views in the way SimpleAdapter does, but with its own binding
 * rules. getView inflates a row once and caches the child views for the ids in mTo as an array in
 * the view's tag. bindView then fills each cached view from the map value under the matching key
 * in mFrom. Text views show the value as text, except the one bound to the "ItemMore" key, which
 * gets an underline while pressed. LoaderImageView loads its value, and plain ImageViews must hold
 * numeric values.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CioListAdapter extends SimpleAdapter {
	private int mResource;
	private int mDropDownResource;
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;
	private String[] mFrom;
	private int[] mTo;	
	private TextView moreView;
	/**
	 * Rebuilt on every bindView call, and it collects at most three image views found through
	 * offset ids.
	 */
	private ArrayList<View> imageArray = new ArrayList<View>();
	private SimpleAdapter.ViewBinder mViewBinder;	
	private Context mContext;
	public CioListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		Log.d("myasus", "<CioListAdapter><CioListAdapter><In>");
		mData = data;
		mDropDownResource =resource;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		Log.d("myasus", "<CioListAdapter><CioListAdapter><Out>");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("myasus", "<CioListAdapter><getView><In>");
		final int[] to = mTo;	
		final View v;		 
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false gives the row proper layout params
			// without adding it. holder[i] is the view for to[i], or null when the row layout has
			// no such id.
			v = mInflater.inflate(mResource,parent, false);
			final int count = to.length;		
			final View[] holder = new View[count];			
			for (int i = 0; i < count; i++) {
				holder[i] = v.findViewById(to[i]);
			}		
			v.setTag(holder);
			v.setOnTouchListener( new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					        Animation animationUpDown = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchdown_anim);
					    }
					    if (event.getAction() == MotionEvent.ACTION_UP) {
					        Animation animationDownUp = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchup_anim);  
					    }
					// Returning false leaves the touch unconsumed, so the list still handles the
					// row click.
					return false;
				}
			});
		} else {
			// A recycled row already carries the holder tag set when it was inflated, so only the
			// touch listener is set again.
			v = convertView;			
			v.setOnTouchListener( new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					        Animation animationUpDown = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchdown_anim);
					    }
					    if (event.getAction() == MotionEvent.ACTION_UP) {
					        Animation animationDownUp = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchup_anim);  
					    }
					 return false;
				}
			});
		}		
		bindView(position, v);
		Log.d("myasus", "<CioListAdapter><getView><Return>");
		return v;
	}

	private void bindView(int position, View view) {
		Log.d("myasus", "<CioListAdapter><bindView><In>");
		int inumber=0;
		imageArray.clear();
		// mData.get throws for a position outside the list; a null map returns early and leaves
		// whatever a recycled view showed before.
		final Map dataSet = mData.get(position);
		if (dataSet == null) {
			
			return;
		}

		final ViewBinder binder = mViewBinder;
		final View[] holder = (View[]) view.getTag();
		final String[] from = mFrom;
		final int[] to = mTo;
		
		final int count = to.length;
		// i walks every from/to pair, while k counts only the ImageViews met so far and picks the
		// id at to[k + 4]. For example, with eight ids, the first ImageView looks up to[4] and the
		// second looks up to[5].
		for (int i = 0, k = 0; i < count; i++) {
			final View v = holder[i];
			if (v != null) {		
				final Object data = dataSet.get(from[i]);		
				
				// A missing key gives empty text, but data itself stays null, so the Checkable,
				// LoaderImageView and ImageView branches below need a value present.
				String text = data == null ? "" : data.toString();				
				if (text == null) {
					text = "";
				}
				
				boolean bound = false;
				if (binder != null) {
					bound = binder.setViewValue(v, data, text);
				}

				if (!bound) {					
					// Checkable is tested before TextView because views such as CheckBox are both.
					// Any value that is not a Boolean throws IllegalStateException.
					if (v instanceof Checkable) {
						if (data instanceof Boolean) {

							((Checkable) v).setChecked((Boolean) data);
						} else {
							throw new IllegalStateException(v.getClass()
									.getName()
									+ " should be bound to a Boolean, not a "
									+ data.getClass());
						}
					} else if (v instanceof TextView) {				
						// The "ItemMore" text view keeps the text from its layout. Its underline
						// is cleared on every bind and set again on ACTION_DOWN, and returning
						// false lets the touch go on.
						if("ItemMore".equals(from[i])){
							v.setOnTouchListener(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_DOWN){
										((TextView)v).setPaintFlags(((TextView)v).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);					
									}
									if (event.getAction() == MotionEvent.ACTION_UP){
										
									}
									return false;
								}
							});	
							
							((TextView)v).setPaintFlags(((TextView)v).getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
						}else{
							((TextView) v).setText(text);
						}			
					} else if (v instanceof LoaderImageView) {						
						((LoaderImageView) v).setImageDrawable(data.toString(),
								null);
					} else if (v instanceof ImageView) {
						// parsed only to reject non-numeric values
						int page = Integer.valueOf(data.toString());
						
						// inumber caps imageArray at three entries, while k keeps counting so that
						// later ImageViews still shift the offset.
						if (inumber < 3) {
							imageArray.add(v.findViewById(to[k + 4]));
							Log.d("selderio", "imageArray = " + imageArray);
							inumber = inumber + 1;
						}						
						k = k + 1;	
						int b = imageArray.size();

					} else {
						// Any view type other than the four handled above makes binding fail at
						// once.
						throw new IllegalStateException(v.getClass().getName()
								+ " is not a "
								+ " view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}		
		
		Log.d("myasus", "<CioListAdapter><bindView><Out>");
	}

	@Override
	public boolean areAllItemsEnabled() {
		Log.d("myasus", "<CioListAdapter><areAllItemsEnabled><In>");
		Log.d("myasus", "<CioListAdapter><areAllItemsEnabled><Return>");
		// Together with isEnabled, every row can be selected and clicked.
		return true;
	}

	
	@Override
	public boolean isEnabled(int position) {
		Log.d("myasus", "<CioListAdapter><isEnabled><In>");
		Log.d("myasus", "<CioListAdapter><isEnabled><Return>");
		return true;
	}

}
