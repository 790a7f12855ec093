package com.teltario.ivr;

import android.util.Log;

import com.selderio.http.SelderioHttpPost;
import com.teltario.ivr.exception.ChatExpiredException;
import com.teltario.ivr.request.IvrRequest;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Client of the guided-help (IVR) service: each request is a form POST to BASE + its call name and
 * answers JSON. A chat the service no longer knows (HTTP 410) throws ChatExpiredException.
 */
public class ApiClient {

	public static final String BASE = "https://chat-service.example/ChatService/api/ivr/";

	public static JSONObject request(IvrRequest req) throws Exception {
		Log.d("myasus", "<ApiClient><request><" + req.call + "><In>");
		HttpResponse response = SelderioHttpPost.getResponse(BASE + req.call, req.params);
		if (response == null) {
			throw new java.io.IOException("no answer from " + BASE + req.call);
		}
		int status = response.getStatusLine().getStatusCode();
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (status == 410) {
			throw new ChatExpiredException(req.params.get("chatId"));
		} else if (status != 200) {
			throw new java.io.IOException("HTTP " + status + " from " + BASE + req.call);
		}
		Log.d("myasus", "<ApiClient><request><Out>");
		return new JSONObject(body);
	}

	/** Sends a request whose answer is not needed. */
	public static void send(IvrRequest req) throws Exception {
		request(req);
	}
}
