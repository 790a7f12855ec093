package com.teltario.ivr.exception;

/** The guided-help service no longer knows the chat (closed or timed out); a new chat must be started. */
public class ChatExpiredException extends Exception {

	public ChatExpiredException(String chatId) {
		super("chat expired: " + chatId);
	}
}
