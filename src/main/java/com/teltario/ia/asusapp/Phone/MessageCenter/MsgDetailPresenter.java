/*
 * Loads and deletes one sender's messages for a MsgDetailView. Each call runs on a new thread and
 * posts its result back to the main looper. loadMessages stores the sender so that deleteMessages
 * can reload that sender's list after a successful delete. attachView must come before either
 * call, since both show the loading view straight away. A view detached before a result arrives
 * receives nothing.
 */
package com.teltario.ia.asusapp.Phone.MessageCenter;

import android.os.Handler;
import android.os.Looper;

import com.teltario.api.asusMsgApi.GetMessageListBySenderApi;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.notify.NotifyClass;

import lib.base.core.data.message.model.MessageItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads one sender's messages from the message server (marking them read) and deletes chosen ones.
 */
public class MsgDetailPresenter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MsgDetailView view;
    /**
     * Set by loadMessages. deleteMessages reloads with it, so it is null if no load has run yet.
     */
    private String senderId;

    public void attachView(MsgDetailView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void loadMessages(final String senderId) {
        this.senderId = senderId;
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread at the time of the request.
                String ticket = MyGlobalVars.loginData.get("Ticket");
                // The request carries the device's registration id, the sender and the login
                // ticket.
                GetMessageListBySenderApi api = new GetMessageListBySenderApi("01", MyGlobalVars.gcm_reg_id, senderId,
                        null, "1", ticket);
                final ArrayList<MessageItem> messages = new ArrayList<>();
                // Blocks on this worker thread. Rows are converted only on success, so a failed
                // read reaches the view as onLoadError, not as an empty list.
                final boolean ok = api.Start();
                if (ok) {
                    for (HashMap<String, String> row : api.getMsgData()) {
                        messages.add(new MessageItem(row));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        if (ok) {
                            view.showMessages(messages);
                        } else {
                            view.onLoadError();
                        }
                    }
                });
            }
        }).start();
    }

    public void deleteMessages(final ArrayList<MessageItem> items) {
        final ArrayList<String> ids = new ArrayList<>();
        for (MessageItem item : items) {
            ids.add(item.id);
        }
        // An empty selection returns without showing loading or calling the server.
        if (ids.isEmpty()) {
            return;
        }
        view.showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking network call, kept off the UI thread.
                final boolean ok = NotifyClass.deleteSomeMessage(ids);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.dismissLoadingView();
                        if (ok) {
                            // A successful delete reloads the same sender, and that load shows its
                            // own loading view again.
                            loadMessages(senderId);
                        } else {
                            view.onLoadError();
                        }
                    }
                });
            }
        }).start();
    }
}
