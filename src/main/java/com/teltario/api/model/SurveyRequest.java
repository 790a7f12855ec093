package com.teltario.api.model;

import com.teltario.api.request.ApiRequest;
import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatManager;

/**
 * The customer's rating (and comment) of a finished live chat.
 */
public class SurveyRequest extends ApiRequest {
	public SurveyRequest(String chatId, int rating, String comment) {
		super(LiveChatManager.serviceUrl() + "/info/survey", "chatId", chatId, "value", String.valueOf(rating),
				"comment", comment == null ? "" : comment);
	}
}
