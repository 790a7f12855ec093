/*
 * Shows one sender's messages as a list, keeps that list in step with the local store and the
 * server, and lets the user select and delete messages. onCreate takes the sender from the
 * notification intent or from the fragment arguments, and onCreateView shows the stored list and
 * queues a first sync. Server and store jobs go through syncQueue, which a SyncLocalData task
 * drains in arrival order by calling syncMsgFunc, delMsgFunc or addMsgFunc on a worker thread.
 * Results arrive in MyGlobalVars.noifyMsgListData and are copied into listViewData on the UI
 * thread. The nested adapter draws each row by its "type" field, and startNormalMode,
 * startActionMode and startIdleMode switch the list between plain viewing, checkbox selection and
 * a locked state.
 */
package com.teltario.ia.asusapp.home.Message_Center;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ActionMenu;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.notify.NotifyClass;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MsgCenterDetailFrag extends Fragment {
    /**
     * Log tag for the fragment's LogTool calls; the nested adapter and task each declare their own
     * className that hides this one.
     */
    private final String className = MsgCenterDetailFrag.class.getSimpleName();

    /**
     * Built once in setAdapter over listViewData and kept for the fragment's lifetime; every list
     * change here ends with its notifyDataSetChanged.
     */
    private notifyMsgDetailAdapter adapter;
    private ListView lv;
    private TextView no_notify_text;
    private RelativeLayout new_notify_layout;

    private TabGroupActivity parentActivity;
    private String sender = "";
    private String senders_name = "";
    private Integer total_unread = 0;
    private Integer sender_unread = 0;

    /**
     * Rows shown by the adapter, each a map of string fields such as "id", "type", "text" and the
     * local "isCheck" flag ("0" or "1"). The adapter holds this same list object, so it is only
     * cleared and refilled in place, never reassigned.
     */
    private ArrayList<HashMap<String, String>> listViewData = new ArrayList<HashMap<String, String>>();
    /**
     * The sender's list as last read from the local store; syncMsgFunc compares the fetched list
     * against it by "id" to decide whether the view must be refreshed.
     */
    private ArrayList<HashMap<String, String>> oldDetailData = new ArrayList<HashMap<String, String>>();

    /**
     * Index of the last visible row as of the latest scroll callback, -1 before any scroll.
     * updateData uses it to tell whether the user was at the bottom when a new message arrived.
     */
    private int lastVisibleRow = -1;

    /**
     * Click modes given to the adapter: NormalMode makes links, images and buttons react;
     * ActionMode shows row checkboxes; IdleMode hides the checkboxes and keeps row controls
     * unclickable.
     */
    private final int NormalMode = 0;
    /**
     * Inside this class the name ActionMode in an expression means this int, as in
     * adapter.setClickMode(ActionMode), while in a type position such as the declaration of
     * mActionMode it still names android.view.ActionMode.
     */
    private final int ActionMode = 1;
    private final int IdleMode = 2;

    private final int MsgCenterTitleFrag = 0;

    // actionMode function
    private ActionMode mActionMode;
    private Button select_btn;
    private Menu mMenu;
    /**
     * Number of rows whose "isCheck" is "1". It is kept by hand in the item click, select all and
     * deselect all handlers rather than recounted, and setMenuVisibility and the delete action
     * read it.
     */
    private int pickNumber = 0;
    /**
     * Set by the long click that opens action mode. The first item click handled in action mode
     * afterwards only clears it and toggles no row.
     */
    private boolean longClickToActionMode = false;

    private Boolean syncFlag = false;
    /**
     * True from the delete confirmation until delMsgFunc finishes, on success or on failure.
     */
    private Boolean delFlag = false;
    /**
     * Ids of the rows checked when the delete was confirmed; updateDelList fills it on the UI
     * thread and delMsgFunc reads it on the worker thread.
     */
    private ArrayList<String> deleteList = new ArrayList<String>();
    /**
     * Message ids waiting to be fetched. addNewMCDetailItem appends one per queued addMsg job, and
     * addMsgFunc works on the head entry, removing it only after success.
     */
    private ArrayList<String> addList = new ArrayList<String>();
    /**
     * True from onPreExecute to onPostExecute of the running SyncLocalData; addToSyncQueue starts
     * a new task only while it is false.
     */
    private Boolean isSyncing = false;
    /**
     * Pending job codes (syncMsg, delMsg or addMsg) in arrival order. Each access locks on the
     * list itself because the UI thread appends while the task's worker thread reads and removes
     * the head.
     */
    private ArrayList<Integer> syncQueue = new ArrayList<Integer>();
    private SyncLocalData sld;
    private final int syncMsg = 0;
    private final int delMsg = 1;
    private final int addMsg = 2;
    /**
     * Identifier of this fragment passed to MsgCenterActivity's setIdleMode and exitActionMode.
     */
    private final int detailFrag = 0;

    /**
     * Delete confirmation built when the delete item is chosen; kept in a field so onStop can
     * close it.
     */
    private AlertDialog DeleteDialog;

    private MsgCenterActivity activity;

    /**
     * Argument values for the activity's setLoadingDialog and setSyncDialog, which take two of
     * them per call.
     */
    private final int dismiss = 0;
    private final int show = 1;

    // onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
        // parentActivity, the hosting activity's parent cast to TabGroupActivity, is the context
        // for dialogs, toasts, inflating, resources, runOnUiThread and startActivity; activity,
        // the hosting MsgCenterActivity, owns the loading and sync dialogs. Both are taken once
        // here.
        parentActivity = (TabGroupActivity) getActivity().getParent();
        activity = (MsgCenterActivity) getActivity();

        // The "from" argument selects where the sender comes from: "Notify" parses the
        // notification intent, "TitleFrag" reads plain arguments. Any other value leaves sender
        // empty, so syncMsgFunc skips the server fetch. The arguments bundle must exist and carry
        // "from", or this line throws.
        if (getArguments().getString("from").contentEquals("Notify")) {
            // from notification
            // get intent bundle data
            getSenderFromNotify();
        } else if (getArguments().getString("from").contentEquals("TitleFrag")) {
            // from MsgCenterTitleFrag
            sender = getArguments().getString("sender");
            senders_name = getArguments().getString("senders_name");
            // The "unread" argument is a numeric string whose value updateUnread later subtracts
            // from the global unread count; a non-numeric value throws NumberFormatException out
            // of onCreate.
            sender_unread = Integer.parseInt(getArguments().getString("unread"));

            // already in detail, so set unread to 0, which means already read.
            for (int i = 0; i < MyGlobalVars.noifySenderListData.size(); i++) {
                // Marks this sender read in the in-memory sender list; setTitleUnread below
                // reloads that list from the store and marks the fresh copy again.
                if (MyGlobalVars.noifySenderListData.get(i).get("Sender_Cus_ID").equals(sender)) {
                    MyGlobalVars.noifySenderListData.get(i).put("unread", "0");
                    break;
                }
            }

            // set unread state of this sender.
            setTitleUnread(senders_name);
        }

        LogTool.Message(Log.DEBUG, "mcdetail", "sender=" + sender + ", senders_name=" + senders_name);

        LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
    }

    /**
     * Updates the activity's title unread icon for senderName, reloads the sender list from
     * MyGlobalVars.mMain, sets this sender's "unread" to "0" and writes the list back. The row is
     * matched by the sender field; the argument only reaches setTitleUnreadIcon.
     */
    private void setTitleUnread(String senderName) {
        LogTool.FunctionInAndOut(className, "setTitleUnread", InAndOut.In);
        // set unread of a sender
        ((MsgCenterActivity) getActivity()).setTitleUnreadIcon(senderName);

        // Replaces the global list object, so any reference to it taken before this call still
        // points to the old copy.
        MyGlobalVars.noifySenderListData = MyGlobalVars.mMain.getMCSenderList();

        for (int i = 0; i < MyGlobalVars.noifySenderListData.size(); i++) {
            if (MyGlobalVars.noifySenderListData.get(i).get("Sender_Cus_ID").contentEquals(sender)) {
                MyGlobalVars.noifySenderListData.get(i).put("unread", "0");
                break;
            }
        }

        // The store write runs on a new thread and the method returns without waiting; the thread
        // reads MyGlobalVars.noifySenderListData at the moment it runs.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                MyGlobalVars.mMain.saveMCSenderList(MyGlobalVars.noifySenderListData);
            }
        });

        th.start();

        LogTool.FunctionInAndOut(className, "setTitleUnread", InAndOut.Out);
    }

    /**
     * Reads the "message" extra of the hosting activity's intent as a JSON object with string
     * fields "Sender", "senders_name" and "unread". For example
     * {"Sender":"42","senders_name":"News","unread":"3"} gives sender "42" and total_unread 3, the
     * count across all senders that updateUnread starts from. Any failure shows a connection toast
     * and keeps whatever fields were assigned before it.
     */
    private void getSenderFromNotify() {
        LogTool.FunctionInAndOut(className, "getSenderFromNotify", InAndOut.In);

        try {

            // A missing extras bundle or "message" key ends in the catch below, as does text that
            // is not a JSON object.
            String message = getActivity().getIntent().getExtras().getString("message");
            LogTool.Message(Log.DEBUG, "mcdetail", "message = " + message);
            JSONObject jObject = new JSONObject(message);
            sender = jObject.getString("Sender");
            senders_name = jObject.getString("senders_name");
            total_unread = Integer.parseInt(jObject.getString("unread"));

        } catch (Exception e) {
            if (isAdded()) {
                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection),
                        Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
            LogTool.FunctionException(className, "getSenderFromNotify", e);
        }

        LogTool.FunctionInAndOut(className, "getSenderFromNotify", InAndOut.Out);
    }

    // onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.FunctionInAndOut(className, "onCreateView", InAndOut.In);
        // The order matters: findView must fill the view fields before setAdapter and setListener
        // use them, and getMsgList comes last because initData touches the adapter and the views.
        View v = inflater.inflate(R.layout.message_center_detail, container, false);

        findView(v);

        setAdapter();

        setListener();

        getMsgList();

        LogTool.FunctionReturn(className, "onCreateView");
        return v;
    }

    // onResume
    @Override
    public void onResume() {
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
        super.onResume();
        // While one sender's messages are shown, the navigation drawer is locked closed with its
        // toggle indicator off, and the action bar shows the sender's name with no subtitle.
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MyGlobalVars.mMain.actionBar.setTitle(senders_name);
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
    }

    // onStop
    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
        // Closes the delete confirmation so it does not stay on screen after the fragment stops; a
        // delete already confirmed sits in syncQueue and is not affected.
        if (DeleteDialog != null && DeleteDialog.isShowing()) {
            DeleteDialog.dismiss();
        }

        LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
        super.onStop();
    }

    // findView
    private void findView(View v) {
        LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
        lv = (ListView) v.findViewById(R.id.msg_detail_lv);
        no_notify_text = (TextView) v.findViewById(R.id.msg_detail_text);
        new_notify_layout = (RelativeLayout) v.findViewById(R.id.msg_detail_info);

        LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
    }

    // setAdapter
    private void setAdapter() {
        LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.In);
        // The adapter receives the fragment's own listViewData object, so refilling that list in
        // place and calling notifyDataSetChanged is how every refresh reaches the screen.
        adapter = new notifyMsgDetailAdapter(parentActivity, listViewData);
        lv.setAdapter(adapter);
        LogTool.FunctionInAndOut(className, "setAdapter", InAndOut.Out);
    }

    // setListener
    private void setListener() {
        // In normal mode a long press is the only way into selection; item clicks have no listener
        // until startActionMode or startIdleMode installs one.
        LogTool.FunctionInAndOut(className, "setListener", InAndOut.In);
        // row long click listener
        lv.setOnItemLongClickListener(itemNormalLongClickListener);
        // scroll down or up listener
        lv.setOnScrollListener(scrollListener);
        // floating info layout click listener
        new_notify_layout.setOnClickListener(clickListener);
        LogTool.FunctionInAndOut(className, "setListener", InAndOut.In);
    }

    // getMsgList
    private void getMsgList() {
        LogTool.FunctionInAndOut(className, "getList", InAndOut.In);

        // load the stored message list of this sender
        oldDetailData = MyGlobalVars.mMain.getMCMessageList(sender);

        // An empty or missing stored list shows the loading dialog, which stays until a sync step
        // closes it; a stored list is shown at once. A sync job is queued in both cases, so the
        // server copy replaces the cached rows when it differs.
        if (oldDetailData == null || oldDetailData.isEmpty()) {
            if (isAdded()) {
                activity.setLoadingDialog(dismiss, show);
            }
        } else {
            // update listview
            initData(oldDetailData);
        }

        // queue a sync with the server
        addToSyncQueue(syncMsg);

        LogTool.FunctionInAndOut(className, "getList", InAndOut.Out);
    }

    public String getSender() {
        LogTool.FunctionInAndOut(className, "getSender", InAndOut.In);
        LogTool.FunctionReturn(className, "getSender");
        return sender;
    }

    // addNewMCDetailItem
    public void addNewMCDetailItem(String message_id) {
        // Queues the fetch of one newly arrived message. Ids and addMsg jobs pair up by order,
        // since each addMsgFunc run takes the head of addList.
        LogTool.FunctionInAndOut(className, "addNewMCDetailItem", InAndOut.In);
        addList.add(message_id);
        addToSyncQueue(addMsg);
        LogTool.FunctionInAndOut(className, "addNewMCDetailItem", InAndOut.Out);
    }

    // delMCDetailItem
    public void delMCDetailItem(ArrayList<String> delList) {
        // Called on the worker thread by delMsgFunc with the ids just deleted on the server. It
        // rebuilds MyGlobalVars.noifyMsgListData from listViewData without those ids, shows it,
        // then saves it or, when nothing is left, deletes the stored list and asks the activity to
        // remove the sender's title entry. With 5 rows and 2 ids the other 3 are saved; with 5
        // rows and 5 ids the list stays empty.
        LogTool.FunctionInAndOut(className, "delMCDetailItem", InAndOut.In);
        MyGlobalVars.noifyMsgListData.clear();
        // When the ids cover every shown row, delItemFromDetailList is not called and the cleared
        // list stands as the empty result.
        if (delList.size() < listViewData.size())
            MyGlobalVars.noifyMsgListData.addAll(MyGlobalVars.notifyUtils.delItemFromDetailList(delList, listViewData));

        // send data into listview adapter
        initData(MyGlobalVars.noifyMsgListData);

        if (MyGlobalVars.noifyMsgListData.size() > 0) {
            saveMCMessageList();
        } else {
            // delete sqlite
            delMCMessageList();

            // delete from noifySenderListData and set Notification
            ((MsgCenterActivity) getActivity()).delTitleItem(sender);
        }
        LogTool.FunctionInAndOut(className, "delMCDetailItem", InAndOut.Out);
    }

    /**
     * Writes MyGlobalVars.noifyMsgListData to the local store on a new thread. The thread reads
     * the global list when it runs, not a copy taken here, so the list as it stands at that moment
     * is what gets saved.
     */
    private void saveMCMessageList() {
        LogTool.FunctionInAndOut(className, "saveMCMessageList", InAndOut.In);
        // save in a background thread
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                MyGlobalVars.mMain.saveMCMessageList(MyGlobalVars.noifyMsgListData);
            }
        });
        th.start();

        LogTool.FunctionInAndOut(className, "saveMCMessageList", InAndOut.Out);
    }

    // delete sqlite
    private void delMCMessageList() {
        // Removes this sender's stored list on a new thread; the method returns without waiting.
        LogTool.FunctionInAndOut(className, "delMCMessageList", InAndOut.In);
        // delete in a background thread
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                MyGlobalVars.mMain.delMCMessageList(sender);
            }
        });
        th.start();
        LogTool.FunctionInAndOut(className, "delMCMessageList", InAndOut.Out);
    }

    /**
     * Recomputes the global unread count, saves it and sets the launcher badge. Coming from a
     * notification it counts the shown rows with "already_read" "0" and subtracts that from
     * total_unread: 10 in total with 3 unread rows here gives 7. Coming from the title list it
     * subtracts the sender's count from the current global value: 10 minus 3 gives 7. For any
     * other "from" value the count is saved and shown unchanged.
     */
    private void updateUnread() {
        // set badge
        LogTool.FunctionInAndOut(className, "updateUnread", InAndOut.In);

        if (getArguments().getString("from").contentEquals("Notify")) {
            // coming from notification (no MsgCenterTitleFrag)

            // count the unread messages of this sender
            sender_unread = 0;
            for (int i = 0; i < listViewData.size(); i++) {
                // Every row must carry "already_read", or contentEquals is called on null and
                // throws.
                if (listViewData.get(i).get("already_read").contentEquals("0")) {
                    sender_unread++;
                }
            }

            LogTool.Message(Log.DEBUG, "mcdetail", "sender_unread=" + sender_unread);
            LogTool.Message(Log.DEBUG, "mcdetail", "total_unread=" + total_unread);

            MyGlobalVars.notify_unread = total_unread - sender_unread;

            setTitleUnread(senders_name);
        } else if (getArguments().getString("from").contentEquals("TitleFrag")) {
            // previous fragment is MsgCenterTitleFrag
            LogTool.Message(Log.DEBUG, "mcdetail", "from TitleFrag");
            LogTool.Message(Log.DEBUG, "mcdetail", "sender_unread=" + sender_unread);
            LogTool.Message(Log.DEBUG, "mcdetail", "MyGlobalVars.notify_unread=" + MyGlobalVars.notify_unread);

            MyGlobalVars.notify_unread = MyGlobalVars.notify_unread - sender_unread;
        }

        // save unread count locally
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // The save runs on a new thread, and the badge update is posted back to the UI
                // thread through parentActivity only after the save returns.
                MyGlobalVars.mMain.saveNotifyUnread(MyGlobalVars.notify_unread);

                // set badge in ui thread
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotifyClass.setBadge(parentActivity, MyGlobalVars.notify_unread);
                    }
                });
            }
        });
        th.start();
        LogTool.FunctionInAndOut(className, "updateUnread", InAndOut.Out);
    }

    /**
     * Tapping the floating new-message hint scrolls smoothly to the last row and hides the hint.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogTool.FunctionInAndOut(className, "clickListener", InAndOut.In);
            lv.smoothScrollToPosition(listViewData.size() - 1);
            new_notify_layout.setVisibility(View.GONE);
            LogTool.FunctionInAndOut(className, "clickListener", InAndOut.Out);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // nothing listen to scroll state
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        // listen to change of message.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // check if in the last row.
            LogTool.FunctionInAndOut(className, "scrollListener onScroll", InAndOut.In);
            // Records the last visible position on every scroll callback and hides the hint once
            // the last row shows: with 8 rows, a last visible position of 7 hides it.
            lastVisibleRow = lv.getLastVisiblePosition();
            LogTool.Message(Log.DEBUG, "mcdetail", "lastVisibleRow = " + lastVisibleRow);
            if (lastVisibleRow == (listViewData.size() - 1)) {
                new_notify_layout.setVisibility(View.GONE);
            }
            LogTool.FunctionInAndOut(className, "scrollListener onScroll", InAndOut.Out);
        }
    };

    /**
     * Replaces the shown rows with detailList, clears every selection and jumps to the last row;
     * an empty list hides the list view and shows the no-message text instead. The copy is
     * shallow: the maps are shared with detailList, so the "isCheck" entries written on the UI
     * thread also appear in the source maps. Nothing happens while the fragment is not attached.
     */
    public void initData(ArrayList<HashMap<String, String>> detailList) {
        LogTool.FunctionInAndOut(className, "initData", InAndOut.In);
        // copy the new data; listViewData is refilled on the UI thread
        final ArrayList<HashMap<String, String>> newData = new ArrayList<HashMap<String, String>>(detailList);

        // The loading dialog is closed from the calling thread right after the refill is posted,
        // without waiting for the refill to run when the caller is a worker thread.
        if (isAdded()) {
            // notify
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listViewData.clear();
                    listViewData.addAll(newData);
                    if (listViewData.size() > 0) {
                        for (int i = 0; i < listViewData.size(); i++)
                            listViewData.get(i).put("isCheck", "0");

                        lv.setVisibility(View.VISIBLE);
                        no_notify_text.setVisibility(View.GONE);
                        // set data to adapter
                        adapter.notifyDataSetChanged();

                        // Jumps to the last row without animation so the newest message is
                        // visible.
                        lv.setSelection(listViewData.size() - 1);
                    } else {
                        adapter.notifyDataSetChanged();
                        lv.setVisibility(View.GONE);
                        no_notify_text.setVisibility(View.VISIBLE);
                    }
                }
            });

            activity.setLoadingDialog(dismiss, dismiss);
        }
        LogTool.FunctionInAndOut(className, "initData", InAndOut.Out);
    }

    /**
     * Same refill as initData, but instead of jumping it decides how to reveal the newest row. If
     * the row before the new last one was the last visible, the user was at the bottom and the
     * list scrolls smoothly to the end; otherwise the hint layout appears. With 6 rows now and
     * lastVisibleRow 4, 4 equals 6 minus 2 and the list scrolls to row 5; with lastVisibleRow 2
     * the hint shows.
     */
    private void updateData(ArrayList<HashMap<String, String>> detailList) {
        LogTool.FunctionInAndOut(className, "updateData", InAndOut.In);
        // copy the new data; listViewData is refilled on the UI thread
        final ArrayList<HashMap<String, String>> newData = new ArrayList<HashMap<String, String>>(detailList);

        if (isAdded()) {
            // notify
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listViewData.clear();
                    listViewData.addAll(newData);
                    if (listViewData.size() > 0) {
                        for (int i = 0; i < listViewData.size(); i++)
                            listViewData.get(i).put("isCheck", "0");

                        lv.setVisibility(View.VISIBLE);
                        no_notify_text.setVisibility(View.GONE);
                        // set data to adapter
                        adapter.notifyDataSetChanged();

                        // show hint to user take a slide
                        if (lastVisibleRow != listViewData.size() - 2) {
                            new_notify_layout.setVisibility(View.VISIBLE);
                        } else {
                            lv.smoothScrollToPosition(listViewData.size() - 1);
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                        lv.setVisibility(View.GONE);
                        no_notify_text.setVisibility(View.VISIBLE);
                    }
                }
            });

            activity.setLoadingDialog(dismiss, dismiss);
        }
        LogTool.FunctionInAndOut(className, "updateData", InAndOut.Out);
    }

    private void addToSyncQueue(int syncType) {
        LogTool.FunctionInAndOut(className, "updateQueue", InAndOut.In);
        // update queue and check if refresh listview is necessary
        synchronized (syncQueue) {
            // Appends under the lock, since the running task may be reading or removing the head
            // at the same moment.
            syncQueue.add(syncType);
        }

        // check if we need to start async task
        if (!isSyncing) {

            // onPreExecute runs inside the execute call, so isSyncing is true once this returns
            // and a second call from the same thread only appends. From API 11 on,
            // executeOnExecutor runs the task on the thread pool instead of behind other
            // AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// honeycomb
                sld = new SyncLocalData();
                sld.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                sld = new SyncLocalData();
                sld.execute();
            }
        }
        LogTool.FunctionInAndOut(className, "updateQueue", InAndOut.Out);
    }

    // to judge if there is delMSG item in syncQueue
    private Boolean hasDelInQuene() {
        // Scans the whole queue under its lock, so it also sees delete jobs queued behind the one
        // now running.
        LogTool.FunctionInAndOut(className, "hasDelInQuene", InAndOut.In);
        synchronized (syncQueue) {
            for (int i = 0; i < syncQueue.size(); i++) {
                if (syncQueue.get(i) == delMsg) {
                    LogTool.FunctionReturn(className, "hasDelInQuene", 0);
                    return true;
                }
            }
        }
        LogTool.FunctionReturn(className, "hasDelInQuene", 1);
        return false;
    }

    /**
     * Runs on the worker thread. It fetches the sender's list from the server, then compares
     * MyGlobalVars.noifyMsgListData with oldDetailData by "id" and picks an outcome: changed with
     * no delete pending shows the sync dialog and runs syncMessage a second later; changed or
     * unchanged with a delete pending swaps the rows in through syncMessageInBackground under the
     * loading dialog; unchanged with no delete closes the loading dialog and updates the unread
     * count.
     */
    private void syncMsgFunc() {
        LogTool.FunctionInAndOut(className, "syncMsgFunc", InAndOut.In);
        try {
            // With an empty sender no fetch is made, and the comparison uses whatever
            // noifyMsgListData already holds.
            if (!sender.isEmpty()) {
                // fetch the message list of this sender
                NotifyClass.getMessageListBySender(sender, "-1", null);
            }

            // detect list is changed
            if (MyGlobalVars.notifyUtils.isMsgListChanged(oldDetailData, MyGlobalVars.noifyMsgListData, "id")) {
                // While the fragment is detached, a changed list is neither shown nor saved by
                // this job.
                if (isAdded()) {
                    // has new data; refresh only if no delete is waiting in the queue
                    if (!hasDelInQuene()) {
                        // No delete function in the queue
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.setSyncDialog(dismiss, show);
                                // delay 1 second for syncDialog
                                Handler handler = new Handler();
                                // The Handler is created on the UI thread, so syncMessage runs
                                // there after 1000 ms. The worker does not wait for it: this job
                                // returns and the next queued job may start before syncMessage
                                // runs.
                                handler.postDelayed(syncMessage, 1000);
                            }
                        });
                    } else {
                        // has delete function in the queue
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.setLoadingDialog(dismiss, show);
                            }
                        });
                        // With a delete waiting in the queue, the list data is swapped without
                        // the sync dialog. The queued delete then refreshes the view
                        // through delMCDetailItem.
                        parentActivity.runOnUiThread(syncMessageInBackground);
                    }
                }
            } else {
                if (!hasDelInQuene()) {
                    // No delete function in the queue
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.setLoadingDialog(dismiss, dismiss);
                            // The cached rows are shown, so their unread leave the count and badge.
                            updateUnread();
                        }
                    });
                } else if (isAdded()) {
                    // has delete function in the queue
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.setLoadingDialog(dismiss, show);
                        }
                    });
                    // The swap is posted after the runnable that opens the loading dialog, and
                    // posts from one thread run in order, so the dialog is up before the rows
                    // change.
                    parentActivity.runOnUiThread(syncMessageInBackground);
                }
            }

        } catch (Exception e) {

            // Any failure, including one from the fetch, resets the badge to the current global
            // count, closes the loading dialog and posts a connection toast. The job still counts
            // as done: doInBackground removes it from the queue.
            NotifyClass.setBadge(parentActivity, MyGlobalVars.notify_unread);
            activity.setLoadingDialog(dismiss, dismiss);

            // show toast
            if (isAdded()) {
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(parentActivity,
                                parentActivity.getResources().getString(R.string.check_connection),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            e.printStackTrace();
            LogTool.FunctionException(className, "syncMsgFunc", e);
        }
        LogTool.FunctionInAndOut(className, "syncMsgFunc", InAndOut.Out);
    }

    /**
     * Runs on the UI thread one second after the sync dialog opens. It shows the fetched list,
     * updates the unread count and badge, closes the sync dialog and then saves the list, or
     * deletes the stored copy when the server returned no messages.
     */
    private Runnable syncMessage = new Runnable() {
        @Override
        public void run() {
            LogTool.FunctionInAndOut(className, "syncMessage", InAndOut.In);
            // set new data
            // send data into listview adapter
            initData(MyGlobalVars.noifyMsgListData);

            // update unread count and badge
            updateUnread();

            activity.setSyncDialog(dismiss, dismiss);
            syncFlag = false;

            if (!MyGlobalVars.noifyMsgListData.isEmpty())
                saveMCMessageList();
            else {
                // no messages left on the server, so delete the local list
                delMCMessageList();
            }

            LogTool.FunctionInAndOut(className, "syncMessage", InAndOut.Out);
        }
    };

    /**
     * Runs on the UI thread when a delete is waiting. It refills the rows in place without
     * scrolling or closing any dialog; unlike initData it keeps an "isCheck" value a map already
     * has and only adds "0" where the key is missing. The stored copy is then saved or deleted as
     * in syncMessage.
     */
    private Runnable syncMessageInBackground = new Runnable() {

        @Override
        public void run() {
            LogTool.FunctionInAndOut(className, "syncMessageInBackground", InAndOut.In);
            // change listview data and notify the adapter
            listViewData.clear();
            listViewData.addAll(MyGlobalVars.noifyMsgListData);
            for (int i = 0; i < listViewData.size(); i++)
                if (!listViewData.get(i).containsKey("isCheck"))
                    listViewData.get(i).put("isCheck", "0");
            adapter.notifyDataSetChanged();

            updateUnread();

            syncFlag = false;
            if (!MyGlobalVars.noifyMsgListData.isEmpty())
                saveMCMessageList();
            else
                delMCMessageList();
            LogTool.FunctionInAndOut(className, "syncMessageInBackground", InAndOut.Out);

        }
    };

    /**
     * Drains syncQueue on a worker thread, one job at a time in arrival order. The head stays in
     * the queue while its job runs and is removed only afterwards, so the queue is non-empty for
     * as long as work remains.
     */
    private class SyncLocalData extends AsyncTask<Void, Void, Boolean> {

        private final String className = SyncLocalData.class.getSimpleName();

        @Override
        protected void onPreExecute() {
            LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.In);
            // mark as syncing
            isSyncing = true;

            super.onPreExecute();

            LogTool.FunctionInAndOut(className, "onPreExecute", InAndOut.Out);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LogTool.FunctionInAndOut(className, "doInBackground", InAndOut.In);
            try {
                // pickup the first item and start the sync function
                Boolean hasValue = true;
                // The task is only started after addToSyncQueue has appended, so the queue holds
                // at least one entry on the first pass.
                while (hasValue) {
                    int curSyncType;
                    synchronized (syncQueue) {
                        curSyncType = syncQueue.get(0);
                    }

                    // A code that matches no case runs nothing and is simply removed below.
                    switch (curSyncType) {
                        case syncMsg: {
                            syncMsgFunc();
                            break;
                        }
                        case delMsg: {
                            delMsgFunc();
                            break;
                        }
                        case addMsg: {
                            addMsgFunc();
                            break;
                        }
                    }

                    // current sync task is end so remove it from syncQueue
                    synchronized (syncQueue) {
                        // An exception escaping a job skips this removal, ends the loop and
                        // returns false, so that entry stays at the head and the next task started
                        // by addToSyncQueue runs it again.
                        syncQueue.remove(0);

                        // stop when the queue is empty
                        if (syncQueue.isEmpty())
                            hasValue = false;
                    }
                }
                LogTool.FunctionReturn(className, "doInBackground", 0);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                LogTool.FunctionException(className, "doInBackground", e);
                LogTool.FunctionReturn(className, "doInBackground", 1);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.In);
            // Runs on the UI thread. After a failed run no new task starts here, and the rest of
            // the queue waits for the next addToSyncQueue call.
            isSyncing = false;
            // entries queued after the loop found the queue empty start a new task
            if (result && !syncQueue.isEmpty()) {
                sld = new SyncLocalData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    sld.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    sld.execute();
            }

            super.onPostExecute(result);
            LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.Out);
        }
    }

    /**
     * Runs on the worker thread for a confirmed delete. The server call is chosen by how many ids
     * were picked: with 5 rows shown, 1 id uses deleteSingleMessage, 5 ids use deleteAllMessage
     * for the sender, and 3 ids use deleteSomeMessage. The single-id test comes first, so a
     * one-row list with its row picked takes the single path. The local list is then updated
     * through delMCDetailItem, whose initData closes the loading dialog.
     */
    private void delMsgFunc() {
        LogTool.FunctionInAndOut(className, "delMsgFunc", InAndOut.In);

        // dialog start loading
        try {
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setLoadingDialog(dismiss, show);
                }
            });
            if (deleteList.size() == 1) {// single item delete
                NotifyClass.deleteSingleMessage(deleteList.get(0));
                delMCDetailItem(deleteList);
            } else if (deleteList.size() == listViewData.size()) {// delete all
                NotifyClass.deleteAllMessage(sender);
                delMCDetailItem(deleteList);
            } else {// delete some item
                NotifyClass.deleteSomeMessage(deleteList);
                delMCDetailItem(deleteList);
            }

            // isActionMode finishes the action mode; its onDestroyActionMode then returns the list
            // to normal mode and clears every "isCheck".
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pickNumber = 0;
                    isActionMode();
                }
            });

            delFlag = false;

        } catch (Exception e) {
            // On failure the selection is cleared and the counter reset to 0, but action mode
            // stays open, so the user can pick rows again.
            activity.setLoadingDialog(dismiss, dismiss);

            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pickNumber = 0;

                    select_btn.setText(Integer.toString(pickNumber) + " "
                            + parentActivity.getResources().getString(R.string.qr_menu_select));
                    for (int i = 0; i < listViewData.size(); i++)
                        listViewData.get(i).put("isCheck", "0");
                    adapter.notifyDataSetChanged();
                    Toast.makeText(parentActivity,
                            parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT)
                            .show();
                }
            });

            delFlag = false;
            e.printStackTrace();
            LogTool.FunctionException(className, "delMsgFunc", e);
        }
        LogTool.FunctionInAndOut(className, "delMsgFunc", InAndOut.Out);
    }

    /**
     * Runs on the worker thread for a queued new message. It fetches the message whose id heads
     * addList, rebuilds the list as the stored rows plus MyGlobalVars.noifyMsgData appended last,
     * shows it through updateData, marks the sender read and lowers the global unread count by
     * one. The id leaves addList only after all of this succeeds; on failure it stays at the head
     * and the next addMsg job fetches it first.
     */
    private void addMsgFunc() {
        LogTool.FunctionInAndOut(className, "addMsgFunc", InAndOut.In);

        try {
            NotifyClass.getSingleMessage(addList.get(0));

            // The list is rebuilt from the store rather than from the rows on screen, and
            // oldDetailData is refreshed so the next sync compares against it.
            oldDetailData = MyGlobalVars.mMain.getMCMessageList(sender);

            MyGlobalVars.noifyMsgListData.clear();
            MyGlobalVars.noifyMsgListData.addAll(oldDetailData);

            MyGlobalVars.noifyMsgListData.add(MyGlobalVars.noifyMsgData);

            // set new data
            // send data into listview adapter
            updateData(MyGlobalVars.noifyMsgListData);

            // reset sender_unread
            setTitleUnread(sender);

            // The new message is shown straight away and counted as read; the badge is not updated
            // here.
            MyGlobalVars.notify_unread--;

            // saved on this worker thread so the next queued step reads it back
            MyGlobalVars.mMain.saveMCMessageList(MyGlobalVars.noifyMsgListData);

            addList.remove(0);

        } catch (Exception e) {
            e.printStackTrace();
            LogTool.FunctionException(className, "addMsgFunc", e);
        }

        LogTool.FunctionInAndOut(className, "addMsgFunc", InAndOut.Out);
    }

    private AdapterView.OnItemLongClickListener itemNormalLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            LogTool.FunctionInAndOut(className, "itemNormalLongClickListener", InAndOut.In);
            // The long-pressed row is marked checked by startActionMode(position), so the count
            // starts at 1. The activity is then told to enter its idle mode, and returning true
            // consumes the long press.
            pickNumber = 1;
            longClickToActionMode = true;
            setActionMenu(position);
            ((MsgCenterActivity) getActivity()).setIdleMode(detailFrag);
            LogTool.FunctionReturn(className, "itemNormalLongClickListener");
            return true;
        }

    };

    /**
     * In idle mode a tap on any row tells the activity to leave action mode and returns this list
     * to normal mode.
     */
    private AdapterView.OnItemClickListener itemIdleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogTool.FunctionInAndOut(className, "itemIdleClickListener", InAndOut.In);
            ((MsgCenterActivity) getActivity()).exitActionMode(detailFrag);
            startNormalMode();
            LogTool.FunctionInAndOut(className, "itemIdleClickListener", InAndOut.Out);
        }
    };

    private AdapterView.OnItemClickListener itemActionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogTool.FunctionInAndOut(className, "itemActionClickListener", InAndOut.In);
            // set each position.
            if (longClickToActionMode) {
                longClickToActionMode = false;
            } else {
                // Toggles the tapped row between "0" and "1" and moves pickNumber by one, then
                // shows the count on the select button: with 2 picked, checking another row shows
                // 3 followed by the select label.
                if (listViewData.get(position).get("isCheck").equals("0")) {
                    listViewData.get(position).put("isCheck", "1");
                    pickNumber++;
                    select_btn.setText(Integer.toString(pickNumber) + " "
                            + parentActivity.getResources().getString(R.string.qr_menu_select));
                } else {
                    listViewData.get(position).put("isCheck", "0");
                    pickNumber--;
                    select_btn.setText(Integer.toString(pickNumber) + " "
                            + parentActivity.getResources().getString(R.string.qr_menu_select));
                }

                for (int i = 0; i < listViewData.size(); i++) {
                    LogTool.Message(Log.DEBUG, "mcdetail", "isCheck=" + listViewData.get(i).get("isCheck"));
                }

                // set menu visibility
                setMenuVisibility();

                adapter.notifyDataSetChanged();
            }
            LogTool.FunctionInAndOut(className, "itemActionClickListener", InAndOut.Out);
        }
    };

    /**
     * Draws one row per entry of the fragment's list. Each row's "type" decides which parts are
     * shown, and clickMode decides whether checkboxes show and whether links, buttons and images
     * react.
     */
    public class notifyMsgDetailAdapter extends BaseAdapter {
        private final String className = notifyMsgDetailAdapter.class.getSimpleName();

        /**
         * The image loader of the hosting MsgCenterActivity, used to load row images by URL
         * together with a progress bar.
         */
        public ImageLoader ImageLoader;

        private Context mContext;
        private ArrayList<HashMap<String, String>> listViewData;

        private Bitmap bitmap = null;
        /**
         * Read by getView for every row, so a change through setClickMode only shows after
         * notifyDataSetChanged.
         */
        private int clickMode = NormalMode; // Normal

        public notifyMsgDetailAdapter(Context mContext, ArrayList<HashMap<String, String>> listViewData) {
            LogTool.FunctionInAndOut(className, "notifyMsgDetailAdapter", InAndOut.In);
            this.mContext = mContext;
            // The field hides the fragment's listViewData, but setAdapter passes that same list,
            // so both names refer to one object.
            this.listViewData = listViewData;
            this.ImageLoader = ((MsgCenterActivity) MsgCenterDetailFrag.this.getActivity()).imageaLoader;
            LogTool.FunctionInAndOut(className, "notifyMsgDetailAdapter", InAndOut.Out);
        }

        public void setClickMode(int mode) {
            LogTool.FunctionInAndOut(className, "setClickMode", InAndOut.In);
            clickMode = mode;
            LogTool.FunctionInAndOut(className, "setClickMode", InAndOut.Out);
        }

        @Override
        public int getCount() { // 多少筆資料
            LogTool.FunctionInAndOut(className, "getCount", InAndOut.In);
            LogTool.FunctionReturn(className, "getCount");
            return listViewData.size();
        }

        @Override
        public Object getItem(int position) {
            LogTool.FunctionInAndOut(className, "getItem", InAndOut.In);
            LogTool.FunctionReturn(className, "getItem");
            return position;
        }

        @Override
        public long getItemId(int position) {
            LogTool.FunctionInAndOut(className, "getItemId", InAndOut.In);
            LogTool.FunctionReturn(className, "getItemId");
            return position;
        }

        /**
         * Reuses row views through ViewHolder. Each call first hides every optional part and
         * empties the grid, because a recycled view may come from a row of another type, then
         * shows what the row's type needs, sizes the image box, attaches click listeners and sets
         * clickability for the current mode.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LogTool.FunctionInAndOut(className, "getView", InAndOut.In);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(mContext).inflate(R.layout.message_center_detail_item, null);
                holder.date_text = (TextView) convertView.findViewById(R.id.mc_date);

                holder.content_img = (ImageView) convertView.findViewById(R.id.mc_img);
                holder.content_pb = (ProgressBar) convertView.findViewById(R.id.mc_detail_image_pb);
                holder.content_text = (TextView) convertView.findViewById(R.id.mc_text);

                holder.divider2 = convertView.findViewById(R.id.mc_divider2);

                holder.btn_layout = (RelativeLayout) convertView.findViewById(R.id.mc_btn_content);

                holder.more_layout = (RelativeLayout) convertView.findViewById(R.id.mc_more_content);
                holder.more_btn = (ImageButton) convertView.findViewById(R.id.mc_more_imgbtn);

                holder.share_layout = (RelativeLayout) convertView.findViewById(R.id.mc_share_content);
                holder.share_btn = (ImageButton) convertView.findViewById(R.id.mc_share_imgbtn);

                holder.assemble_layout = (TableLayout) convertView.findViewById(R.id.mc_assemble);
                holder.img_mask_l = (RelativeLayout) convertView.findViewById(R.id.mc_assemble_l);
                holder.img_mask_r = (RelativeLayout) convertView.findViewById(R.id.mc_assemble_r);

                holder.mc_detail_image = (RelativeLayout) convertView.findViewById(R.id.mc_detail_image);

                holder.padding_view = convertView.findViewById(R.id.padding_view);

                holder.delete_cb = (CheckBox) convertView.findViewById(R.id.mc_detail_checkbox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // reset notify_image and more_btn and empty assemble layout.
            holder.content_img.setVisibility(View.GONE);
            holder.content_pb.setVisibility(View.GONE);
            holder.content_text.setVisibility(View.GONE);
            holder.divider2.setVisibility(View.GONE);
            holder.share_layout.setVisibility(View.GONE);
            holder.more_layout.setVisibility(View.GONE);
            holder.assemble_layout.setVisibility(View.GONE);
            // The grid buttons of the previous row are dropped here before setAssembleImg adds
            // this row's.
            holder.assemble_layout.removeAllViews();

            holder.img_mask_l.setVisibility(View.GONE);
            holder.img_mask_r.setVisibility(View.GONE);

            holder.has_content_text = false;
            holder.has_more_btn = false;
            holder.has_share_btn = false;

            LogTool.Message(Log.DEBUG, "mcdetail", "clickMode=" + clickMode);

            // Outside action mode the checkbox is hidden and unchecked.
            if (clickMode == NormalMode || clickMode == IdleMode) {
                holder.delete_cb.setChecked(false);
                holder.delete_cb.setVisibility(View.GONE);
            } else {
                holder.delete_cb.setVisibility(View.VISIBLE);
                // The checkbox is display only; taps go to the list's item click listener, which
                // flips "isCheck", and the checkbox follows after the redraw.
                holder.delete_cb.setClickable(false);
                if (listViewData.get(position).get("isCheck").equals("0"))
                    holder.delete_cb.setChecked(false);
                else
                    holder.delete_cb.setChecked(true);
            }

            // get TypeName
            int type;

            // The date passes through the API's time zone conversion and only its first 16
            // characters are shown; a shorter result throws from substring.
            String date = listViewData.get(position).get("date");
            holder.date_text.setText(MyGlobalVars.Api.setTimeZone(date).substring(0, 16));

            // set share layout visibility
            if (Integer.parseInt(listViewData.get(position).get("share")) == 1) {
                // Reached only when "share" parses to 1; any other number hides the button, and a
                // non-numeric value throws from parseInt.
                holder.share_layout.setVisibility(View.VISIBLE);
                holder.has_share_btn = true;
            } else {
                holder.share_layout.setVisibility(View.GONE);
                holder.has_share_btn = false;
            }

            // Type codes handled: 1 text only; 2 image, text and link button; 3 image only; 4
            // image and text; 6 image with a link grid. Any other code counts as unsupported and
            // shows the raw row as text.
            type = Integer.parseInt(listViewData.get(position).get("type"));
            switch (type) {
                case 1:
                    holder.isSupportType = true;
                    holder.content_img.setVisibility(View.GONE);
                    holder.content_pb.setVisibility(View.GONE);
                    holder.content_text.setVisibility(View.VISIBLE);
                    holder.has_content_text = true;

                    holder.divider2.setVisibility(View.GONE);
                    holder.more_layout.setVisibility(View.GONE);
                    holder.has_more_btn = false;

                    holder.assemble_layout.setVisibility(View.GONE);

                    holder.img_mask_l.setVisibility(View.GONE);
                    holder.img_mask_r.setVisibility(View.GONE);
                    break;

                case 2:
                    holder.isSupportType = true;
                    holder.content_img.setVisibility(View.VISIBLE);

                    holder.content_text.setVisibility(View.VISIBLE);
                    holder.has_content_text = true;

                    holder.divider2.setVisibility(View.VISIBLE);
                    holder.more_layout.setVisibility(View.VISIBLE);
                    holder.has_more_btn = true;

                    holder.assemble_layout.setVisibility(View.GONE);

                    holder.img_mask_l.setVisibility(View.VISIBLE);
                    holder.img_mask_r.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    holder.isSupportType = true;
                    holder.content_img.setVisibility(View.VISIBLE);

                    holder.content_text.setVisibility(View.GONE);
                    holder.has_content_text = false;

                    holder.divider2.setVisibility(View.GONE);
                    holder.more_layout.setVisibility(View.GONE);
                    holder.has_more_btn = false;

                    holder.assemble_layout.setVisibility(View.GONE);

                    holder.img_mask_l.setVisibility(View.VISIBLE);
                    holder.img_mask_r.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    holder.isSupportType = true;
                    holder.content_img.setVisibility(View.VISIBLE);

                    holder.content_text.setVisibility(View.VISIBLE);
                    holder.has_content_text = true;

                    holder.divider2.setVisibility(View.GONE);
                    holder.more_layout.setVisibility(View.GONE);
                    holder.has_more_btn = false;

                    holder.assemble_layout.setVisibility(View.GONE);

                    holder.img_mask_l.setVisibility(View.VISIBLE);
                    holder.img_mask_r.setVisibility(View.VISIBLE);
                    break;

                case 6:
                    holder.isSupportType = true;
                    holder.content_img.setVisibility(View.VISIBLE);

                    holder.content_text.setVisibility(View.GONE);
                    holder.has_content_text = false;

                    holder.divider2.setVisibility(View.GONE);
                    holder.more_layout.setVisibility(View.GONE);
                    holder.has_more_btn = false;

                    holder.assemble_layout.setVisibility(View.VISIBLE);

                    holder.img_mask_l.setVisibility(View.VISIBLE);
                    holder.img_mask_r.setVisibility(View.VISIBLE);
                    break;

                default:
                    holder.isSupportType = false;
                    holder.content_img.setVisibility(View.GONE);
                    holder.content_pb.setVisibility(View.GONE);
                    holder.content_text.setVisibility(View.VISIBLE);
                    holder.has_content_text = true;

                    holder.divider2.setVisibility(View.GONE);
                    holder.more_layout.setVisibility(View.GONE);
                    holder.has_more_btn = false;

                    holder.assemble_layout.setVisibility(View.GONE);

                    holder.img_mask_l.setVisibility(View.GONE);
                    holder.img_mask_r.setVisibility(View.GONE);
                    break;
            }

            if (holder.isSupportType) {
                // Every supported type but 1 loads the "Image" URL into the row with its progress
                // bar and gives the image box a fixed size in dp: 500 wide and 254, 500, 279 or
                // 500 high for types 2, 3, 4 and 6. Type 1 gets a zero-height box so no image
                // space shows.
                if (type != 1) {
                    ImageLoader.DisplayImage(listViewData.get(position).get("Image"), holder.content_img,
                            holder.content_pb);

                    RelativeLayout.LayoutParams layoutParams;
                    switch (type) {
                        // set image layout params by message type
                        case 2:
                            // At dpi 320, DPtoPX(500) is 1000 px and DPtoPX(254) is 508 px.
                            layoutParams = new RelativeLayout.LayoutParams(DPtoPX(500), DPtoPX(254));
                            break;
                        case 3:
                            layoutParams = new RelativeLayout.LayoutParams(DPtoPX(500), DPtoPX(500));
                            break;
                        case 4:
                            layoutParams = new RelativeLayout.LayoutParams(DPtoPX(500), DPtoPX(279));
                            break;
                        case 6:
                            layoutParams = new RelativeLayout.LayoutParams(DPtoPX(500), DPtoPX(500));
                            break;
                        default:
                            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            break;
                    }
                    holder.content_img.setLayoutParams(layoutParams);
                    holder.mc_detail_image.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams;
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                    holder.content_img.setLayoutParams(layoutParams);
                    holder.mc_detail_image.setLayoutParams(layoutParams);
                }

                if (holder.has_content_text) {
                    // The text is HTML. In normal mode links inside it open on tap; in the other
                    // modes the movement method is removed so a tap on the text reaches the row's
                    // item click.
                    holder.content_text.setText(Html.fromHtml(listViewData.get(position).get("text")));
                    if (clickMode == NormalMode)
                        holder.content_text.setMovementMethod(LinkMovementMethod.getInstance());
                    else {
                        holder.content_text.setMovementMethod(null);
                        holder.content_text.setClickable(false);
                    }
                }

                // Button strip: the link button is 96 dp wide and the share button 64 dp; when
                // both show, share is placed to the right of the link button. With neither, the
                // strip and its divider are hidden.
                if (holder.has_more_btn && holder.has_share_btn) {
                    holder.btn_layout.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams;
                    layoutParams = new RelativeLayout.LayoutParams(DPtoPX(96), ViewGroup.LayoutParams.MATCH_PARENT);
                    holder.more_layout.setLayoutParams(layoutParams);
                    layoutParams = new RelativeLayout.LayoutParams(DPtoPX(64), ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, holder.more_layout.getId());
                    holder.share_layout.setLayoutParams(layoutParams);
                } else if (holder.has_more_btn) {
                    holder.btn_layout.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams;
                    layoutParams = new RelativeLayout.LayoutParams(DPtoPX(96), ViewGroup.LayoutParams.MATCH_PARENT);
                    holder.more_layout.setLayoutParams(layoutParams);
                } else if (holder.has_share_btn) {
                    holder.btn_layout.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams;
                    layoutParams = new RelativeLayout.LayoutParams(DPtoPX(64), ViewGroup.LayoutParams.MATCH_PARENT);
                    holder.share_layout.setLayoutParams(layoutParams);
                } else {
                    holder.btn_layout.setVisibility(View.GONE);
                    holder.divider2.setVisibility(View.GONE);
                }

                if (holder.has_share_btn) {
                    // Shares the row's "ShortMessages" as subject and "sharelink" as text through
                    // a chooser, then reports the share with setAddCount(id, "1"); the report is
                    // sent even when no activity could be started.
                    holder.share_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogTool.Message(Log.DEBUG, "mcdetail", "sharBtn click");
                            try {

                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, listViewData.get(position).get(
                                        "ShortMessages"));
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listViewData.get(position).get("sharelink"));

                                parentActivity.startActivity(Intent.createChooser(shareIntent,
                                        getResources().getText(R.string.menu_share)));

                            } catch (ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                            }
                            setAddCount(listViewData.get(position).get("id"), "1");
                        }
                    });
                }

                if (holder.has_more_btn) {
                    // Opens the row's "link" URL with ACTION_VIEW; with no app to handle it the
                    // exception is only printed.
                    holder.more_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String url = listViewData.get(position).get("link");
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                parentActivity.startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                            }
                        }
                    });
                }

                // Tapping the image opens the row's "link" for types 2, 3 and 4; type 4 also
                // reports the tap with setAddCount(id, "0").
                if (type == 2 || type == 3) {
                    holder.content_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String url = listViewData.get(position).get("link");
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                parentActivity.startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                            }
                        }
                    });
                } else if (type == 4) {
                    holder.content_img.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                String url = listViewData.get(position).get("link");
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                parentActivity.startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                            }
                            setAddCount(listViewData.get(position).get("id"), "0");
                        }
                    });
                }

                // Type 6 sets its image to 500 by 500 dp and builds a grid of link buttons over
                // the same 500 by 500 dp size. Assemble_type picks the grid: 1 gives 1 row by 2
                // columns, 2 gives 2 by 1, 3 gives 3 by 1, 4 gives 2 by 2, 5 gives 2 by 3, and any
                // other value a single cell.
                if (type == 6) {
                    ImageLoader.DisplayImage(listViewData.get(position).get("Image"), holder.content_img,
                            holder.content_pb);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DPtoPX(500),
                            DPtoPX(500));
                    holder.content_img.setLayoutParams(layoutParams);

                    int assembleType = Integer.parseInt(listViewData.get(position).get("Assemble_type"));

                    int col = 1;
                    int row = 1;

                    switch (assembleType) {
                        case 1:
                            row = 1;
                            col = 2;
                            break;

                        case 2:
                            row = 2;
                            col = 1;
                            break;

                        case 3:
                            row = 3;
                            col = 1;
                            break;

                        case 4:
                            row = 2;
                            col = 2;
                            break;

                        case 5:
                            row = 2;
                            col = 3;
                            break;
                        default:
                            break;
                    }

                    setAssembleImg(holder.assemble_layout, position, row, col, 500, 500);
                }
            } else {
                // Unsupported types show the whole row map as text.
                holder.content_text.setText(listViewData.get(position).toString());
            }

            // Only the last row gets 16 dp of space below it; other rows get none, which a
            // recycled view needs set again each time.
            if (position == listViewData.size() - 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DPtoPX(16));
                holder.padding_view.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                holder.padding_view.setLayoutParams(params);
            }

            // long click on the image is not consumed
            holder.content_img.setOnLongClickListener(pseudoLongClickListener);

            // Normal mode leaves the image and buttons clickable; action and idle modes turn them
            // off so taps reach the list's item click.
            if (clickMode == NormalMode) {// normal
                holder.content_img.setClickable(true);
                holder.content_img.setLongClickable(true);
                holder.share_btn.setClickable(true);
                holder.more_btn.setClickable(true);
            } else {// actionMode && idle mode
                holder.content_img.setClickable(false);
                holder.content_img.setLongClickable(false);
                holder.share_btn.setClickable(false);
                holder.more_btn.setClickable(false);
            }

            LogTool.FunctionReturn(className, "getView");
            return convertView;
        }

        /**
         * Returns false, so the long press is left unconsumed by the image or grid button it is
         * set on.
         */
        private View.OnLongClickListener pseudoLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }

        };

        private int DPtoPX(int dp) {
            LogTool.FunctionInAndOut(className, "DPtoPX", InAndOut.In);
            LogTool.FunctionReturn(className, "DPtoPX");
            // The cast applies to MyGlobalVars.dpi before the multiply, and the division is
            // integer: at dpi 480, 96 dp is 480 × 96 / 160 = 288 px; at dpi 420, 64 dp is 26880 /
            // 160 = 168 px.
            return (int) MyGlobalVars.dpi * dp / 160;
        }

        /**
         * Swaps a URLSpan in strBuilder for a ClickableSpan over the same range with the same
         * flags; the new span opens the span's URL with ACTION_VIEW through parentActivity.
         */
        protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, int lv_position) {
            LogTool.FunctionInAndOut(className, "makeLinkClickable", InAndOut.In);
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    LogTool.Message(Log.DEBUG, "mcdetail", "ClickableSpan click");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                        parentActivity.startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    }
                }
            };
            strBuilder.setSpan(clickable, start, end, flags);
            strBuilder.removeSpan(span);
            LogTool.FunctionInAndOut(className, "makeLinkClickable", InAndOut.Out);
        }

        /**
         * Reports the message id with a share flag to NotifyClass.addCount on a new thread and
         * returns at once: "1" comes from the share button, "0" from a type 4 image tap.
         */
        private void setAddCount(final String msgID, final String share) {
            LogTool.FunctionInAndOut(className, "setAddCount", InAndOut.In);
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    NotifyClass.addCount(msgID, share);
                }
            });
            th.start();
            LogTool.FunctionInAndOut(className, "setAddCount", InAndOut.Out);
        }

        /**
         * Builds row × col link buttons and adds them to tablelayout row by row, each cell width /
         * col by height / row pixels. For 2 rows by 3 columns at dpi 320, the 1000 by 1000 px area
         * gives cells of 333 by 500 px, with buttons 0 to 2 in the first row and 3 to 5 in the
         * second.
         */
        private void setAssembleImg(TableLayout tablelayout, final Integer position, Integer row, Integer col,
                Integer img_width, Integer type6_height) {
            LogTool.FunctionInAndOut(className, "setAssembleImg", InAndOut.In);
            int width = DPtoPX(img_width);
            int height = DPtoPX(type6_height);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;

            int count = 0;

            ImageButton[] img = new ImageButton[row * col];

            for (int i = 0; i < img.length; i++) {
                // keys are Assemble_linkA, Assemble_linkB, ...
                final String assembleKey = "Assemble_link" + (char) (i + 65);
                // Button i reads the key ending in the letter at offset i from 'A', so button 3
                // uses "Assemble_linkD".
                final String assembleUrl = listViewData.get(position).get(assembleKey);

                img[i] = new ImageButton(parentActivity);
                img[i].setId(i);
                img[i].setBackgroundColor(parentActivity.getResources().getColor(android.R.color.transparent));

                // for ripple effect
                int[] attrs = new int[] { android.R.attr.selectableItemBackground };
                TypedArray ta = mContext.obtainStyledAttributes(attrs);
                Drawable drawableFromTheme = ta.getDrawable(0);
                // The theme's selectableItemBackground replaces the transparent color set just
                // above.
                img[i].setBackground(drawableFromTheme);

                img[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(assembleUrl));
                            parentActivity.startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                });
                img[i].setOnLongClickListener(pseudoLongClickListener);

                if (clickMode == NormalMode) {
                    img[i].setClickable(true);
                    img[i].setLongClickable(true);
                } else {
                    img[i].setClickable(false);
                    img[i].setLongClickable(false);
                }
            }

            for (int i = 0; i < row; i++) {
                TableRow t_row = new TableRow(parentActivity);

                tablelayout.addView(t_row, new TableLayout.LayoutParams(width, height / row));

                for (int j = 0; j < col; j++) {
                    t_row.addView(img[count], width / col, height / row);
                    count++;
                }
            }

            // Outside normal mode the grid is built and then emptied, so no grid buttons remain to
            // catch taps.
            if (clickMode == ActionMode || clickMode == IdleMode)
                tablelayout.removeAllViews();

            LogTool.FunctionInAndOut(className, "setAssembleImg", InAndOut.Out);
        }

        /**
         * Caches the row's view lookups; the Boolean flags record which parts the current row
         * shows and are reset at the start of every getView.
         */
        public class ViewHolder {

            // contains
            ImageView content_img;
            ProgressBar content_pb;
            RelativeLayout mc_detail_image;
            TextView date_text, content_text;

            // pad layout
            View padding_view;

            // more btn
            RelativeLayout more_layout;
            ImageButton more_btn;

            // share btn
            RelativeLayout share_layout;
            ImageButton share_btn;

            // button layout
            RelativeLayout btn_layout;

            // divider
            View divider2;

            // assemble layout
            TableLayout assemble_layout;

            // img cover
            RelativeLayout img_mask_l, img_mask_r;

            // delete checkbox
            CheckBox delete_cb;

            // is support type
            Boolean isSupportType = false;

            // has any UI
            Boolean has_content_text = false;
            Boolean has_more_btn = false;
            Boolean has_share_btn = false;

        }
    }

    // actionMode function
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Inflates the contextual menu and keeps it in mMenu; setMenuVisibility reads mMenu, so it
        // relies on this having run when action mode starts.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            LogTool.FunctionInAndOut(className, "mActionModeCallback onCreateActionMode", InAndOut.In);
            mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
            mMenu = menu;
            LogTool.FunctionReturn(className, "mActionModeCallback onCreateActionMode");
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is left unchanged when the action mode is refreshed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            LogTool.FunctionInAndOut(className, "mActionModeCallback onActionItemClicked", InAndOut.In);

            // The delete item opens a confirmation only when at least one row is picked, and its
            // positive button runs delConfirmClick. Nothing here finishes the action mode;
            // delMsgFunc does after a successful delete.
            switch (item.getItemId()) {
                case R.id.item_delete:
                    if (pickNumber > 0) {

                        DeleteDialog = new AlertDialog.Builder(parentActivity)
                                .setTitle(
                                        parentActivity.getResources().getString(
                                                R.string.mc_confirm_delete))
                                .setNegativeButton(
                                        parentActivity.getResources().getString(R.string.cancel),
                                        null)
                                .setPositiveButton(
                                        parentActivity.getResources().getString(R.string.check),
                                        delConfirmClick).create();
                        DeleteDialog.show();
                    }
                    break;
            }
            LogTool.FunctionReturn(className, "mActionModeCallback onActionItemClicked");
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however action mode ends, including through isActionMode's finish. The activity
            // is told to leave action mode and this list returns to normal mode with every
            // selection cleared.
            LogTool.FunctionInAndOut(className, "mActionModeCallback onDestroyActionMode", InAndOut.In);
            ((MsgCenterActivity) getActivity()).exitActionMode(detailFrag);
            startNormalMode();
            LogTool.FunctionInAndOut(className, "mActionModeCallback onDestroyActionMode", InAndOut.Out);
        }
    };

    private DialogInterface.OnClickListener delConfirmClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogTool.FunctionInAndOut(className, "delConfirmClick", InAndOut.In);
            delFlag = true;
            activity.setLoadingDialog(dismiss, show);
            // The checked ids are copied into deleteList here, on the UI thread, before the job is
            // queued, so the worker deletes the selection as it stood at confirmation.
            updateDelList();

            // check queue and update it
            addToSyncQueue(delMsg);
            LogTool.FunctionInAndOut(className, "delConfirmClick", InAndOut.Out);
        }
    };

    /**
     * Enters action mode with the row at position checked; the no-argument form below enters it
     * with no row checked. Neither changes pickNumber, which callers set first.
     */
    public void setActionMenu(int position) {
        LogTool.FunctionInAndOut(className, "setActionMenu", InAndOut.In);
        startActionMode(position);
        LogTool.FunctionInAndOut(className, "setActionMenu", InAndOut.Out);
    }

    public void setActionMenu() {
        LogTool.FunctionInAndOut(className, "setActionMenu", InAndOut.In);
        startActionMode(-1);
        LogTool.FunctionInAndOut(className, "setActionMenu", InAndOut.Out);
    }

    /**
     * Does nothing if an action mode is already active. Otherwise it starts one on
     * MyGlobalVars.mMain, switches the adapter to the ActionMode click mode, marks the given row,
     * installs the select button with its select all and deselect all menu, routes row taps to
     * itemActionClickListener and turns long presses off.
     */
    private void startActionMode(int position) {
        LogTool.FunctionInAndOut(className, "startActionMode", InAndOut.In);

        if (mActionMode == null) {
            mActionMode = MyGlobalVars.mMain.startActionMode(mActionModeCallback);

            // set adapter to action mode
            adapter.setClickMode(ActionMode);

            if (position >= 0)
                listViewData.get(position).put("isCheck", "1");

            ActionMenu actionMenu = new ActionMenu(parentActivity);
            View v = LayoutInflater.from(parentActivity).inflate(R.layout.actoion_mode_spinner, null);
            mActionMode.setCustomView(v);
            select_btn = (Button) v.findViewById(R.id.addBtn);
            select_btn.setText(Integer.toString(pickNumber) + " "
                    + parentActivity.getResources().getString(R.string.qr_menu_select));
            actionMenu.addDropDownMenu(select_btn, R.menu.actionmode_menu);
            actionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_select_all:
                            // Select all sets the count to the row total: 7 rows show 7 followed
                            // by the select label.
                            pickNumber = listViewData.size();

                            for (int i = 0; i < listViewData.size(); i++)
                                listViewData.get(i).put("isCheck", "1");

                            // set menu visibility
                            setMenuVisibility();

                            adapter.notifyDataSetChanged();

                            select_btn.setText(Integer.toString(listViewData.size()) + " "
                                    + parentActivity.getResources().getString(R.string.qr_menu_select));
                            break;
                        case R.id.menu_deselect_all:
                            pickNumber = 0;

                            for (int i = 0; i < listViewData.size(); i++)
                                listViewData.get(i).put("isCheck", "0");

                            // set menu visibility
                            setMenuVisibility();

                            adapter.notifyDataSetChanged();

                            select_btn.setText(Integer.toString(0) + " "
                                    + parentActivity.getResources().getString(R.string.qr_menu_select));
                            break;
                    }
                    return false;
                }
            });

            lv.setOnItemClickListener(itemActionClickListener);
            lv.setOnItemLongClickListener(null);

            // set menu visibility
            setMenuVisibility();

            adapter.notifyDataSetChanged();
        }
        LogTool.FunctionInAndOut(className, "startActionMode", InAndOut.Out);
    }

    /**
     * Puts the list in idle mode: checkboxes and row controls are off, long presses are ignored
     * and a tap on any row ends action mode through itemIdleClickListener.
     */
    public void startIdleMode() {
        LogTool.FunctionInAndOut(className, "startIdleMode", InAndOut.In);

        adapter.setClickMode(IdleMode);

        lv.setOnItemClickListener(itemIdleClickListener);
        lv.setOnItemLongClickListener(null);

        adapter.notifyDataSetChanged();
        LogTool.FunctionInAndOut(className, "startIdleMode", InAndOut.Out);
    }

    /**
     * Returns the list to normal mode: drops the action mode reference so startActionMode can
     * start a new one, zeroes the count, clears every "isCheck" and restores the long-press entry
     * into selection.
     */
    public void startNormalMode() {
        LogTool.FunctionInAndOut(className, "startNormalMode", InAndOut.In);
        adapter.setClickMode(NormalMode);
        mActionMode = null;

        // set pick number to 0
        pickNumber = 0;

        lv.setOnItemClickListener(null);
        lv.setOnItemLongClickListener(itemNormalLongClickListener);

        // clean listViewData checkBox to 0
        for (int i = 0; i < listViewData.size(); i++)
            listViewData.get(i).put("isCheck", "0");

        adapter.notifyDataSetChanged();
        LogTool.FunctionInAndOut(className, "startNormalMode", InAndOut.Out);
    }

    /**
     * Finishes the active action mode and returns true, or returns false when none is active.
     * finish runs onDestroyActionMode, which calls startNormalMode.
     */
    public Boolean isActionMode() {
        LogTool.FunctionInAndOut(className, "isActionMode", InAndOut.In);
        if (mActionMode != null) {
            pickNumber = 0;
            mActionMode.finish();
            LogTool.FunctionReturn(className, "isActionMode", 0);
            return true;
        }
        LogTool.FunctionReturn(className, "isActionMode", 1);
        return false;
    }

    // set visibility of the contextual menu group
    private void setMenuVisibility() {
        LogTool.FunctionInAndOut(className, "setMenuVisibility", InAndOut.In);
        // The contextual group shows when at least one row is picked and hides at zero; mMenu must
        // already be set by onCreateActionMode.
        if (pickNumber == 0) {
            // hide group
            mMenu.setGroupVisible(R.id.contextual_menu_group, false);
        } else if (pickNumber > 0) {
            // show group
            mMenu.setGroupVisible(R.id.contextual_menu_group, true);
        }
        LogTool.FunctionInAndOut(className, "setMenuVisibility", InAndOut.Out);
    }

    /**
     * Collects the "id" of every row whose "isCheck" is "1", in list order.
     */
    private void updateDelList() {
        LogTool.FunctionInAndOut(className, "updateDelList", InAndOut.In);
        deleteList.clear();
        for (int i = 0; i < listViewData.size(); i++) {
            if (listViewData.get(i).get("isCheck").equals("1")) {
                deleteList.add(listViewData.get(i).get("id"));
            }
        }
        LogTool.FunctionInAndOut(className, "updateDelList", InAndOut.Out);
    }

    // delete the selected messages
    private void delMessage() {
        // Performs the same delete sequence as delMsgFunc: loading dialog, server call chosen by
        // selection size, local update through delMCDetailItem and end of action mode, with the
        // same recovery on failure, logged under its own name.
        LogTool.FunctionInAndOut(className, "delMessage", InAndOut.In);
        LogTool.Message(Log.DEBUG, "mcdetail", "pp <delMessage");
        // dialog start loading
        try {
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setLoadingDialog(dismiss, show);
                }
            });
            if (deleteList.size() == 1) {// single item delete
                NotifyClass.deleteSingleMessage(deleteList.get(0));
                delMCDetailItem(deleteList);
            } else if (deleteList.size() == listViewData.size()) {// delete all
                NotifyClass.deleteAllMessage(sender);
                delMCDetailItem(deleteList);
            } else {// delete some item
                NotifyClass.deleteSomeMessage(deleteList);
                delMCDetailItem(deleteList);
            }

            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pickNumber = 0;
                    isActionMode();
                }
            });

            delFlag = false;

        } catch (Exception e) {
            activity.setLoadingDialog(dismiss, dismiss);

            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pickNumber = 0;

                    select_btn.setText(Integer.toString(pickNumber) + " "
                            + parentActivity.getResources().getString(R.string.qr_menu_select));
                    for (int i = 0; i < listViewData.size(); i++)
                        listViewData.get(i).put("isCheck", "0");
                    adapter.notifyDataSetChanged();
                    Toast.makeText(parentActivity,
                            parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT)
                            .show();
                }
            });

            delFlag = false;
            e.printStackTrace();
            LogTool.FunctionException(className, "delMessage", e);
        }
        LogTool.FunctionInAndOut(className, "delMessage", InAndOut.Out);
    }
}
