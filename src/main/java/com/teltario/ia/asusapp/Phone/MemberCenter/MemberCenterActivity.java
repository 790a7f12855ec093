/*
 * Shows the member-center menu, whose entries depend on region settings and login state. Each tap
 * opens a member screen, shows the login prompt for gated entries, or asks the user to confirm
 * logout. buildMenuItems refills the shared items list, and updateLoginState pushes it to
 * MenuAdapter, updates the header and sets screenName. On confirmed logout, a delayed task shows
 * progress and calls LoginManager.logout. A Handler then receives 0 for success or 1 for failure,
 * and success triggers a refresh. A successful login result also refreshes the screen and may show
 * a new-account notice.
 */
package com.teltario.ia.asusapp.Phone.MemberCenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatManager;
import com.teltario.ia.asusapp.Phone.MarketEvent.MyMarketEventActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.Phone.MemberCenter.Modify_Profile.ChangePWActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.Modify_Profile.ModifyProfileActivity;
import com.teltario.ia.asusapp.Phone.MemberCenter.MyProduct.MyProductsActivityOnDrawer;
import com.teltario.ia.asusapp.R;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.NewAccountNotifier;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.ia.asusapp.notify.NotifyHelper;

import java.util.ArrayList;

public class MemberCenterActivity extends BaseActivity2 {

    private MenuAdapter menuAdapter;
    private TextView customerText;
    private TextView memberNameText;
    private LinearLayout memberLayout;
    private CardView loginButton;
    /**
     * Built once in createLogoutDialog; its message is replaced on each logout tap before it is
     * shown.
     */
    private androidx.appcompat.app.AlertDialog logoutDialog;
    private RequestLogin_alert loginDialog;
    private final String tag = "MemberCenterActivity";
    private ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
    /**
     * Created at field initialisation, so delayed runnables posted to it run on the thread that
     * constructed the activity.
     */
    private Handler handler = new Handler();

