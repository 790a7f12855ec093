package com.teltario.ia.asusapp.Phone.LiveChat.ICR;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltario.ivr.ApiClient;
import com.teltario.ivr.exception.ChatExpiredException;
import com.teltario.ivr.request.SendMessageRequest;
import com.teltario.ivr.request.StartChatRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The guided-help chat of the newer screens: its id on the IVR service, the pages seen (menus are
 * kept by node id), the levels to go back through, and the choices made, which are handed to the
 * live chat that may follow. Requests run one after another on a worker thread, so the service's
 * chat moves in the order the customer moves; results come back on the main thread.
 */
public class IcrRepository {
    private static IcrRepository instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final HashMap<String, JSONObject> cache = new HashMap<>();
    private final ArrayList<JSONObject> history = new ArrayList<>();
    private final ArrayList<String> choices = new ArrayList<>();
    private String chatId = "";
    private JSONObject currentNode;
    /** Raised by cancelLoading: a load started before it reports nothing. */
    private int generation;

    public static synchronized IcrRepository getInstance() {
        if (instance == null) {
            instance = new IcrRepository();
        }
        return instance;
    }

    public String getChatId() {
        return chatId;
    }

    /** The choices made so far, as JSON text ({path: [...]}). */
    public String getChatInfo() {
        try {
            return new JSONObject().put("chatId", chatId).put("path", new JSONArray(choices)).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /** Starts a new chat at a category of the top menu. */
    public void loadCategory(final String nodeId, final IcrNodeCallback callback) {
        Log.d("myasus", "<IcrRepository><loadCategory><In>");
        clear();
        callback.onLoadStart();
        final int started = generation;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = new JSONObject();
                try {
                    IcrManager.getInstance().load();
                    reply = ApiClient.request(new StartChatRequest(nodeId, true));
                    chatId = reply.getString("chatId");
                } catch (Exception e) {
                    Log.d("myasus", "<IcrRepository><loadCategory> " + e);
                }
                final JSONObject result = reply;
                post(started, new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadResult(result);
                    }
                });
            }
        });
    }

    public boolean isCached(String nodeId) {
        return cache.containsKey(nodeId);
    }

    public JSONObject getCached(String nodeId) {
        return cache.get(nodeId);
    }

    /** A menu drawn from the cache: the service's chat is moved there too. */
    public void markVisited(IcrNode node) {
        choices.add(node.description);
        send(node.value);
    }

    /** Moves the chat to a node: its menu (kept for later) or its answer. */
    public void loadChildNodes(final IcrNode node, final IcrLoadCallback callback) {
        callback.onLoadStart();
        final int started = generation;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    try {
                        reply = ApiClient.request(new SendMessageRequest(chatId, node.value));
                    } catch (ChatExpiredException expired) {
                        reply = ApiClient.request(new StartChatRequest(node.nodeId, false));
                        chatId = reply.getString("chatId");
                    }
                } catch (Exception e) {
                    Log.d("myasus", "<IcrRepository><loadChildNodes> " + e);
                }
                final JSONObject result = reply;
                final boolean answer = reply != null && "answer".equals(reply.optString("dataType"));
                post(started, new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            choices.add(node.description);
                            if (!answer) {
                                cache.put(node.nodeId, result);
                            }
                        }
                        callback.onLoadResult(result == null ? 0 : answer ? 2 : 3, result);
                    }
                });
            }
        });
    }

    public void setCurrentNode(JSONObject node) {
        currentNode = node;
    }

    public void addToHistory(JSONObject node) {
        history.add(node);
    }

    /** More than the level shown. */
    public boolean hasHistory() {
        return history.size() > 1;
    }

    /** Leaves the level shown for the one before it (which is shown again); the chat goes back up too. */
    public JSONObject popHistory() {
        JSONObject leaving = history.remove(history.size() - 1);
        goUp(leaving);
        return history.remove(history.size() - 1);
    }

    /** Back from an answer to its menu. */
    public void goBack() {
        if (currentNode != null) {
            goUp(currentNode);
        }
        currentNode = history.isEmpty() ? null : history.get(history.size() - 1);
    }

    private void goUp(JSONObject node) {
        if (!choices.isEmpty()) {
            choices.remove(choices.size() - 1);
        }
        JSONObject up = node.optJSONObject("ivrInfo") == null ? null : node.optJSONObject("ivrInfo").optJSONObject("backToUp");
        if (up != null) {
            send(up.optString("value"));
        }
    }

    /** Sends a survey choice or a feedback text on the chat of the answer shown. */
    public void sendFeedback(final String value, final IcrAnswer answer, final IcrCallback callback) {
        callback.onSubmitted();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = new JSONObject();
                int code = 0;
                try {
                    try {
                        reply = ApiClient.request(new SendMessageRequest(chatId, value));
                    } catch (ChatExpiredException expired) {
                        chatId = ApiClient.request(new StartChatRequest(answer.nodeId, false)).getString("chatId");
                        reply = ApiClient.request(new SendMessageRequest(chatId, value));
                    }
                    code = value.equals(answer.unresolvedOption.value) && answer.feedbackEnabled ? 2 : 1;
                    answer.surveyDone = true;
                } catch (Exception e) {
                    Log.d("myasus", "<IcrRepository><sendFeedback> " + e);
                }
                final JSONObject result = reply;
                final int errorCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(errorCode, result);
                    }
                });
            }
        });
    }

    /** Drops a load in flight: its result is not reported. */
    public void cancelLoading() {
        generation++;
    }

    /** The guided help was left: a next visit starts afresh. */
    public void clear() {
        generation++;
        cache.clear();
        history.clear();
        choices.clear();
        currentNode = null;
        chatId = "";
    }

    /** A message whose reply is not needed. */
    private void send(final String value) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiClient.send(new SendMessageRequest(chatId, value));
                } catch (Exception e) {
                    Log.d("myasus", "<IcrRepository><send> " + e);
                }
            }
        });
    }

    private void post(final int started, final Runnable report) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (started == generation) {
                    report.run();
                }
            }
        });
    }
}
