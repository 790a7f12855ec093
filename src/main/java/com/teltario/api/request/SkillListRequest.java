package com.teltario.api.request;

import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatManager;

/**
 * The live-chat skills of the device's country: [{Name, Description, Active (1 or 0)}].
 */
public class SkillListRequest extends ApiRequest {
	public SkillListRequest() {
		super(LiveChatManager.serviceUrl() + "/info/skills", "tenant", LiveChatManager.tenant());
	}
}