    private final ItemClickAdapter.OnItemClickListener itemClickListener = new ItemClickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            handleMenuItem(items.get(position).title);
        }
    };

    private void handleMenuItem(int item) {
        LogTool.log(tag, "itemClick", LogTool.InAndOut.In);
        // Every entry except member_record and logout requires a session; without one the shared
        // login prompt is shown instead of opening the screen.
        if (item >= 0) {
            switch (item) {
                case R.string.home_mymarket_activity:
                    AnalyticsTracker.trackEvent("member-menu", "clicked", "membercenter-myevent");
                    if (LoginManager.isLoggedIn()) {
                        Intent i = new Intent(context, MyMarketEventActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                    } else {
                        this.loginDialog.show();
                    }
                    break;
                case R.string.myproduct:
                    AnalyticsTracker.trackEvent("member-menu", "clicked", "membercenter-myproduct");
                    if (LoginManager.isLoggedIn()) {
                        Intent intent = new Intent(context, MyProductsActivityOnDrawer.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    } else {
                        this.loginDialog.show();
                    }
                    break;
                case R.string.member_info:
                    AnalyticsTracker.trackEvent("member-menu", "clicked", "membercenter-info");
                    if (LoginManager.isLoggedIn()) {
                        Intent intent = new Intent(context, ModifyProfileActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    } else {
                        this.loginDialog.show();
                    }
                    break;
                case R.string.member_record:
                    AnalyticsTracker.trackEvent("member-menu", "clicked", "membercenter-askhistory");
                    // This declaration's scope is the whole switch block, so the pc_change_psw
                    // case below assigns to it rather than declaring its own.
                    Intent intent = new Intent(context, InquiryHistoryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.string.pc_change_psw:
                    AnalyticsTracker.trackEvent("member-menu", "clicked", "membercenter-change-pwd");
                    if (LoginManager.isLoggedIn()) {
                        // Assignment, not declaration: intent is the variable declared in the
                        // member_record case; the member_info case uses its own block-scoped
                        // variable.
                        intent = new Intent(context, ChangePWActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    } else {
                        this.loginDialog.show();
                    }
                    break;
                case R.string.logout:
                    AnalyticsTracker.trackEvent("member-menu", "clicked", "membercenter-logout");
                    // The confirmation text differs when a live chat is running, so the user is
                    // warned before the logout also affects it.
                    if (LiveChatManager.getInstance().isChatActive()) {
                        this.logoutDialog.setMessage(getResources().getString(R.string.lc_logout));
                    } else {
                        this.logoutDialog.setMessage(getResources().getString(R.string.logout_check));
                    }
                    this.logoutDialog.show();
                    break;
                default:
                    break;
            }
        }
    }

    private void createLogoutDialog() {
        LogTool.log(tag, "createLogoutDialog", LogTool.InAndOut.In);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setMessage(R.string.logout_check);
        // A null listener still closes the dialog on cancel, because AlertDialog buttons dismiss
        // the dialog after their callback.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.check, logoutListener);
        this.logoutDialog = builder.create();
        LogTool.log(tag, "createLogoutDialog", LogTool.InAndOut.Out);
    }


    private final DialogInterface.OnClickListener logoutListener = new  DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Logout starts 300 ms after the confirm button is pressed, not immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.show();
                    // The no-argument Handler binds to the looper of the thread running this
                    // runnable, which is the one backing the handler field, so logout results are
                    // delivered there.
                    LoginManager.getInstance().logout(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 0:
                                    // On success the screen is refreshed last, which removes the
                                    // logout and change-password entries and brings back the login
                                    // button.
                                    NotifyHelper.setState(0);
                                    DialogUtil.showMessage(context, R.string.logout_success_txt);
                                    progressDialog.dismiss();
                                    AnalyticsTracker.onLogout();
                                    updateLoginState();
                                    break;
                                case 1:
                                    progressDialog.dismiss();
                                    DialogUtil.showError(context);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }, 300);
        }
    };

    /**
     * Entries are added in a fixed order. For example, in a region with email inquiry but no
     * market events, for a logged-in user whose HasPassword is "true", the list is [member_record,
     * member_info, pc_change_psw, myproduct]. The logout entry is then appended at the end. For a
     * guest in a region with no optional features, the list is just [member_info, myproduct].
     */
    private ArrayList<MenuItem2> buildMenuItems() {
        this.items.clear();

        if (CountryUtility.ifEmailInquiry(MyGlobalVars.language) ||
                CountryUtility.ifLiveChat(MyGlobalVars.language))
        {
            this.items.add(new MenuItem2(R.string.member_record, R.drawable.pic_history));
        }

        this.items.add(new MenuItem2(R.string.member_info, R.drawable.pic_member));

        // containsKey is checked before get so that equals is never called on a missing value;
        // only the exact string "true" enables the change-password entry.
        if (LoginManager.isLoggedIn() && MyGlobalVars.memberInfo.containsKey("HasPassword") && MyGlobalVars.memberInfo.get("HasPassword").equals("true")) {
            this.items.add(new MenuItem2(R.string.pc_change_psw, R.drawable.pic_password));
        }

        this.items.add(new MenuItem2(R.string.myproduct, R.drawable.pic_myproduct));

        if (CountryUtility.ifMarketEvent(MyGlobalVars.language)) {
            this.items.add(new MenuItem2(R.string.home_mymarket_activity, R.drawable.pic_joinedevent));
        }

        if (LoginManager.isLoggedIn()) {
            this.items.add(new MenuItem2(R.string.logout, R.drawable.pic_logout));
        }

        return this.items;
    }

    private void updateLoginState() {
        this.menuAdapter.setItems(buildMenuItems());
        if (LoginManager.isLoggedIn()) {
            this.customerText.setVisibility(View.GONE);
            String userName = LoginManager.getInstance().getUserName();
            // Names longer than 20 characters are cut to 19 plus "...": a 25-character name shows
            // as 22 characters, while a 20-character name is left whole.
            if (userName.length()>20) {
                userName = userName.substring(0,19) + "...";
            }
            this.memberNameText.setText(String.format(context.getResources().getString(R.string.welcome), userName));
            this.memberLayout.setVisibility(View.VISIBLE);
            this.loginButton.setVisibility(View.GONE);
        } else {
            this.customerText.setVisibility(View.VISIBLE);
            this.memberNameText.setText("");
            this.memberLayout.setVisibility(View.GONE);
            this.loginButton.setVisibility(View.VISIBLE);
        }
        // The screen name is chosen after the refresh so it reflects the login state just applied.
        this.screenName = LoginManager.isLoggedIn() ? "MemberCenter-loggedin" : "MemberCenter";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LoginActivity.loginRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateLoginState();
                // data may be null on a result, and the extra defaults to false when absent, so
                // the notice appears only when the login flow set it explicitly.
                if (data != null && data.getBooleanExtra("newAccountRegistered", false)) {
                    new NewAccountNotifier(context).display();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.membercenter_activity);

        // Initialization
        this.loginDialog = new RequestLogin_alert(context);
        createLogoutDialog();

        // Create Toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // The adapter shares the activity's items list; updateLoginState at the end of onCreate
        // fills it.
        this.menuAdapter = new MenuAdapter(this.items);

        this.customerText = (TextView)findViewById(R.id.customer_tv);
        this.memberNameText = (TextView)findViewById(R.id.membername_tv);
        this.memberLayout = (LinearLayout)findViewById(R.id.member_layout);
        this.loginButton = (CardView)findViewById(R.id.login_btn);
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent("button", "clicked", "membercenter-login-signup");
                LoginActivity.start(MemberCenterActivity.this);
            }
        });

        TextView loginBtnText = (TextView) findViewById(R.id.login_btn_tv);
        loginBtnText.setText(getResources().getString(R.string.sign_in) + "/" + getResources().getString(R.string.login_signup));
        RecyclerView rv = (RecyclerView)findViewById(R.id.lv);
        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL));
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(itemClickListener);

        updateLoginState();
    }

    @Override
    public void onStart() {
        // The refresh, which also sets screenName, runs before super.onStart() and only after
        // onCreate has created the adapter.
        if (this.menuAdapter != null) {
            updateLoginState();
        }

        super.onStart();
    }

    /**
     * title is a string resource id used both as the label and as the action key in
     * handleMenuItem; icon is a drawable id.
     */
    class MenuItem2 {
        public int title;
        public int icon;

        public MenuItem2(int title, int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    class MenuAdapter extends ItemClickAdapter {
        class MenuViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView iconView;

            public MenuViewHolder(View itemView) {
                super(itemView);
                this.titleText = (TextView)itemView.findViewById(R.id.tv);
                this.iconView = (ImageView)itemView.findViewById(R.id.img);
            }
        }

        /**
         * getItemCount counts this list, while onBindViewHolder reads the activity's list; the two
         * agree because the constructor and setItems always receive the activity's items instance.
         */
        private ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();

        public MenuAdapter(ArrayList<MenuItem2> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.membercenter_listitem, parent, false));
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            MenuViewHolder menuHolder = (MenuViewHolder)holder;
            menuHolder.titleText.setText(MemberCenterActivity.this.items.get(position).title);
            menuHolder.iconView.setImageResource(MemberCenterActivity.this.items.get(position).icon);

            if (onItemClickListener != null) {
                menuHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is taken from getAdapterPosition() at click time, so it
                        // follows the adapter's current order rather than the position captured at
                        // bind time.
                        onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                });
            }
        }

        public void setItems(ArrayList<MenuItem2> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
