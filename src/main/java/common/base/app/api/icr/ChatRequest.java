package common.base.app.api.icr;

import com.teltario.api.request.ApiRequest;
import com.teltario.ivr.ApiClient;

/** Hands the guided-help chat's path (what the customer chose) to the live chat that follows it. */
public class ChatRequest extends ApiRequest {
    public ChatRequest(String chatId, String chatInfo) {
        super(ApiClient.BASE + "chatInfo", "chatId", chatId, "chatInfo", chatInfo);
    }
}
