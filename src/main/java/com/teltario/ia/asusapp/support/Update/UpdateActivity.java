/*
 * Lists the downloadable files for one product model and shows the details of the selected file.
 * onCreate reads the model from the intent extras, then, only when the connection check passes,
 * fetches the file records, shows the first record, builds one list row per record, binds the list
 * and attaches the click handler. updateData is shared by the list rows and the detail pane. A
 * list position equals an updateData index because rows are added in record order.
 */
package com.teltario.ia.asusapp.support.Update;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.MyListAdapter;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.selderio.http.CheckInternet;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateActivity extends TabGroupChildActivity {
	
	/**
	 * Left-list rows, appended only by setArrayList in updateData order, so row n describes
	 * updateData.get(n).
	 */
	private final ArrayList<HashMap<String, String>> categoryListData = new ArrayList<HashMap<String, String>>();
	/**
	 * Starts as an empty list, so if the API call throws, the later size checks and loops see zero
	 * records.
	 */
	private ArrayList<HashMap<String, String>> updateData = new ArrayList<HashMap<String, String>>();
	private TextView titleTextView;
	private String from;
	private ListView detailView;
	private MyListAdapter categoryAdapter;
	private String model;
	
	private CheckInternet checkInternet;
	private TabGroupActivity parentActivity;
	
	private Context mContext;
	
	private ListView leftListView;
	private TextView rightContentTextView;
	
	/**
	 * Detail fields of the currently shown record, overwritten by each setApidata call.
	 */
	private String title,ver,fileName,os,type,update_date,description;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("myasus", "<UpdateActivity><onCreate><In>");
		Log.d("Corwin", "UpdateActivity:Bundle=" + savedInstanceState);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.myproduct_new);
        this.mContext = this;     
        // The activity must run as a child of a TabGroupActivity, or this cast throws
        // ClassCastException.
        this.parentActivity = (TabGroupActivity) this.getParent();
        checkInternet = new CheckInternet(this.parentActivity);
		this.findView();
		this.setIntentData();
		// Without a connection the list and detail pane stay empty and only the header title is
		// set.
		if (checkInternet.checkInternetConnection()) {
			this.setFromApi();
			// setApidata indexes the record directly, so an empty result would throw
			// IndexOutOfBoundsException without this check.
			if (!updateData.isEmpty()) {
				this.setApidata(0);
			}
			// Rows must be built before setAdapter hands categoryListData to the adapter, and the
			// listener is attached once the list is bound.
			this.setArrayList();
			this.setAdapter();
			this.setListener();
		} 
		// Runs whether or not data was loaded.
		this.initWithSet();
		Log.d("myasus", "<UpdateActivity><onCreate><Out>");
	}
	
	/**
	 * Shows record item in the right pane. item must be a valid index into updateData. A missing
	 * key yields null, which String.format prints as "null". The seven values fill the format
	 * string in this order: title, version, file name, OS, type, date, description.
	 */
	private void setApidata(int item){
		Log.d("myasus", "<UpdateActivity><setApidata><In>");
		Log.d("Corwin","updateData ,setApidata= " + updateData.get(item));
		title = updateData.get(item).get("TITLE");
		ver = updateData.get(item).get("VERSION");
		fileName = updateData.get(item).get("FILE_NAME");
		os = updateData.get(item).get("OS");
		type = updateData.get(item).get("TYPE");
		update_date = updateData.get(item).get("UPDATE_DATE");
		description = updateData.get(item).get("DESCRIPTION");
		
		String trackContent = mContext.getResources()
				.getString(
				R.string.track_detail_context);
		String trackAllContent = String.format(
				trackContent, title, ver,
				fileName, os, type,update_date,description);
		rightContentTextView.setText(trackAllContent);
		Log.d("myasus", "<UpdateActivity><setApidata><Out>");
	}
	private void findView() {
		Log.d("myasus", "<UpdateActivity><findView><In>");
		// Title and list are looked up inside the masterview container, so both must exist in that
		// layout or a NullPointerException follows.
		titleTextView = (TextView) this.findViewById(R.id.masterview)
				.findViewById(R.id.title_text);
		leftListView = (ListView) findViewById(R.id.masterview).findViewById(
				R.id.listWithGradient);
		rightContentTextView = (TextView) findViewById(R.id.rightTextView);
		Log.d("myasus", "<UpdateActivity><findView><Out>");
	}
	
	private void setIntentData() {
		Log.d("myasus", "<UpdateActivity><setIntentData><In>");
		// getExtras() returns null when the activity was started without extras, and this line
		// would then throw NullPointerException.
		this.from = this.getIntent().getExtras().getString("from");
		this.model = this.getIntent().getExtras().getString("model");
		Log.d("myasus", "<UpdateActivity><setIntentData><Out>");
	}

	private void setFromApi() {
		Log.d("myasus", "<UpdateActivity><setFromApi><In>");
		try {
			// Replaces the whole list. If the call throws, the previous contents stay and the
			// exception is only logged.
			updateData = MyGlobalVars.Api.QryFileInfoBySlanguageURL(model,"2012/11/01");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("myasus", "<UpdateActivity><setFromApi><Exception><"+e.toString()+"><"+e.getMessage()+">");
		}
		Log.d("Corwin","updateData ,setFromApi= " + updateData);
		Log.d("myasus", "<UpdateActivity><setFromApi><Out>");

	}

	private void setArrayList() {
		Log.d("myasus", "<UpdateActivity><setArrayList><In>");

		// Each row gets the record title and a summary, e.g. TYPE "BIOS" and VERSION "302" give
		// "BIOS - 302".
		for (int r = 0; r < updateData.size(); r++) {
			HashMap<String, String> hm;
			hm = new HashMap<String, String>();
			hm.put("title", updateData.get(r).get("TITLE"));
			hm.put("summary",updateData.get(r).get("TYPE") + " - " + updateData.get(r).get("VERSION"));
			categoryListData.add(hm);
		}
		Log.d("myasus", "<UpdateActivity><setArrayList><Out>");
	}

	
	private void setAdapter() {
		Log.d("myasus", "<UpdateActivity><setAdapter><In>");
		// One row a file: its title and "type - version".
		categoryAdapter = new MyListAdapter(mContext, categoryListData, R.layout.tech_question_adapter, R.color.gray2);
		categoryAdapter
		.setSelectedAll();
		leftListView.setAdapter(categoryAdapter);
		Log.d("myasus", "<UpdateActivity><setAdapter><Out>");
	}

	private void setListener() {
		Log.d("myasus", "<UpdateActivity><setListener><In>");
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row position, which maps directly to the matching updateData
				// record.
				setApidata(arg2);
			}
		});
		Log.d("myasus", "<UpdateActivity><setListener><Out>");
	}

	
	
	private void initWithSet() {
		Log.d("myasus", "<UpdateActivity><initWithSet><In>");
		titleTextView.setText(R.string.track_detail_left_title);
		Log.d("myasus", "<UpdateActivity><initWithSet><Out>");
	}
}
