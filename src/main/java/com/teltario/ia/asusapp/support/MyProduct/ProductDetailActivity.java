/*
 * Lists knowledge articles for one product model inside a tab group, page by page. The first
 * search runs through KnowledgeViewModel in onCreate, and the adapter is given one row more than
 * the result count. Tapping that extra row fetches the next page into the same adapter. Tapping
 * any other row stores its index in MyGlobalVars.knowledgeNO and opens the article detail as a
 * tab-group child.
 */
package com.teltario.ia.asusapp.support.MyProduct;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.support.Knowledge.KnowledgeAdapter;
import com.teltario.ia.asusapp.support.Knowledge.KnowledgeDetailActivaty;
import com.teltario.ia.asusapp.support.Knowledge.KnowledgeViewModel;

public class ProductDetailActivity extends TabGroupChildActivity{

	private EditText knowledgeEdit;
	private ListView knowledgeList;
	private KnowledgeAdapter knowledgeAdapter;
	private TabGroupActivity parentActivity;
	private ListView listView;
	private String from;
	private Context mContext;
	private KnowledgeViewModel viewModel;
	
	/**
	 * The page number starts at 1 and only increments. Page size is fixed at 15, and both are
	 * passed to starSearch as strings.
	 */
	private int pageNO = 1;
	private String pageSize= "15";
	private String str;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("myasus","<ProductDetailActivity><onCreate><In>");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_knowledge);
		mContext = this;
		// The activity must be hosted by a TabGroupActivity, since every navigation goes through
		// startChildActivity on it.
		parentActivity = (TabGroupActivity) getParent();
		from = getIntent().getStringExtra("fromPage");
		viewModel = new KnowledgeViewModel(mContext);
		findView();
		// The product's model is the keyword; the list's last row asks for the next page of it.
		knowledgeEdit.setText(getIntent().getStringExtra("model"));
		setAdapter(knowledgeEdit.getText().toString(), pageSize, String.valueOf(pageNO));
		Listener();
		Log.d("myasus","<ProductDetailActivity><onCreate><Out>");
	}
	
	private void Listener() {
		Log.d("myasus","<ProductDetailActivity><Listener><In>");
		
		knowledgeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the extra last row loads the next page
				if (arg2 == viewModel.KnowledgeDate.size()) {
					Log.d("selderio","arg2 = " + arg2);
					// The extra row's index equals the result count. With 15 results, rows 0 to 14
					// are articles and row 15 loads page 2.
					pageNO++;
					String keyWord = knowledgeEdit.getText().toString();
					viewModel.starSearch(keyWord, pageSize, String.valueOf(pageNO));
					knowledgeAdapter.listArray = viewModel.KnowledgeDate;
					// The count is kept one above the list size, so the load-more row stays last
					// after the refresh.
					knowledgeAdapter.mCount = viewModel.KnowledgeDate.size() + 1;
					knowledgeAdapter.notifyDataSetChanged();
				} else {
					Log.d("selderio","arg2-1 = " + arg2);
					// The index goes through the global rather than the intent, so it must be set
					// before the detail activity starts.
					MyGlobalVars.knowledgeNO = arg2 ;
					IntentToActivity(KnowledgeDetailActivaty.class);
				}
			}
			
		});
		Log.d("myasus","<ProductDetailActivity><Listener><Out>");
	}

	private void findView() {
		knowledgeEdit = (EditText) findViewById(R.id.knowledge_edit);
		knowledgeList = (ListView) findViewById(R.id.knowledge_list);
	}

	
	private void setAdapter(String KeyWord, String PageSize, String PageNo) {
		Log.d("myasus","<ProductDetailActivity><setAdapter><In>");
		
		viewModel.starSearch(KeyWord, PageSize, PageNo);
		// The count of size + 1 reserves the trailing row that the click listener treats as
		// load-more.
		knowledgeAdapter = new KnowledgeAdapter(mContext,viewModel.KnowledgeDate,viewModel.KnowledgeDate.size() + 1);
		knowledgeList.setAdapter(knowledgeAdapter);
		
		Log.d("myasus","<ProductDetailActivity><setAdapter><Out>");
	}
	
	private void IntentToActivity(Class<?> cls) {
		Log.d("myasus","<ProductDetailActivity><IntentToActivity><In>");
		
		Intent intent = new Intent(parentActivity, cls);
		parentActivity.startChildActivity(cls.toString(), intent);
		
		Log.d("myasus","<ProductDetailActivity><IntentToActivity><Out>");
	}
}
