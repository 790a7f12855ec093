/*
 * Lists saved live chat records from ChatHistoryStore and lets the user filter them by age with a
 * spinner, open one in LiveChatHistoryDetailActivity, or select several in an action mode and
 * delete them. Records load on a background AsyncTask into historyItems, which holds them in the
 * reverse of the store's order. refreshViews then gives HistoryAdapter either that list or the
 * age-filtered list filteredItems. A long press or the Select menu item calls startActionMode,
 * which swaps the adapter's click listeners, shows checkboxes and tracks selectedCount;
 * onDestroyActionMode undoes all of it. Confirmed deletion removes the checked records, writes the
 * list back to the store in its original order and refreshes the views.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltario.ia.asusapp.BaseActivity2;
import com.teltario.ia.asusapp.NavigationHelper;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ActionMenu;
import com.teltario.ia.asusapp.UIComponent.ItemClickAdapter;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class LiveChatHistoryListActivity extends BaseActivity2 {

    private final String tag = "LiveChatHistoryListActivity";
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    /**
     * Holds every stored record in reverse store order. loadHistory's background task replaces the
     * whole list, so code should read the field each time rather than keep an old reference.
     */
    private ArrayList<ChatRecord> historyItems = new ArrayList<>();
    /**
     * Reused by every age filter: filterByAge clears and refills this same list from the start of
     * historyItems, stopping at the first record that is too old. Because it is a prefix holding
     * the same record objects, index i here is the same record as index i in historyItems. The
     * click handlers, select-all and removeSelectedItems depend on that.
     */
    private ArrayList<ChatRecord> filteredItems = new ArrayList<>();
    private RelativeLayout noHistoryLayout;
    private RelativeLayout filterLayout;
    /**
     * Contextual menu of the running action mode, set in onCreateActionMode; updateMenuVisibility
     * dereferences it, so it may only run once action mode has started.
     */
    private Menu menu;
    /**
     * Count of checked records. Each toggle, select-all, deselect-all, delete and action-mode exit
     * adjusts it directly; it is never recounted from the records' selected flags.
     */
    private int selectedCount = 0;
    private ActionMenu selectionHelper;
    /**
     * Non-null only while selection mode is active; startActionMode returns early when it is set,
     * and onDestroyActionMode clears it.
     */
    private ActionMode actionMode;
    private Button selectionButton;
    private AlertDialog deleteDialog;
    /**
     * Status bar colour saved when action mode starts, so that onDestroyActionMode can put it
     * back.
     */
    private int statusBarColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.log(tag, "onCreate", LogTool.InAndOut.In);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.lc_history_activity);

        // deleteClickListener is a field initialised with the object, so it is already non-null
        // when the dialog is built here.
        createDeleteItemDialog();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.lc_history);

        recyclerView = (RecyclerView) findViewById(R.id.lv);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(llm);
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(itemLongClickListener);

        noHistoryLayout = (RelativeLayout) findViewById(R.id.no_history_rl);

        final Spinner spinner = (Spinner) findViewById(R.id.lc_history_filter);
        filterLayout = (RelativeLayout) findViewById(R.id.filter_layout);

        String[] spinner_entries = activity.getResources().getStringArray(R.array.lc_history_filter);
        // This local ArrayAdapter shadows the adapter field, which is why the spinner listener
        // below must name LiveChatHistoryListActivity.this.adapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.lc_history_spinner_layout, spinner_entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 shows every record; any other position goes through filterByAge.
                if(position == 0)
                    LiveChatHistoryListActivity.this.adapter.setItems(historyItems);
                else
                    LiveChatHistoryListActivity.this.adapter.setItems(filterByAge(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Returns at once; the list and empty-state layout are only updated when the task finishes
        // and calls finishLoading.
        loadHistory();

        LogTool.log(tag, "onCreate", LogTool.InAndOut.Out);
    }

    /**
     * Returns the shared filteredItems list, not a new one. Position 1 means one day, 2 one week
     * and 3 thirty days; any other position leaves duration at 0, which keeps only records whose
     * timestamp is not in the past. Example for position 2: duration is 604,800,000 ms; a record 3
     * days old passes, and the first one 8 days old ends the loop.
     */
    private ArrayList<ChatRecord> filterByAge(int position) {
        filteredItems.clear();

        long duration = 0L;
        // Only the last factor carries L. 1000*60*60*24 = 86,400,000 fits in an int, and the final
        // multiply is done in long, so the 30-day value of 2,592,000,000 does not overflow int.
        if(position == 1)
            // filter past 1 day
            duration = 1000 * 60 * 60 * 24L;
        else if(position == 2)
            // filter past a week
            duration = 1000 * 60 * 60 * 24 * 7L;
        else if(position == 3)
            // filter past 1 month
            duration = 1000 * 60 * 60 * 24 * 30L;

        for(int i = 0; i < historyItems.size(); i++){

            // The clock is read again on each pass, so "now" can move forward slightly during a
            // long loop.
            long current = Calendar.getInstance().getTimeInMillis();
            // Stops at the first record that is too old instead of skipping it, so this relies on
            // historyItems being ordered from newest to oldest timestamp.
            if(current - historyItems.get(i).timestamp > duration)
                break;
            filteredItems.add(historyItems.get(i));

        }
        return filteredItems;
    }

    @Override
    public void onStart() {
        // Set before super.onStart() is called, so it is already in place when the base class's
        // onStart runs.
        screenName = "AskHistory-Chat";
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.menu_start_livechat);
            item.setTitle(R.string.phone_home_livechat);
            item.setVisible(true);

            MenuItem item2 = menu.findItem(R.id.menu_select);
            item2.setTitle(R.string.actionbar_select);
            // Select is shown only when there are records. refreshViews calls
            // invalidateOptionsMenu, so this runs again after loading and after each delete.
            item2.setVisible(historyItems == null || historyItems.size() <= 0?false:true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_start_livechat:
                AnalyticsTracker.trackEvent("chat-history-menu", "clicked", "link-to-onlinechat-icon");
                NavigationHelper.forPage("LiveChat").open(activity);
                break;
            case R.id.menu_select:
                enterSelectionMode();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the list and reverses the copy, leaving the argument unchanged. It is used both ways:
     * store order to historyItems on load, and historyItems back to store order on delete.
     */
    private ArrayList reverseList(ArrayList list) {
        ArrayList<ChatRecord> newlist = new ArrayList<>();
        newlist.addAll(list);
        Collections.reverse(newlist);
        return newlist;
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            LogTool.log(tag, "mActionModeCallback onCreateActionMode", LogTool.InAndOut.In);
            // Window.getStatusBarColor and setStatusBarColor exist only from Lollipop on.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                statusBarColor = activity.getWindow().getStatusBarColor();
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.membercenter_page_colorPrimaryDark));
            }
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.contextual_menu, menu);
            // Kept so that updateMenuVisibility can show or hide the delete group as selectedCount
            // changes.
            LiveChatHistoryListActivity.this.menu = menu;
            LogTool.log(tag, "mActionModeCallback onCreateActionMode", LogTool.InAndOut.Out);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            LogTool.log(tag, "mActionModeCallback onPrepareActionMode", LogTool.InAndOut.In);
            LogTool.logExit(tag, "mActionModeCallback onPrepareActionMode");
            // Returning false tells the framework the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            LogTool.log(tag, "mActionModeCallback onActionItemClicked", LogTool.InAndOut.In);
            switch (item.getItemId()) {
                case R.id.item_delete:
                    // Shows the confirmation only when something is checked; the actual removal
                    // happens in deleteClickListener.
                    if(selectedCount > 0){
                        deleteDialog.show();
                        AnalyticsTracker.trackEvent("chat-history-menu", "clicked", "delete-icon");
                    }
                    break;
            }
            LogTool.logExit(tag, "mActionModeCallback onPrepareActionMode");
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            LogTool.log(tag, "mActionModeCallback onDestroyActionMode", LogTool.InAndOut.In);
            // Clearing this lets the next long press or Select start a new mode.
            actionMode = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(statusBarColor);
            }
            selectedCount = 0;
            adapter.setMode(0);
            adapter.setOnItemClickListener(itemClickListener);
            adapter.setOnItemLongClickListener(itemLongClickListener);
            // Clearing the flags on historyItems also clears them for filteredItems, because both
            // lists hold the same record objects.
            for (int i = 0; i < historyItems.size(); i++){
                historyItems.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();
            LogTool.log(tag, "mActionModeCallback onDestroyActionMode", LogTool.InAndOut.Out);
        }

    };

    /**
     * Call with -1 to start with nothing preselected. Callers set selectedCount first, because the
     * button label and updateSelection use it straight away.
     */
    private void startActionMode(int position) {
        LogTool.log(tag, "startActionMode", LogTool.InAndOut.In);
        if(actionMode != null) { return; }

        // Starting the mode runs onCreateActionMode, which sets the menu field that
        // updateMenuVisibility reads at the end of this method.
        actionMode = host.startActionMode(actionModeCallback);
        // Mode 1 makes onBindViewHolder show the checkboxes; the notifyDataSetChanged at the end
        // rebinds the rows.
        adapter.setMode(1);
        if(position >= 0)
            historyItems.get(position).setSelected(true);

        selectionHelper = new ActionMenu(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.actoion_mode_spinner, null);
        actionMode.setCustomView(contentView);
        selectionButton = (Button) contentView.findViewById(R.id.addBtn);
        // The label is the count followed by a localised word, for example "3 " plus that string.
        selectionButton.setText(Integer.toString(selectedCount) + " " + activity.getResources().getString(R.string.qr_menu_select));

        selectionHelper.addDropDownMenu(selectionButton, R.menu.actionmode_menu);
        selectionHelper.updateSelection(selectedCount, historyItems.size());
        selectionHelper.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()){
                    case R.id.menu_select_all:
                        // Counts and marks only the rows the adapter is showing, so under a filter
                        // only the visible records are checked. The total passed to
                        // updateSelection is still historyItems.size(): for example, 5 records
                        // with 2 shown gives updateSelection(2, 5).
                        selectedCount = adapter.items.size();
                        for (int i=0; i<adapter.items.size(); i++){
                            adapter.items.get(i).setSelected(true);
                        }
                        updateMenuVisibility();
                        adapter.notifyDataSetChanged();
                        selectionButton.setText(Integer.toString(selectedCount) + " " + activity.getResources().getString(R.string.qr_menu_select));
                        selectionHelper.updateSelection(selectedCount, historyItems.size());
                        break;
                    case R.id.menu_deselect_all:
                        selectedCount = 0;
                        // Goes through every record, which also covers every visible one, since
                        // filtered rows are the same objects.
                        for (int i=0; i<historyItems.size(); i++){
                            historyItems.get(i).setSelected(false);
                        }
                        updateMenuVisibility();
                        adapter.notifyDataSetChanged();
                        selectionButton.setText(Integer.toString(selectedCount) + " " + activity.getResources().getString(R.string.qr_menu_select));
                        selectionHelper.updateSelection(selectedCount, historyItems.size());
                        break;
                }
                return false;
            }
        });

        // While selecting, a tap toggles the checkbox instead of opening the detail screen, and
        // long presses do nothing.
        adapter.setOnItemClickListener(actionModeClickListener);
        adapter.setOnItemLongClickListener(null);

        updateMenuVisibility();
        adapter.notifyDataSetChanged();
        LogTool.log(tag, "startActionMode", LogTool.InAndOut.Out);
    }

    private final ItemClickAdapter.OnItemClickListener itemClickListener = new ItemClickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            AnalyticsTracker.trackEvent("chat-history-menu", "clicked", "record");
            Intent intent = new Intent(activity, LiveChatHistoryDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // Uses the historyItems index even when the filtered list is shown; this works because
            // the filtered list is a prefix of historyItems.
            intent.putExtra("chat_content", historyItems.get(position).getContent().toString());
            activity.startActivity(intent);

        }
    };

    private final ItemClickAdapter.OnItemClickListener actionModeClickListener = new ItemClickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            LogTool.log(tag, "itemActionClickFunction", LogTool.InAndOut.In);
            // Toggles the flag and keeps the count in step. Example: with 2 checked, tapping a
            // checked record makes it 1 and hides the delete group only when the count reaches 0.
            if (historyItems.get(position).selected == false) {
                historyItems.get(position).setSelected(true);
                selectedCount++;
            } else {
                historyItems.get(position).setSelected(false);
                selectedCount--;
            }
            selectionButton.setText(Integer.toString(selectedCount) + " " + activity.getResources().getString(R.string.qr_menu_select));
            selectionHelper.updateSelection(selectedCount, historyItems.size());
            updateMenuVisibility();
            adapter.notifyDataSetChanged();
            LogTool.log(tag, "itemActionClickFunction", LogTool.InAndOut.Out);
        }
    };

    private final ItemClickAdapter.OnItemLongClickListener itemLongClickListener = new ItemClickAdapter.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(View v, int position) {
            LogTool.log(tag, "itemNormalLongClickFunction", LogTool.InAndOut.In);
            // The pressed record starts out checked, so the count is 1 before startActionMode
            // builds the label.
            selectedCount = 1;
            startActionMode(position);
            LogTool.logExit(tag, "itemNormalLongClickFunction");
            return true;

        }
    };

    private void removeSelectedItems(){

        if(historyItems.size() > 0) {
            // Walks backwards so that removing index i never shifts the indices still to be
            // visited.
            for (int i = historyItems.size() - 1; i >= 0; i--){
                if(historyItems.get(i).selected) {
                    historyItems.remove(i);
                    // Because filteredItems is a prefix of historyItems, the same index removes
                    // the same record there; indices past its end are skipped.
                    if(filteredItems.size() > i)
                        filteredItems.remove(i);
                }
            }
        }

    }

    private final DialogInterface.OnClickListener deleteClickListener = new DialogInterface
        .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AnalyticsTracker.trackEvent("chat-history-menu", "clicked", "delete-confirmed");
                removeSelectedItems();
                ChatHistoryStore.getInstance();
                // historyItems is in reverse store order, so it is reversed back before being
                // saved.
                ChatHistoryStore.records = reverseList(historyItems);
                ChatHistoryStore.getInstance().save();
                adapter.notifyDataSetChanged();

                selectedCount = 0;
                selectionButton.setText(Integer.toString(selectedCount) + " " + activity.getResources().getString(R.string.qr_menu_select));
                // Reapplies the current spinner filter to the reduced list, shows the empty layout
                // if nothing is left, and refreshes the options menu. Action mode stays open.
                refreshViews();

            }
        };

    private void enterSelectionMode() {
        // a negative position starts selection mode without a preselected item
        final int position = -1;
        startActionMode(position);
    }

    /**
     * Binds ChatRecords to rows and forwards taps to whichever listeners the activity has set at
     * that moment.
     */
    class HistoryAdapter extends ItemClickAdapter {

        /**
         * 0 is normal browsing and 1 is selection mode with checkboxes.
         */
        private int mode = 0;
        /**
         * Holds a reference to the list the activity passes in, either historyItems or
         * filteredItems, so changes the activity makes to that list appear after a notify.
         */
        private ArrayList<ChatRecord> items = new ArrayList<>();

        class HistoryViewHolder extends RecyclerView.ViewHolder{

            TextView productLine;
            TextView date;
            TextView content;
            CheckBox checkBox;

            public HistoryViewHolder(View itemView){
                super(itemView);
                productLine = (TextView) itemView.findViewById(R.id.product_line);
                date = (TextView) itemView.findViewById(R.id.date);
                content = (TextView) itemView.findViewById(R.id.content);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.lc_history_listitem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final HistoryViewHolder holder = (HistoryViewHolder) viewHolder;

            holder.productLine.setText(items.get(position).productLine);
            holder.date.setText(items.get(position).date);
            holder.content.setText(items.get(position).content);
            holder.checkBox.setVisibility(mode == 1?View.VISIBLE:View.GONE);
            holder.checkBox.setChecked(items.get(position).selected);
            if(onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read when the tap happens, so the position is
                        // correct even if rows have moved since this view was bound.
                        HistoryAdapter.this.onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                    }
                });

            }
            if(longClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The null check is repeated at tap time because a view bound before
                        // selection mode keeps its old long-click listener even after the
                        // adapter's listener is set to null.
                        return HistoryAdapter.this.longClickListener != null && HistoryAdapter.this.longClickListener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
                    }
                });
            }

        }

        public void setItems(ArrayList<ChatRecord> historyItems){
            // Stores the reference without copying it, then redraws.
            this.items = historyItems;
            notifyDataSetChanged();
        }

        /**
         * Does not notify; callers follow it with notifyDataSetChanged so the checkboxes update.
         */
        public void setMode(int mode){
            this.mode = mode;
        }

    }

    private void loadHistory() {

        final AsyncTask<Void, Void, Exception> asyncTask = new AsyncTask<Void, Void, Exception>() {
            @Override
            protected void onPreExecute() {
                loadingDialog.show();
            }

            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    ChatHistoryStore.getInstance();
                    // Runs off the main thread and replaces historyItems with a reversed copy of
                    // the store's records.
                    historyItems = reverseList(ChatHistoryStore.records);

                } catch (Exception exception) {
                    exception.printStackTrace();
                    // On failure the list is emptied, so refreshViews shows the no-history layout
                    // rather than stale rows.
                    historyItems = new ArrayList<>();
                    return exception;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception exception) {
                // Runs back on the main thread, where touching the views is allowed.
                finishLoading(exception);
            }
        };
        asyncTask.execute();
    }

    private void finishLoading(Exception exception) {
        loadingDialog.dismiss();

        refreshViews();
    }

    private void refreshViews(){

        // With no records, the list and the filter are hidden and the empty-state layout is shown.
        if(historyItems.size() == 0){
            noHistoryLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        }
        else {

            // Reads the spinner's current position so that a reload or delete keeps the filter the
            // user chose.
            int position = ((Spinner) findViewById(R.id.lc_history_filter)).getSelectedItemPosition();
            adapter.setItems(position > 0 ? filterByAge(position) : historyItems);
            noHistoryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);
        }

        // Makes onCreateOptionsMenu run again, so the Select item's visibility follows the record
        // count.
        invalidateOptionsMenu();

    }

    private void createDeleteItemDialog() {
        LogTool.log(tag, "createDeleteItemDialog", LogTool.InAndOut.In);
        // Built once and reused for every delete. The negative button has no listener, so Cancel
        // only closes the dialog.
        deleteDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.mc_confirm_delete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.check, deleteClickListener)
                .create();
        LogTool.log(tag, "createDeleteItemDialog", LogTool.InAndOut.Out);
    }

    private void updateMenuVisibility() {
        LogTool.log(tag, "setMenuVisibility", LogTool.InAndOut.In);
        // The delete group is visible only while at least one record is checked.
        menu.setGroupVisible(R.id.contextual_menu_group, selectedCount > 0);
        LogTool.log(tag, "setMenuVisibility", LogTool.InAndOut.Out);
    }

}
