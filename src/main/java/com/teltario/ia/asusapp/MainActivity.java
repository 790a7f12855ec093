package com.teltario.ia.asusapp;

import com.teltario.ia.asusapp.UIComponent.MainTabActivity;

/**
 * The old tab hub, started by the old push intents. So far it holds the message-server settings
 * that the API classes format into their URLs; the hub's screens come with the part that builds
 * them.
 */
public class MainActivity extends MainTabActivity {
	/** Path prefix of the development servers; "" for the production ones. */
	public static String MSG_ifdev = "";
	/** Version segment of the message-server URLs. */
	public static String MSG_version = "v1";
}
