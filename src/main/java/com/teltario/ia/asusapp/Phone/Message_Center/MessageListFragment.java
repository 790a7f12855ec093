/*
 * Base page for the message centre: subclasses supply load, bind, open and delete, and this class
 * runs them. It reads rows on a new thread and swaps them into the list on the UI thread. Tapping
 * a row opens it, or toggles its tick while the action mode is active. However the action mode
 * ends, the ticks are cleared. Deleting copies the ticked rows, calls delete off the UI thread,
 * and then reloads on success or shows a connection toast on failure.
 */
package com.teltario.ia.asusapp.Phone.Message_Center;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A message-centre page of MessageCenterActivity: rows read off the UI thread, a tap opens a row,
 * and in select mode (the activity's select menu) rows are ticked and the ticked ones deleted.
 */
public abstract class MessageListFragment extends Fragment {
    /**
     * Replaced as a whole by reload on the UI thread. Positions from clicks and from the adapter
     * both index this list.
     */
    protected final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    /**
     * Rows are matched by HashMap equality, so two rows with identical contents tick and untick
     * together.
     */
    private final ArrayList<HashMap<String, String>> checked = new ArrayList<HashMap<String, String>>();
    private ListView list;
    private TextView empty;
    /**
     * Non-null exactly while the action mode is up. The click handler and the adapter use it as
     * the select-mode flag.
     */
    private ActionMode selectMode;

    /** The rows, read from the message server (runs off the UI thread). */
    protected abstract ArrayList<HashMap<String, String>> load() throws Exception;

    protected abstract void bind(View row, HashMap<String, String> data);

    protected abstract void open(HashMap<String, String> data);

    /** Deletes these rows on the message server (runs off the UI thread). */
    protected abstract boolean delete(ArrayList<HashMap<String, String>> rows);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_center_title, container, false);
        list = (ListView) v.findViewById(R.id.msg_title_lv);
        empty = (TextView) v.findViewById(R.id.msg_title_text);
        // The adapter is a field initializer, so it already exists when this runs.
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectMode == null) {
                    open(rows.get(position));
                } else if (!checked.remove(rows.get(position))) {
                    checked.add(rows.get(position));
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The rows are read again each time the view is created.
        reload();
        return v;
    }

    /** Reads the rows again, then shows them (or the empty text). */
    protected void reload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<HashMap<String, String>> read = null;
                try {
                    read = load();
                } catch (Exception e) {
                    LogTool.FunctionException("MessageListFragment", "reload", e);
                }
                final ArrayList<HashMap<String, String>> result = read;
                // Read on the worker thread. A fragment that is no longer attached drops the
                // result, including the failure toast.
                final Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result means load threw. The rows shown before are kept.
                        if (result == null) {
                            Toast.makeText(activity, R.string.check_connection, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        rows.clear();
                        rows.addAll(result);
                        // The empty text appears only after a read that succeeded and returned no
                        // rows.
                        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    public void enterSelectMode() {
        // A second call while the mode is active does nothing.
        if (selectMode != null) return;
        selectMode = getActivity().startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Nothing ticked: the delete waits for a choice.
                if (item.getItemId() == R.id.item_delete && !checked.isEmpty()) {
                    deleteChecked();
                    // finish ends the mode through onDestroyActionMode, which clears checked. That
                    // is why deleteChecked copies the ticked rows first.
                    mode.finish();
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                selectMode = null;
                // Back, done and delete all end here, so leaving select mode always drops the
                // ticks.
                checked.clear();
                adapter.notifyDataSetChanged();
            }
        });
        // Redraws the rows so their check boxes appear.
        adapter.notifyDataSetChanged();
    }

    private void deleteChecked() {
        // A copy, because mode.finish() clears checked while the thread still needs these rows.
        final ArrayList<HashMap<String, String>> gone = new ArrayList<HashMap<String, String>>(checked);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (delete(gone)) {
                    // reload starts its own thread, so calling it from this worker thread is fine.
                    reload();
                } else if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), R.string.check_connection, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Reused rows keep their old state, so the check box's visibility and tick are set on
            // every call.
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_center_title_item, parent, false);
            }
            CheckBox box = (CheckBox) row.findViewById(R.id.mc_title_checkbox);
            box.setVisibility(selectMode == null ? View.GONE : View.VISIBLE);
            box.setChecked(checked.contains(rows.get(position)));
            // The subclass binds after the check box is set, and it fills in the remaining views.
            bind(row, rows.get(position));
            return row;
        }
    };
}
