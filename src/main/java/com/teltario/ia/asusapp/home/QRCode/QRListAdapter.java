/*
 * Binds the QR history rows, maps with "time" and "content" keys, to list item views. Each row but
 * the last shows both values with a delete button. Releasing that button asks for confirmation and
 * then calls DELETE with the row position, while releasing the row calls WEB with it, both on the
 * QRCodeActivity passed in. The last row is drawn as blank padding: no background, no touch
 * handling, no delete button and a shorter height.
 */
package com.teltario.ia.asusapp.home.QRCode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class QRListAdapter extends  BaseAdapter{
	
	private ArrayList<HashMap<String, String>> mListData;// 傳入的陣列  
	private TabGroupActivity mContext;
	/**
	 * Size at construction only; getCount reads the list itself, so later changes are counted.
	 */
	private int listCount;// 陣列的長度  
	public OnQRAListener mFileListener = null;// 接收者實作的監聽介面  
	
	// 自訂介面用來傳遞事件  
	public interface OnQRAListener {  
		public void DELETE(int tag);  
		public void WEB(int tag);
    }  
	
	public QRListAdapter(TabGroupActivity context,QRCodeActivity QRCA,
			ArrayList<HashMap<String, String>> listData) {
		Log.d("myasus", "<ServiceCenterListAdapter><ServiceCenterListAdapter><In>");
		mContext = context;
		mListData = listData;
		listCount = mListData.size();
		// QRCodeActivity implements OnQRAListener, so this cast succeeds for any instance passed.
		mFileListener = (OnQRAListener) QRCA;
		Log.d("myasus", "<ServiceCenterListAdapter><ServiceCenterListAdapter><Out>");
	}
	
	@Override
	public int getCount() {
		Log.d("myasus", "<ServiceCenterListAdapter><getCount><In>");		
		Log.d("myasus", "<ServiceCenterListAdapter><getCount><Return>");
		return mListData.size();
	}
	
	@Override
	public Object getItem(int position) {
		Log.d("myasus", "<ServiceCenterListAdapter><getItem><In>");
		Log.d("myasus", "<ServiceCenterListAdapter><getItem><Return>");
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		Log.d("myasus", "<ServiceCenterListAdapter><getItemId><In>");
		Log.d("myasus", "<ServiceCenterListAdapter><getItemId><Return>");
		return position;
	}
	
	public View getView(final int position, View v, ViewGroup parent) {
		
		Log.d("myasus", "<ServiceCenterListAdapter><getView><In>");
		// A recycled view arrives with its old layout, tag and listeners; only a null one is
		// inflated.
		if(v==null){
			v = LayoutInflater.from(mContext)
					.inflate(R.layout.qr_history_item, null);
			v.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, (int) (75.0 * (MyGlobalVars.dpi/160.0))));
		}
		// The position is stored again on every bind because a recycled view still carries the one
		// it was last bound to.
		v.setTag(position);  
		
		final TextView date = (TextView) v.findViewById(R.id.date);
		final TextView url = (TextView) v.findViewById(R.id.url);
		
		date.setText(mListData.get(position).get("time"));
		url.setText(mListData.get(position).get("content"));
		
		final Button delete = (Button) v.findViewById(R.id.delete);
		delete.setTag(position);  
		delete.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					delete.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.login_x_o));
				}
				if(event.getAction()==MotionEvent.ACTION_CANCEL){
					delete.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.delete_x_n));
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					delete.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.delete_x_n));
					Log.d("JSP",Integer.toString((Integer) v.getTag()));
					// The v here is the delete button, whose tag is the row position set just
					// above.
					final int tag = (Integer) v.getTag(); 
					new android.app.AlertDialog.Builder(mContext).setMessage(R.string.qr_delete)
    					.setNeutralButton(R.string.cancel,null)
    					.setPositiveButton(R.string.check, 
    							new DialogInterface.OnClickListener() {
                	                @Override
                	                public void onClick(DialogInterface arg0, int arg1) {
                	                	mFileListener.DELETE(tag);
                	                }
                            })
    	                    .show();
				}
				// True consumes the gesture, so each press is handled only by this listener.
				return true;
			}
		});
		
		// The last position is the padding row QRCodeActivity appends; at 240 dpi its 66 dp height
		// is 99 px.
		if(position == mListData.size()-1){
			// Background and row listener are cleared because a recycled view may bring them from
			// a normal row.
			v.setBackground(null);
			v.setOnTouchListener(null);
			delete.setVisibility(View.GONE);
			v.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, (int) (66.0 * (MyGlobalVars.dpi/160.0))));
		}
		else{
			v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.white_bg));
			delete.setVisibility(View.VISIBLE);
			v.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, (int) (75.0 * (MyGlobalVars.dpi/160.0))));
			
			v.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						url.setTextColor(mContext.getResources().getColor(R.color.phone_base));
					}
					if(event.getAction()==MotionEvent.ACTION_CANCEL){
						url.setTextColor(mContext.getResources().getColor(R.color.gray2));
					}
					if(event.getAction()==MotionEvent.ACTION_UP){
						url.setTextColor(mContext.getResources().getColor(R.color.gray2));
						
						// This v is the row view, tagged with its position on bind.
						int tag = (Integer) v.getTag();
						mFileListener.WEB(tag);
					}
					return true;
				}
			});
		}	
		
		Log.d("myasus", "<ServiceCenterListAdapter><getView><Return>");
		
		return v;
		

	}

}
