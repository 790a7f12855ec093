/*
 * Shows the user's tracked products, read from the view model's favorites array, in a grid inside
 * a tab group, and opens a product's detail screen when a cell is tapped. onCreate finds the
 * views, sets the title, reads the array, warns with a dialog when it is empty and then binds the
 * adapter and click listener. The adapter draws each cell's divider lines by treating cells as
 * rows of four and loads a product image chosen by ProductHashedId. Navigation goes through the
 * parent TabGroupActivity's startChildActivity rather than startActivity.
 */
package com.teltario.ia.asusapp.support.TrackProduct;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsAdvancedDetailActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.selderio.http.CheckInternet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class TrackProductActivity extends TabGroupChildActivity {

	private Context mContext;
	private String path;
	private ListView listView;
	private String mProductName;
	private TextView Title1;
	private TabGroupActivity parentActivity;
	private ArrayList<String> modelList = new ArrayList<String>();
	private CheckInternet checkInternet;
	private GridView grid;
	private String mModel;
	private TextView topTitle;
	private gridviewAdapter gridviewAdapter;
	private TrackProductViewModel trackViewModel;
	private ImageView myLike;
	private View.OnClickListener likeRecord;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("myasus", "<TrackProductActivity><onCreate><In>");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myproduct_support);
		mContext = this;
		// The cast assumes this activity is hosted by a TabGroupActivity; dialogs and navigation
		// use that parent.
		parentActivity = (TabGroupActivity) getParent();
		checkInternet = new CheckInternet(parentActivity);
		findView();
		initWithSet();
		// Expects the launching intent to carry extras; a missing bundle makes getString throw a
		// NullPointerException.
		Bundle bundle = this.getIntent().getExtras();
		from = bundle.getString("from");
		trackViewModel = new TrackProductViewModel(mContext);

		// An empty list only shows a notice; the grid is still set up, with zero cells.
		if (trackViewModel.getJSONArray().length() == 0) {
			new AlertDialog.Builder(parentActivity).setMessage(R.string.track_1).setPositiveButton(R.string.check, null)
					.show();
		}
		setTrackGridView();
		setListener();
		Log.d("myasus", "<TrackProductActivity><onCreate><Out>");
	}

	/**
	 * Sets a fixed title literal, so it must run after findView has stored topTitle.
	 */
	private void initWithSet() {
		Log.d("myasus", "<TrackProductActivity><initWithSet><In>");
		/** init top title */
		topTitle.setText("追蹤產品清單");
		Log.d("selderio", "Title1 = 產品列表");
		Log.d("myasus", "<TrackProductActivity><initWithSet><Out>");
	}

	private void setListener() {
	}

	private void setAdapter() {
	}

	private void setTrackGridView() {
		Log.d("myasus", "<TrackProductActivity><setTrackGridView><In>");
		// The cell count is fixed from the array length at this moment; the adapter does not
		// re-read it later.
		gridviewAdapter = new gridviewAdapter(mContext, trackViewModel.getJSONArray(),
				trackViewModel.getJSONArray().length());
		Log.d("selderio", "setTrackGridView = " + trackViewModel);
		Log.d("selderio", "setTrackGridView111 = " + trackViewModel.getJSONArray());
		grid.setAdapter(gridviewAdapter);
		grid.setOnItemClickListener(new GridviewItemClickListener());
		Log.d("myasus", "<TrackProductActivity><setTrackGridView><Out>");
	}

	private void findView() {
		topTitle = (TextView) findViewById(R.id.myproduct_title);
		grid = (GridView) findViewById(R.id.support_gridview);
	}

	/**
	 * get gridview onItemClick event
	 */
	class GridviewItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Reads the tapped row's model and ProductHashedId fields; a missing field leaves that
		 * value empty and navigation still happens.
		 */
		public void onItemClick(final AdapterView<?> adapterView, View view, int position, long rowId) {
			String url = "";
			try {
				url = trackViewModel.getJSONArray().getJSONObject(position).getString("model");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String model = "";
			try {
				model = trackViewModel.getJSONArray().getJSONObject(position).getString("ProductHashedId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The model field travels as the url argument and ProductHashedId as the
			// productHashedId argument, so the detail screen receives the model in BlockImg and
			// the hashed id in productHashedId.
			IntentToProductsActivity(ProductsAdvancedDetailActivity.class, position, model, url, from);
		}

	}

	/**
	 * Intent To ProductsActivity
	 * 
	 * @param cls
	 * @param position
	 * @param productHashedId
	 * @param url
	 * @param from
	 * 
	 */
	private void IntentToProductsActivity(Class<?> cls, int position, String productHashedId, String url, String from) {
		Log.d("myasus", "<TrackProductActivity><IntentToProductsActivity><In>");
		Intent intent = new Intent(parentActivity, cls);

		intent.putExtra("toView", "overview");
		intent.putExtra("productHashedId", productHashedId);
		intent.putExtra("BlockImg", url);
		// The child is keyed by cls.toString(), for example the word class followed by the fully
		// qualified name of ProductsAdvancedDetailActivity.
		parentActivity.startChildActivity(cls.toString(), intent);
		Log.d("myasus", "<TrackProductActivity><IntentToProductsActivity><Out>");
	}

	/**
	 * Intent To ProductsDetailActivity
	 * 
	 * @param cls
	 * @param position
	 * @param from
	 * 
	 */
	private void IntentToActivity(Class<?> cls, int position, String from) {
		Log.d("myasus", "<TrackProductActivity><IntentToActivity><In>");
		Intent intent = new Intent(parentActivity, cls);

		intent.putExtra("item", position);
		intent.putExtra("fromPage", from);
		intent.putExtra("model", modelList.get(position));
		parentActivity.startChildActivity(cls.toString(), intent);
		Log.d("myasus", "<TrackProductActivity><IntentToActivity><Out>");
	}

	/**
	 * Binds the favorites array to grid cells; the count is the one passed in, not read from the
	 * array.
	 */
	class gridviewAdapter extends BaseAdapter {
		public Context mContext;
		public JSONArray mJsonArray;
		public ArrayList<HashMap<String, String>> productGridArray = new ArrayList<HashMap<String, String>>();
		public int mCount;
		private ImageLoader imageLoader;

		public gridviewAdapter(Context langActivity, JSONArray JArray, int count) {
			Log.d("myasus", "<TrackProductActivity><gridviewAdapter><gridviewAdapter><In>");
			mContext = langActivity;
			imageLoader = new ImageLoader(mContext);
			mJsonArray = JArray;
			mCount = count;
			Log.d("myasus", "<TrackProductActivity><gridviewAdapter><gridviewAdapter><Out>");
		}

		public int getCount() {
			return mCount;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("myasus", "<TrackProductActivity><gridviewAdapter><getView><In>");
			LayoutInflater myInflater = LayoutInflater.from(mContext);

			// Reuses a recycled cell when the grid supplies one and inflates the layout only
			// otherwise.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.myproduct_grid_item, null);
			}

			TextView rightLine = (TextView) convertView.findViewById(R.id.rightLine);
			TextView underLine = (TextView) convertView.findViewById(R.id.underLine);
			TextView ItemText = (TextView) convertView.findViewById(R.id.ItemText);
			TextView ItemReg = (TextView) convertView.findViewById(R.id.ItemContent_reg);
			TextView ItemBuy = (TextView) convertView.findViewById(R.id.ItemContent_buy);
			TextView ItemSN = (TextView) convertView.findViewById(R.id.ItemContent_sn);
			ImageView ItemImage = (ImageView) convertView.findViewById(R.id.ItemLoaderImage);
			ItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// With fewer than four items every cell shows its right line and hides its under line,
			// whether or not it is the last.
			if (mJsonArray.length() < 4) {
				if ((mJsonArray.length() - 1) == position) {
					rightLine.setVisibility(View.VISIBLE);
					underLine.setVisibility(View.GONE);
				} else {
					rightLine.setVisibility(View.VISIBLE);
					underLine.setVisibility(View.GONE);
				}
			} else {

				Log.d("selderio", "position = " + position);
				// Positions 3, 7, 11 and so on end a row of four, so they drop the right line.
				if (position % 4 == 3) {
					rightLine.setVisibility(View.GONE);
				} else {
					rightLine.setVisibility(View.VISIBLE);
				}

				// With a full last row, for example 8 items, RowCount is 2 and the cutoff is 4;
				// positions 5 to 7 pass the greater-than check and position 4 is caught by the
				// equality test, so only positions 0 to 3 keep an under line.
				if (mJsonArray.length() % 4 == 0) {
					int RowCount = mJsonArray.length() / 4;
					if (position > (4 * (RowCount - 1))) {

						underLine.setVisibility(View.GONE);
					} else {

						underLine.setVisibility(View.VISIBLE);
					}
					if (position == (4 * (RowCount - 1))) {
						underLine.setVisibility(View.GONE);
					}

				}

				else {
					// With a partial last row, for example 10 items, RowCount is 3 and the cutoff
					// is 7, so positions 8 and 9 hide the under line and 0 to 7 keep it.
					int RowCount = (mJsonArray.length() / 4) + 1;
					Log.d("selderio", "RowCount = " + RowCount);
					if (position > (4 * (RowCount - 1) - 1)) {

						underLine.setVisibility(View.GONE);
					} else {

						underLine.setVisibility(View.VISIBLE);
					}

				}
			}
			String model = "";
			String mProductHashedId = "";
			// A JSONException leaves model or mProductHashedId as empty strings, so the cell shows
			// no text and the image URL has an empty id segment.
			try {
				model = mJsonArray.getJSONObject(position).getString("model");
				Log.d("selderio", "model = " + model);
				mProductHashedId = mJsonArray.getJSONObject(position).getString("ProductHashedId");
				ItemText.setGravity(Gravity.CENTER_HORIZONTAL);
			} catch (JSONException e) {
				Log.d("myasus", "<TrackProductActivity><gridviewAdapter><getView><Exception><" + e.toString() + "><"
						+ e.getMessage() + ">");
				e.printStackTrace();
			}

			ItemText.setText(model.toString());
			// The image URL puts ProductHashedId between a fixed products path and P_130.jpg.
			String imagePath = "http://www.teltario.com/media/global/products/" + mProductHashedId + "/P_130.jpg";
			ItemReg.setVisibility(View.GONE);
			ItemBuy.setVisibility(View.GONE);
			ItemSN.setVisibility(View.GONE);

			imageLoader.DisplayImage(imagePath, ItemImage, convertView.findViewById(R.id.pb));
			// Every cell gets full width and a fixed height of 210 pixels, replacing any layout
			// params from inflation.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 210);
			convertView.setLayoutParams(params);
			Log.d("selderio", "model2222 = " + model);
			Log.d("myasus", "<TrackProductActivity><gridviewAdapter><getView><Out>");
			Log.d("myasus", "<TrackProductActivity><gridviewAdapter><getView><Return>");
			return convertView;
		}

	}
}
