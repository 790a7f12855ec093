package com.teltario.ia.asusapp.Phone.LiveChat;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;

import com.teltario.ivr.ApiClient;
import com.teltario.ivr.request.StartChatRequest;

import core.base.app.AppFlags;

import com.teltario.ia.asusapp.R;

import org.json.JSONObject;

/**
 * Where "live chat" leads: back into a running chat, into the guided help (ICR) when the service offers
 * it, else to the chat lobby; and the guided help's hand-over to an agent.
 */
public class LiveChatUtils {

    /**
     * Decides on a worker thread and posts to the handler: what=1 the running chat, what=2 the guided
     * help (obj = its first reply, holding ivrInfo), what=3 the chat lobby, what=4 the support inquiry
     * (no chat service in this country).
     */
    public static void openLiveChat(final ProgressBar progressBar, final Handler handler) {
        Log.d("myasus", "<LiveChatUtils><openLiveChat><In>");
        progressBar.setVisibility(ProgressBar.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(3);
                if (LiveChatManager.getInstance().isChatting()) {
                    msg.what = 1;
                } else if (LiveChatManager.tenant().isEmpty()) {
                    msg.what = 4;
                } else {
                    try {
                        JSONObject reply = ApiClient.request(new StartChatRequest(AppFlags.getContext().getString(R.string.icr_root_tree), true));
                        if ("Y".equals(reply.getJSONObject("ivrInfo").getJSONObject("nodeInfo").optString("enabledIVR"))) {
                            msg.what = 2;
                            msg.obj = reply;
                        }
                    } catch (Exception e) {
                        Log.d("myasus", "<LiveChatUtils><openLiveChat> " + e);
                    }
                }
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                });
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** The guided help hands the customer to the agents: the chat lobby, where they pick the skill. */
    public static void startChat(Activity activity, String chatId) {
        activity.startActivity(new Intent(activity, LiveChatLobbyActivity.class));
    }

    /** As startChat; the lobby lists every skill, the service group's among them. */
    public static void startChatWithGroup(Activity activity, String chatId, String serviceGroup) {
        startChat(activity, chatId);
    }
}
