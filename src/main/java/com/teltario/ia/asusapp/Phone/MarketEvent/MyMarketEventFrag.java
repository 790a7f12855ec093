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
import com.teltario.ia.asusapp.UIComponent.DialogUtils;
import com.teltario.ia.asusapp.UIComponent.DividerItemDecoration;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;
import com.teltario.ia.asusapp.UIComponent.Logger;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.ia.asusapp.image.ImageLoader;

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

	private void getData()
	{
		Logger.trace(TAG, "getData", Logger.LogPhase.In);

		new Thread(new Runnable()
		{
			public void run()
			{
				Logger.trace(TAG, "getData><Run", Logger.LogPhase.In);

				try
				{
					JSONObject jobj = ApiClient.execute(new MarketEventListRequest());
					Logger.log(Log.DEBUG, TAG, "<JOBJ>" + jobj.toString());
					/* Dialog 消失 */
					loadingDialog.dismiss();
					items = jobj.getJSONArray("data");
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
					e.printStackTrace();
					Logger.error(TAG, "getData", e);
					loadingDialog.dismiss();
					if(isAdded())
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								DialogUtils.showResMessage(activity, R.string.mymarketevent_empty);

								activity.finish();
							}
						});
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Logger.error(TAG, "getData", e);
					loadingDialog.dismiss();
					if(isAdded())
					{
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								DialogUtils.showError(activity);
								activity.finish();
							}
						});
					}
				}
			}
		}).start();

		/* Dialog 顯示 */
		loadingDialog.show();

		Logger.trace(TAG, "getData", Logger.LogPhase.Out);
	}

	private void findViews(View view)
	{
		Logger.trace(TAG, "findView", Logger.LogPhase.In);
		recyclerView = (RecyclerView)view.findViewById(R.id.market_event_listview);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recyclerView.a(new DividerItemDecoration(recyclerView.getContext(), 1));
		Logger.trace(TAG, "findView", Logger.LogPhase.Out);
	}


	private void goToMarketEventDetail(String data)
	{
		Logger.trace(TAG, "goToMarketEventDetail", Logger.LogPhase.In);

		Intent intent = new Intent(activity, MyMarketEventDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("data", data);
		intent.putExtra("title", title);
		intent.putExtra("SN", sn);
		intent.putExtra("ProductName", productName);
		intent.putExtra("stateText", stateText);
		activity.startActivity(intent);

		Logger.trace(TAG, "goToMarketEventDetail", Logger.LogPhase.Out);
	}

	private void getActivityData(final int position)
	{
		Logger.trace(TAG, "getActivityData", Logger.LogPhase.In);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Logger.trace(TAG, "getActivityData><run", Logger.LogPhase.In);

					String id = items.getJSONObject(position).getString("id");
					sn = items.getJSONObject(position).getString("sn");
					productName = items.getJSONObject(position).getString("model");
					stateText = items.getJSONObject(position).getString("text");
					title = items.getJSONObject(position).getString("name");

					JSONObject jobj = ApiClient.execute(new MarketEventDetailRequest(id));
					Logger.log(Log.DEBUG, "Sam", "<getActivityData>" + jobj.toString());
					loadingDialog.dismiss();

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
								DialogUtils.showMessage(activity, data);
							}
						});
					}
				}
				catch(Exception e)
				{
					loadingDialog.dismiss();
					e.printStackTrace();
					Logger.error(TAG, "getActivityData", e);
				}
			}
		}).start();

		/* Dialog 顯示 */
		loadingDialog.show();

		Logger.trace(TAG, "getActivityData", Logger.LogPhase.Out);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.trace(TAG, "onCreateView", Logger.LogPhase.In);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.market_event_listview, container, false);

		findViews(view);
		getData();

		Logger.traceOut(TAG, "onCreateView");
		return view;
	}

	@Override
	public void onDestroy()
	{
		Logger.trace(TAG, "onDestroy", Logger.LogPhase.In);

		if(adapter != null)
		{
			adapter.imageLoader.release();
		}

		super.onDestroy();

		Logger.trace(TAG, "onDestroy", Logger.LogPhase.Out);
	}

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
				Logger.error(TAG, "onBindViewHolder", e);
			}

			if(onItemClickListener != null)
			{
				holder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onItemClickListener.onItemClick(holder.itemView, holder.e());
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

	private final ItemClickAdapter.OnItemClickListener itemClickListener = new ItemClickAdapter.OnItemClickListener()
	{
		@Override
		public void onItemClick(View itemView, int position)
		{
			Logger.trace(TAG, "OnItemClickListener", Logger.LogPhase.In);

			AnalyticsTracker.trackEvent("activity-menu", "clicked", "record");

			getActivityData(position);

			Logger.trace(TAG, "OnItemClickListener", Logger.LogPhase.Out);
		}
	};

	@Override
	public void onStart()
	{
		screenName = "JoinedActivities";
		super.onStart();
	}
}
