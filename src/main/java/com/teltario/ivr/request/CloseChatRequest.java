/*
 * Builds the guided-help service's closeChat call with one chatId parameter.
 */
package com.teltario.ivr.request;

/** Ends a chat. */
public class CloseChatRequest extends IvrRequest {

	public CloseChatRequest(String chatId) {
		super("closeChat");
		params.put("chatId", chatId);
	}
}
