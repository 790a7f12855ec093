/*
 * Lists the messages from one sender, given by the "senderId" extra. Tapping a message opens its
 * link or picture in a browser, and an action mode allows several messages to be selected and
 * deleted after a confirmation. onCreate attaches MsgDetailPresenter and builds the delete dialog.
 * setContentView then triggers onContentChanged, which wires the RecyclerView and asks the
 * presenter for the sender's messages, and the presenter answers through showMessages, onLoadError
 * or onLoginRequired. The menu item starts the action mode, onPrepareActionMode switches the
 * adapter into selection mode, and confirming the dialog ends the mode and passes the selected
 * items to presenter.deleteMessages.
 */
package com.teltario.ia.asusapp.Phone.MessageCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import lib.base.core.data.message.model.MessageItem;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.ItemClickHelper;

import java.util.ArrayList;

public class MsgDetailListActivity extends BaseAppbarActivity implements MsgDetailView, ActionMode.Callback {
    /**
     * Static, so it is shared by every instance. It is true between onStart and onStop.
     */
    public static boolean isForeground = false;
    private MsgDetailPresenter presenter = new MsgDetailPresenter();
    private MsgAdapter adapter = new MsgAdapter();
    private ActionMode actionMode;
    private AlertDialog deleteDialog;

    public static void start(FragmentActivity activity, String senderId) {
        Intent intent = new Intent(activity, MsgDetailListActivity.class);
        intent.putExtra("senderId", senderId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onContentChanged() {
        Intent intent = getIntent();
        final String senderId = intent.getStringExtra("senderId");

        //recyclerView
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // One click handler serves both modes: in selection mode a tap toggles the item, otherwise
        // it opens the message.
        ItemClickHelper.attach(recyclerView).setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if (adapter.isSelectionMode()) {
                    adapter.toggleSelection(position);
                    // The action mode title shows how many messages are selected.
                    actionMode.setTitle("" + adapter.getSelectedCount());
                } else {
                    // A message opens its link, else its picture.
                    MessageItem item = adapter.getItem(position);
                    // An empty link falls back to the image URL. If both are empty, the tap does
                    // nothing.
                    String url = item.link.isEmpty() ? item.image : item.link;
                    if (!url.isEmpty()) {
                        LaunchBrowser.loadFromURL(MsgDetailListActivity.this, url);
                    }
                }
                LogTool.log("Morgan", "setOnItemClickListener");
            }
        });
        // The list is wired before this check. Without a sender id the screen shows an
        // invalid-request dialog and closes instead of loading.
        if (senderId == null) {
            DialogUtil.showInvalidRequest(this);
            finish();
        } else {
            presenter.loadMessages(senderId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attachView(this);
        setContentView(R.layout.msg_detaillist_activity);
        // Built once and reused for every delete. Cancel just closes it, and the positive button
        // runs deleteListener. onStop dismisses it if it is showing.
        deleteDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.mc_confirm_delete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.check, deleteListener).create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "NotificationTab-Detail");
    }

    @Override
    protected void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
        if (deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected int getTitleResId() {
        return R.string.pc_msssage;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void showMessages(ArrayList<MessageItem> messages) {
        adapter.setMessages(messages);
    }

    @Override
    public void onLoginRequired() {
        DialogUtil.showInvalidRequest(this);
        finish();
    }

    @Override
    public void onLoadError() {
        DialogUtil.showLoadFailed(this);
    }

    @Override
    public void showLoadingView() {
        componentManager.showLoading();
    }

    @Override
    public void dismissLoadingView() {
        componentManager.hideLoading();
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.msg_appbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_selection) {
            // Passing this activity as the callback routes the action mode's lifecycle to the
            // ActionMode.Callback methods below.
            startActionMode(this);
        }
        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LogTool.log("Morgan", "onCreateActionMode");
        mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        LogTool.log("Morgan", "onPrepareActionMode");
        // The framework calls this after onCreateActionMode and again whenever the mode is
        // invalidated. Each call keeps the mode for later title updates and finishing, resets the
        // title to "0", clears the selection and enters selection mode.
        actionMode = mode;
        actionMode.setTitle("0");
        adapter.clearSelection();
        adapter.enterSelectionMode();
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        LogTool.log("Morgan", "onActionItemClicked");
        // Any contextual menu item opens the delete confirmation. The mode stays open until the
        // user confirms, or until it is closed some other way.
        deleteDialog.show();
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        LogTool.log("Morgan", "onDestroyActionMode");
        // Runs however the mode ends, whether by back, the close button or deleteListener's
        // finish, so the adapter always leaves selection mode.
        adapter.exitSelectionMode();
    }

    private DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Confirming the dialog first ends the action mode, which runs onDestroyActionMode,
            // and then hands the adapter's selected items to the presenter for deletion.
            if (actionMode != null) {
                actionMode.finish();
            }
            presenter.deleteMessages(adapter.getSelectedItems());
        }
    };
}
