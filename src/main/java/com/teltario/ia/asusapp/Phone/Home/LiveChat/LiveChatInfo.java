/*
 * Wraps the parameter map that GetCountryParameter returns for a language code. It exposes the
 * chat server, tenant and two language strings as key lookups, each returning null when its key is
 * absent.
 */
package com.teltario.ia.asusapp.Phone.Home.LiveChat;

import com.teltario.ia.asusapp.GetCountryParameter;

import java.util.HashMap;

public class LiveChatInfo {
	private HashMap<String, String> infoList = new HashMap<String, String>();
	private int language;
	
	public LiveChatInfo(int language) {
		this.language = language;
		GetCountryParameter cp = GetCountryParameter.getInstance();
		// Replaces the empty map created at the field declaration with the per-language
		// parameters.
		infoList = cp.getParemeter(language);
	}
	
	public int language() {
		return language;
	}
	
	public String ChatServer() {
		return infoList.get("ChatServer");
	}
	
	public String ChatTenant() {
		return infoList.get("ChatTenant");
	}
	
	public String GetLangTwo() {
		return infoList.get("langTWO");
	}
	
	public String GetLangFour() {
		return infoList.get("langFour");
	}
}
