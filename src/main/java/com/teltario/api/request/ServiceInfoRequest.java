package com.teltario.api.request;

import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatManager;

/**
 * The live-chat service of the device's country: {Available, servicetime, chat_a1 (the greeting)}.
 */
public class ServiceInfoRequest extends ApiRequest {
	public ServiceInfoRequest() {
		super(LiveChatManager.serviceUrl() + "/info/service", "tenant", LiveChatManager.tenant());
	}
}
