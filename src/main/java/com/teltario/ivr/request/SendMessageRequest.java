package com.teltario.ivr.request;

/** A choice (a node's value, back to top or up, a survey option) or a feedback text in a chat. */
public class SendMessageRequest extends IvrRequest {

	public SendMessageRequest(String chatId, String msg) {
		super("sendMessage");
		params.put("chatId", chatId);
		params.put("msg", msg);
	}
}
