/*
 * Fetches the senders on a background thread and hands them to the adapter on the main thread,
 * where the empty view is shown or hidden by the size of the result. The fragment and its inner
 * adapter share the selection state: the adapter's selectionMode flag and its list of selected
 * sender ids are changed by the fragment's setSelectionMode and by row taps. Delete copies the
 * selected ids, leaves selection mode, deletes each sender's messages off the main thread, then
 * reloads the list. The list loads each time the view is created and again after each delete.
 */
package com.teltario.ia.asusapp.Phone.Home.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.api.asusMsgApi.GetSenderListAndLatestMessageApi;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MessageCenter.MsgDetailListActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home's message center: the senders with their latest message and unread count. A tap opens a
 * sender's messages; in selection mode taps pick senders whose messages Delete removes.
 */
public class MsgCenterFragment extends Fragment {
    /**
     * Main-thread handler: both background threads post their results through it, because the
     * adapter and the views may only be touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created with the fragment, not with its view; onCreateView attaches it to each newly
     * inflated list.
     */
    private final SenderAdapter adapter = new SenderAdapter();
    /**
     * Null until onCreateView runs; setSelectionMode checks for that, so it can be called before
     * the view exists.
     */
    private Button deleteButton;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_msgcenter_page, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        emptyView = (TextView) view.findViewById(R.id.empty);
        deleteButton = (Button) view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        // Until the background fetch posts back, the list shows whatever the adapter already
        // holds, which is empty the first time.
        reloadMessages();
        return view;
    }

    public void reloadMessages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetSenderListAndLatestMessageApi api = new GetSenderListAndLatestMessageApi("01",
                        MyGlobalVars.loginData.get("Ticket"));
                // If Start() returns false, an empty list is used instead, so the rows are cleared
                // and the empty view is shown.
                final ArrayList<HashMap<String, String>> senders = api.Start() ? api.getSenderData()
                        : new ArrayList<HashMap<String, String>>();
                // reloadMessages is public, so it may run before onCreateView has set emptyView;
                // hence the null check inside.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setSenders(senders);
                        if (emptyView != null) {
                            emptyView.setVisibility(senders.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /** Into selection mode, or out of it. */
    public void toggleSelection() {
        // Each switch also empties the selection, through setSelectionMode.
        setSelectionMode(!adapter.selectionMode);
    }

    public void clearSelection() {
        setSelectionMode(false);
    }

    /**
     * Any call, even one to the mode already set, empties the selection and rebinds every row so
     * the check boxes appear or disappear; the Delete button is visible only while selection mode
     * is on.
     */
    private void setSelectionMode(boolean on) {
        adapter.selectionMode = on;
        adapter.selected.clear();
        adapter.notifyDataSetChanged();
        if (deleteButton != null) {
            deleteButton.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    private void deleteSelected() {
        // The ids are copied first because setSelectionMode on the next line clears
        // adapter.selected; without the copy the thread would see an empty list.
        final ArrayList<String> senders = new ArrayList<>(adapter.selected);
        setSelectionMode(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Senders are deleted one by one; with nothing selected the loop does nothing, but
                // the list is still reloaded.
                for (String sender : senders) {
                    NotifyClass.deleteAllMessage(sender);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after every delete has returned, so the reload reflects all of
                        // them.
                        reloadMessages();
                    }
                });
            }
        }).start();
    }

    /**
     * Each row is a sender map read by the keys Sender_Cus_ID, Sender_Name, lastShortMessages and
     * unread. Selection is kept by the Sender_Cus_ID string rather than by position.
     */
    private class SenderAdapter extends RecyclerView.Adapter<SenderAdapter.Holder> {
        private ArrayList<HashMap<String, String>> senders = new ArrayList<>();
        /**
         * The tap handler adds an id only when remove found none, so a tap never puts an id in
         * twice.
         */
        private final ArrayList<String> selected = new ArrayList<>();
        private boolean selectionMode;

        class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView last;
            final TextView unread;
            final CheckBox check;

            Holder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.name);
                last = (TextView) view.findViewById(R.id.text);
                unread = (TextView) view.findViewById(R.id.unread);
                check = (CheckBox) view.findViewById(R.id.check);
            }
        }

        void setSenders(ArrayList<HashMap<String, String>> senders) {
            // The list is kept as passed in, not copied; later changes to it by the caller show
            // after the next redraw.
            this.senders = senders;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msgcenter_sender_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final HashMap<String, String> sender = senders.get(position);
            final String id = sender.get("Sender_Cus_ID");
            holder.name.setText(sender.get("Sender_Name"));
            holder.last.setText(sender.get("lastShortMessages"));
            holder.unread.setText(sender.get("unread"));
            // The badge is hidden only for the exact string "0"; any other value, including a
            // missing one, leaves it visible.
            holder.unread.setVisibility("0".equals(sender.get("unread")) ? View.GONE : View.VISIBLE);
            holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            // The checked state comes from the id list, so a recycled row does not keep another
            // sender's tick.
            holder.check.setChecked(selected.contains(id));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode) {
                        // Toggle: remove returns true when the id was selected, so a second tap
                        // unselects it; otherwise the id is added. notifyDataSetChanged then
                        // redraws the check boxes.
                        if (!selected.remove(id)) {
                            selected.add(id);
                        }
                        notifyDataSetChanged();
                    } else {
                        MsgDetailListActivity.start(requireActivity(), id);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return senders.size();
        }
    }
}
