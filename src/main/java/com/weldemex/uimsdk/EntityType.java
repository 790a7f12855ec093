package com.weldemex.uimsdk;

/**
 * Kind of party that sent a chat message (ChatMessage.SenderType). Gson reads the hub's name for
 * it; a name not listed here reads as null.
 */
public enum EntityType {
	Customer,
	Agent,
	System
}
