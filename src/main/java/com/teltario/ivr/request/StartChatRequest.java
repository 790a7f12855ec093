package com.teltario.ivr.request;

/** Starts a chat at a menu node; with greeting the answer also carries the greeting words. */
public class StartChatRequest extends IvrRequest {

	public StartChatRequest(String treeId, boolean greeting) {
		super("startChat");
		params.put("treeId", treeId);
		params.put("greeting", String.valueOf(greeting));
	}
}
