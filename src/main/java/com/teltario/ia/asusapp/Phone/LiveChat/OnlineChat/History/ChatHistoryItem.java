/*
 * Turns the rows of a chat list into a saved history record. The constructor hands the superclass
 * an empty first value, today's date as yyyy/MM/dd in US form, the JSON text that content builds,
 * and the current time in milliseconds. It then takes the product line from a leading status row,
 * if there is one.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.History;

import com.teltario.ia.asusapp.Phone.LiveChat.ChatRecord;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.ChatList;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.ChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.StatusChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.TextChatItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A finished chat of the chat room as a saved history record, in the form the history screens read
 * ({chatId, agentName, messages: [{from, agent, text, time}]}).
 */
public class ChatHistoryItem extends ChatRecord {

    public ChatHistoryItem(ChatList chatList) {
        super("", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()), content(chatList), System.currentTimeMillis());
        // The list must hold at least one row because row 0 is read here; when that row is not a
        // status row, the product line is empty.
        productLine = chatList.get(0) instanceof StatusChatItem ? ((StatusChatItem) chatList.get(0)).message : "";
    }

    private static String content(ChatList chatList) {
        JSONObject content = new JSONObject();
        try {
            JSONArray messages = new JSONArray();
            String agentName = "";
            for (int i = 0; i < chatList.size(); i++) {
                ChatItem item = chatList.get(i);
                if (item instanceof StatusChatItem) {
                    continue;
                }
                // A TextChatItem counts as the agent's message, and its sender becomes agentName
                // if none has been set yet. Every other non-status row is written with an empty
                // from, agent false and its getText value.
                boolean agent = item instanceof TextChatItem;
                String from = agent ? ((TextChatItem) item).senderName : "";
                if (agent && agentName.isEmpty()) {
                    agentName = from;
                }
                // Each message's time is the moment the record is built, so all messages in one
                // record carry nearly the same time.
                messages.put(new JSONObject().put("from", from).put("agent", agent)
                        .put("text", agent ? ((TextChatItem) item).content : item.getText()).put("time", System.currentTimeMillis()));
            }
            content.put("chatId", "").put("agentName", agentName).put("messages", messages);
        } catch (Exception e) {
            android.util.Log.d("myasus", "<ChatHistoryItem><content> " + e);
        }
        return content.toString();
    }
}
