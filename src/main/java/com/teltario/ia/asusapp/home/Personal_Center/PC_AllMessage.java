package com.teltario.ia.asusapp.home.Personal_Center;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

/**
 * A message category of the pad personal centre (a tab of Personal_Center): the rows
 * Personal_Center.messageListData holds for the category chosen, read again each time it shows. A
 * row with a link opens it in PC_WebActivity, on the tab's stack.
 */
public class PC_AllMessage extends Activity{

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("myasus", "<PC_AllMessage><onResume><In>");
		ListView list = new ListView(this);
		list.setAdapter(new SimpleAdapter(this, Personal_Center.messageListData, android.R.layout.simple_list_item_2,
				new String[] {"subject", "title"}, new int[] {android.R.id.text1, android.R.id.text2}));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = Personal_Center.messageListData.get(position).get("url");
				if (url != null) {
					Intent intent = new Intent(PC_AllMessage.this, PC_WebActivity.class).putExtra("url", url);
					((TabGroupActivity) getParent()).startChildActivity(PC_WebActivity.class.toString(), intent);
				}
			}
		});
		setContentView(list);
	}
}
