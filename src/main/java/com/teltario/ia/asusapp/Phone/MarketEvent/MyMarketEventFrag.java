/*
 * Lists the market events the user has joined and opens one when it is tapped. On view creation,
 * getData fetches the list on a worker thread and, if the list is non-empty, installs an adapter
 * that shows each row's "pic" and "name". A tap runs getActivityData, which copies that row's
 * serial, model, state text and name into fields and then requests the event detail. On status 0
 * it starts the detail activity with those fields plus the returned "data" string as extras. The
 * items array and those fields are written on worker threads and read on the UI thread.
 */
package com.teltario.ia.asusapp.Phone.MarketEvent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.api.error.ApiException;
import com.teltario.api.ApiClient;
import com.teltario.api.request.MarketEventDetailRequest;
import com.teltario.api.request.MarketEventListRequest;
import com.teltario.ia.asusapp.BaseListFragment;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.DialogUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMarketEventFrag extends BaseListFragment
{
	private RecyclerView recyclerView;
	private final String TAG = "MyMarketEventFrag";
	private JSONArray items;
	private MarketEventAdapter adapter;
	private String title;
	private String sn;
	private String productName;
	private String stateText;

	/**
	 * Runs the list request off the UI thread and shows the loading dialog right after starting
	 * the thread, and each outcome dismisses it again. An empty "data" array leaves the list
	 * without an adapter and shows nothing more.
	 */
	private void getData()
	{
		LogTool.trace(TAG, "getData", LogTool.InAndOut.In);

		new Thread(new Runnable()
		{
			public void run()
			{
				LogTool.trace(TAG, "getData><Run", LogTool.InAndOut.In);

				try
				{
					JSONObject jobj = ApiClient.execute(new MarketEventListRequest());
					LogTool.log(Log.DEBUG, TAG, "<JOBJ>" + jobj.toString());
					/* Dialog 消失 */
					loadingDialog.dismiss();
					// items stays on the fragment so that later taps can look up rows by position
					// in getActivityData.
					items = jobj.getJSONArray("data");
					// isAdded is checked before activity is used, since the request can finish
					// after the fragment is detached.
					if(items.length() > 0 && isAdded())
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								adapter = new MarketEventAdapter(activity, items);
								recyclerView.setAdapter(adapter);
								adapter.setOnItemClickListener(itemClickListener);
							}
						});
					}
				}
				catch(ApiException e)
				{
					// An ApiException shows the empty-list message and then finishes the hosting
					// activity.
					e.printStackTrace();
					LogTool.error(TAG, "getData", e);
					loadingDialog.dismiss();
					if(isAdded())
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								DialogUtil.showResMessage(activity, R.string.mymarketevent_empty);

								activity.finish();
							}
						});
					}
				}
				catch(Exception e)
				{
					// Any other failure, including a JSONException from a missing "data" key,
					// shows a generic error and also closes the activity.
					e.printStackTrace();
					LogTool.error(TAG, "getData", e);
					loadingDialog.dismiss();
					if(isAdded())
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								DialogUtil.showError(activity);
								activity.finish();
							}
						});
					}
				}
			}
		}).start();

		/* Dialog 顯示 */
		loadingDialog.show();

		LogTool.trace(TAG, "getData", LogTool.InAndOut.Out);
	}

	/**
	 * Sets up a vertical list with dividers. setHasFixedSize declares that adapter changes do not
	 * alter the RecyclerView's own size.
	 */
	private void findViews(View view)
	{
		LogTool.trace(TAG, "findView", LogTool.InAndOut.In);
		recyclerView = (RecyclerView)view.findViewById(R.id.market_event_listview);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
		LogTool.trace(TAG, "findView", LogTool.InAndOut.Out);
	}


	/**
	 * The extra keys here ("data", "title", "SN", "ProductName", "stateText") must match the ones
	 * MyMarketEventDetailFrag reads. The title, sn, productName and stateText values come from the
	 * fields that getActivityData has just filled.
	 */
	private void goToMarketEventDetail(String data)
	{
		LogTool.trace(TAG, "goToMarketEventDetail", LogTool.InAndOut.In);

		Intent intent = new Intent(activity, MyMarketEventDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("data", data);
		intent.putExtra("title", title);
		intent.putExtra("SN", sn);
		intent.putExtra("ProductName", productName);
		intent.putExtra("stateText", stateText);
		activity.startActivity(intent);

		LogTool.trace(TAG, "goToMarketEventDetail", LogTool.InAndOut.Out);
	}

	/**
	 * position indexes into items. A missing row or key throws JSONException, which lands in the
	 * generic catch and shows an error without closing the screen.
	 */
	private void getActivityData(final int position)
	{
		LogTool.trace(TAG, "getActivityData", LogTool.InAndOut.In);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					LogTool.trace(TAG, "getActivityData><run", LogTool.InAndOut.In);

					// The row values are stored in fields before the request, so
					// goToMarketEventDetail can read them later on the UI thread.
					String id = items.getJSONObject(position).getString("id");
					sn = items.getJSONObject(position).getString("sn");
					productName = items.getJSONObject(position).getString("model");
					stateText = items.getJSONObject(position).getString("text");
					title = items.getJSONObject(position).getString("name");

					JSONObject jobj = ApiClient.execute(new MarketEventDetailRequest(id));
					LogTool.log(Log.DEBUG, "Sam", "<getActivityData>" + jobj.toString());
					loadingDialog.dismiss();

					// Only status 0 leads to the detail screen; for any other status, the data
					// string itself is shown as the message.
					int status = jobj.getInt("status");
					final String data = jobj.getString("data");

					if(status == 0)
					{
						if(isAdded())
						{
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									goToMarketEventDetail(data);
								}
							});
						}
					}
					else
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								DialogUtil.showMessage(activity, data);
							}
						});
					}
				}
				catch(Exception e)
				{
					loadingDialog.dismiss();
					e.printStackTrace();
					LogTool.error(TAG, "getActivityData", e);
					if(isAdded())
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								DialogUtil.showError(activity);
							}
						});
					}
				}
			}
		}).start();

		/* Dialog 顯示 */
		loadingDialog.show();

		LogTool.trace(TAG, "getActivityData", LogTool.InAndOut.Out);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LogTool.trace(TAG, "onCreateView", LogTool.InAndOut.In);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.mymarketevent_list, container, false);

		findViews(view);
		getData();

		LogTool.traceOut(TAG, "onCreateView");
		return view;
	}

	@Override
	public void onDestroy()
	{
		LogTool.trace(TAG, "onDestroy", LogTool.InAndOut.In);

		// The adapter, and with it its image loader, exists only if getData received a non-empty
		// list, hence the null check.
		if(adapter != null)
		{
			adapter.imageLoader.release();
		}

		super.onDestroy();

		LogTool.trace(TAG, "onDestroy", LogTool.InAndOut.Out);
	}

	/**
	 * Binds rows of the JSON array to list items. It holds its own ImageLoader, which is public so
	 * that the fragment can release it in onDestroy.
	 */
	class MarketEventAdapter extends ItemClickAdapter
	{
		private JSONArray items;
		public ImageLoader imageLoader;
		private Context context;

		public MarketEventAdapter(Context context, JSONArray items)
		{
			this.items = items;
			this.context = context;
			imageLoader = new ImageLoader(context);
		}

		@Override
		public int getItemCount()
		{
			return items.length();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View v = LayoutInflater.from(context).inflate(R.layout.my_market_event_listitem, parent, false);
			MarketEventViewHolder viewHolder = new MarketEventViewHolder(v);

			return viewHolder;
		}

		/**
		 * Each bind loads the row's "pic" into the image view along with its progress bar and
		 * shows "name". A JSONException for a row is logged, and binding goes on to the click
		 * setup.
		 */
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
		{
			try
			{
				MarketEventViewHolder marketEventViewHolder = (MarketEventViewHolder)holder;

				imageLoader.load(items.getJSONObject(position).getString("pic"), marketEventViewHolder.imageView, marketEventViewHolder.progressBar);

				marketEventViewHolder.textView.setText(items.getJSONObject(position).getString("name"));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				LogTool.error(TAG, "onBindViewHolder", e);
			}

			// The click listener is attached only if one is set at bind time. It reads
			// getAdapterPosition when clicked rather than the bound position, so it reports the
			// row's current place.
			if(onItemClickListener != null)
			{
				holder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
					}
				});
			}
		}

		class MarketEventViewHolder extends RecyclerView.ViewHolder
		{
			ProgressBar progressBar;
			TextView textView;
			ImageView imageView;

			public MarketEventViewHolder(View itemView)
			{
				super(itemView);
				progressBar = (ProgressBar)itemView.findViewById(R.id.market_event_pb);
				textView = (TextView)itemView.findViewById(R.id.market_event_text);
				imageView = (ImageView)itemView.findViewById(R.id.market_event_img);
			}
		}
	}

	/**
	 * Each tap records an analytics event and then starts the detail fetch for that position.
	 */
	private final ItemClickAdapter.OnItemClickListener itemClickListener = new ItemClickAdapter.OnItemClickListener()
	{
		@Override
		public void onItemClick(View itemView, int position)
		{
			LogTool.trace(TAG, "OnItemClickListener", LogTool.InAndOut.In);

			AnalyticsTracker.trackEvent("activity-menu", "clicked", "record");

			getActivityData(position);

			LogTool.trace(TAG, "OnItemClickListener", LogTool.InAndOut.Out);
		}
	};

	/**
	 * screenName is set before super.onStart so that it is already assigned when the inherited
	 * onStart runs.
	 */
	@Override
	public void onStart()
	{
		screenName = "JoinedActivities";
		super.onStart();
	}
}
