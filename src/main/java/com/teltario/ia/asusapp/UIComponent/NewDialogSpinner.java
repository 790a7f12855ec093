package com.teltario.ia.asusapp.UIComponent;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;

/**
 * ArrayAdapter 把字串陣列接到 ListView 上
 * 覆寫 public View getView(int position, View convertView, ViewGroup parent) 處理每一列
 */
public class NewDialogSpinner extends ArrayAdapter<String> {
	private TabGroupActivity mContext;
	private LayoutInflater inflater;
	private String [] content;
	private int select;
/**
 * 自己創造Constructor，並存取參數值
 * @param parentActivity 所屬的 Activity
 * @param _select 預設被點到的值(-1表示都不選)
 * @param items ListView要顯示的資料	 
 */
	public NewDialogSpinner (Context parentActivity, int _select, String[] items) {
		super(parentActivity, _select, items);
		
		content = items;
		select = _select;
		// parentActivity must be an Activity. Any other Context throws ClassCastException here.
		inflater = ((Activity) parentActivity).getLayoutInflater();
		
	}
	
	public NewDialogSpinner (TabGroupActivity parentActivity, int _select, String[] items) {
		super(parentActivity, _select, items);
		
		// Only this constructor sets mContext. The other one leaves it null.
		mContext = parentActivity;
		content = items;
		select = _select;
		inflater = mContext.getLayoutInflater();		
	}
	
	/**
	 * 產生每一列的 View，被選到的那一列顯示勾選圖示
	 * @param position 要顯示的項目位置
	 * @param convertView 可重複使用的項目 View，可能為 null
	 * @param parent 父容器
	 * @return 回覆整個 View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// A recycled row is reused, so the check icon's visibility must be set on every call
		// below.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.dialog_item, null);
		}
		TextView item = (TextView) convertView.findViewById(R.id.dialog_item);
		item.setText(content[position]);
		ImageView check = (ImageView) convertView.findViewById(R.id.check);
		// With select at -1, or any value outside the list, no row shows the check.
		if (select == position) {
			check.setVisibility(TextView.VISIBLE);
		}else {
			check.setVisibility(TextView.GONE);
		}
		return convertView;
	}
	
	//若dialog spinner的選取項目要改變時使用此foo
	public void setData(int sel) {
		select = sel;
		// This only sets the auto-notify flag for later add, remove or clear calls. The new check
		// appears the next time rows are bound.
		setNotifyOnChange(true);
	}
}
