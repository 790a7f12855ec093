/*
 * Shows a history menu whose taps open either the live-chat history screen or, for signed-in
 * users, the email-inquiry history screen. buildMenuItems refills the activity's items list, and
 * the adapter holds that same list by reference. updateLoginState pushes that list to the adapter
 * and switches the header between a guest prompt and a welcome line. Each tap records its title id
 * in selectedItem before dispatching. After LoginActivity returns RESULT_OK, onActivityResult
 * refreshes the screen and replays handleMenuItem with that recorded id.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatHistoryListActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.Phone.SupportInquiry.TMSSInquiryHistoryActivity;
import com.teltario.ia.asusapp.R;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.util.ArrayList;

public class InquiryHistoryActivity extends BaseActivity2
{
	/**
	 * title is a string resource id that serves both as the label and as the action key switched
	 * on in handleMenuItem; icon is a drawable resource id.
	 */
	class HistoryItem
	{
		public int title;
		public int icon;

		public HistoryItem(int title, int icon)
		{
			this.title = title;
			this.icon = icon;
		}
	}

	class HistoryAdapter extends ItemClickAdapter
	{
		/**
		 * The constructor and setItems both receive the activity's items list, so clearing and
		 * refilling it in buildMenuItems changes what this adapter shows.
		 */
		private ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();

		class HistoryViewHolder extends RecyclerView.ViewHolder
		{
			private TextView titleText;
			private ImageView iconView;

			public HistoryViewHolder(View itemView)
			{
				super(itemView);
				this.titleText = (TextView)itemView.findViewById(R.id.tv);
				this.iconView = (ImageView)itemView.findViewById(R.id.img);
			}
		}

		public HistoryAdapter(ArrayList<HistoryItem> items)
		{
			this.items = items;
		}

		@Override
		public int getItemCount()
		{
			return this.items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.inquiryhistory_listitem, parent, false));
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
		{
			HistoryViewHolder historyHolder = (HistoryViewHolder)holder;
			historyHolder.titleText.setText(this.items.get(position).title);
			historyHolder.iconView.setImageResource(this.items.get(position).icon);

			// The click position is read from getAdapterPosition() when the click happens, not
			// from the bound position, so it matches the adapter's current order.
			if (onItemClickListener != null) {
				historyHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
					}
				});
			}
		}

		public void setItems(ArrayList<HistoryItem> items)
		{
			// Each call rebinds the whole list via notifyDataSetChanged(); no per-item diff is
			// computed.
			this.items = items;
			notifyDataSetChanged();
		}
	}

	private RequestLogin_alert loginDialog;
	private HistoryAdapter historyAdapter;
	private TextView customerText;
	private TextView memberNameText;
	private LinearLayout memberLayout;
	private CardView loginButton;
	private ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
	private int selectedItem = 0; // Last selected menu item, reopened after a successful login.
	/**
	 * Maps the tapped position to its title id in the shared items list, which is the list the
	 * adapter displays.
	 */
	private final ItemClickAdapter.OnItemClickListener itemClickListener = new ItemClickAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			handleMenuItem(items.get(position).title);
		}
	};

	private void handleMenuItem(int item)
	{
		if (item >= 0) {
			// Stored before dispatch so onActivityResult can replay it after login; the initial 0
			// matches no case and falls to default, so a replay before any tap does nothing.
			selectedItem = item;
			switch (item) {
				case R.string.lc_history:
					AnalyticsTracker.trackEvent("history-menu", "clicked", "online-chat-record");
					Intent i = new Intent(context, LiveChatHistoryListActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of the target in the task
					// is reused and any activities above it are finished.
					i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
				case R.string.tmss_history:
					AnalyticsTracker.trackEvent("history-menu", "clicked", "email-record");
					// Email history requires a session; live-chat history does not.
					if (LoginManager.isLoggedIn()) {
						Intent intent = new Intent(context, TMSSInquiryHistoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
					} else {
						loginDialog.show();
					}
					break;
				default:
					break;
			}
		}
	}

	private void updateLoginState()
	{
		// The menu is rebuilt on every refresh because the live-chat entry depends on the current
		// language setting.
		this.historyAdapter.setItems(buildMenuItems());

		if (LoginManager.isLoggedIn()) {
			this.customerText.setVisibility(View.GONE);
			// The welcome string is a format pattern that receives the user name.
			this.memberNameText.setText(String.format(context.getResources().getString(R.string.welcome), LoginManager.getInstance().getUserName()));
			this.memberLayout.setVisibility(View.VISIBLE);
			this.loginButton.setVisibility(View.GONE);
		} else {
			this.customerText.setVisibility(View.VISIBLE);
			this.memberNameText.setText("");
			this.memberLayout.setVisibility(View.GONE);
			this.loginButton.setVisibility(View.VISIBLE);
		}
	}

	private ArrayList<HistoryItem> buildMenuItems()
	{
		// Clearing first keeps repeated refreshes from duplicating entries: with live chat enabled
		// the list is [lc_history, tmss_history], otherwise just [tmss_history].
		this.items.clear();

		if (CountryUtility.ifLiveChat(MyGlobalVars.language)) {
			this.items.add(new HistoryItem(R.string.lc_history, R.drawable.pic_record_onlinechat));
		}

		this.items.add(new HistoryItem(R.string.tmss_history, R.drawable.pic_record_mail));

		return this.items;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only successful login results are handled; other request codes and cancelled logins
		// leave the screen unchanged.
		if (requestCode == LoginActivity.loginRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				updateLoginState();
				handleMenuItem(selectedItem);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inquiryhistoryactivity);

		// Initialization
		loginDialog = new RequestLogin_alert(context);

		// Create Toolbar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setTitle(R.string.member_record);
		// The adapter starts with the still-empty shared list; the updateLoginState call at the
		// end of onCreate fills it.
		historyAdapter = new HistoryAdapter(items);

		this.customerText = (TextView)findViewById(R.id.customer_tv);
		this.memberNameText = (TextView)findViewById(R.id.membername_tv);
		this.memberLayout = (LinearLayout)findViewById(R.id.member_layout);
		this.loginButton = (CardView)findViewById(R.id.login_btn);
		this.loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoginActivity.start(InquiryHistoryActivity.this);
			}
		});

		TextView loginBtnText = (TextView)findViewById(R.id.login_btn_tv);
		loginBtnText.setText(getResources().getString(R.string.sign_in) + "/" + getResources().getString(R.string.login_signup));

		RecyclerView rv = (RecyclerView)findViewById(R.id.lv);
		rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL));
		rv.setHasFixedSize(true);
		rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
		rv.setAdapter(historyAdapter);
		historyAdapter.setOnItemClickListener(itemClickListener);

		updateLoginState();
	}

	@Override
	public void onStart()
	{
		this.screenName = "AskHistory";

		super.onStart();

		// updateLoginState dereferences historyAdapter, so it runs only once the adapter exists;
		// refreshing here picks up a login or logout made on another screen.
		if (this.historyAdapter != null) {
			updateLoginState();
		}
	}
}
