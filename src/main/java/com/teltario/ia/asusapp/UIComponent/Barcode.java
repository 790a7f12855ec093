/*
 * Attaches a touch listener to a scan button given as a LinearLayout, ImageView or RelativeLayout;
 * the constructor chosen decides which field is set and which setListener method runs. Each
 * listener consumes every touch event and, on release or cancel, resets camaraImg to the normal
 * scan image. camaraImg is set only by the three-argument constructor, so the shared listener
 * checks it for null.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltario.ia.asusapp.R;

public class Barcode {

	private LinearLayout btn;
	private ImageView btn2;
	private RelativeLayout btn3;
	private int mFormPage;
	private ImageView camaraImg;
	private Activity mActivity;
	
	public Barcode(Activity activity, LinearLayout imageView, int formPage){
		mActivity = activity;
		btn = imageView;
		mFormPage = formPage;
		setListener();
	}
	
	public Barcode(Activity activity, ImageView imageView, int formPage){
		mActivity = activity;
		btn2 = imageView;
		mFormPage = formPage;
		setListener2();
	}
	
	public Barcode(Activity activity, RelativeLayout linearView, ImageView img, int formPage){
		mActivity = activity;
		btn3 = linearView;
		camaraImg = img;
		mFormPage = formPage;
		setListener3();
	}
	
	public void setListener(){
		
		btn.setOnTouchListener(scanAnything);
	}

	public void setListener2(){
		
		btn2.setOnTouchListener(scanAnything);
	}
	
	public void setListener3(){
		
		btn3.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				int nAction = event.getAction();
				if (event.getAction() == MotionEvent.ACTION_CANCEL)
					camaraImg.setImageResource(R.drawable.btn_scan_n);
				
				if (event.getAction() == MotionEvent.ACTION_UP)
					camaraImg.setImageResource(R.drawable.btn_scan_n);
					
				// Returning true consumes the touch, so click listeners on btn3 are not triggered
				// by it.
				return true;
			}
			
		});
	}
	
	private final View.OnTouchListener scanAnything = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View arg0, MotionEvent event) 
		{
			int nAction = event.getAction();
			// Cancel and release both reset the image, so an aborted press does not leave the
			// button looking pressed.
			if (camaraImg != null && event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				camaraImg.setImageResource(R.drawable.btn_scan_n);
			}
			if (camaraImg != null && event.getAction() == MotionEvent.ACTION_UP)
			{
				camaraImg.setImageResource(R.drawable.btn_scan_n);
			}
				
			return true;
		}

	}; // End - View.OnTouchListener scanAnything
	
}
