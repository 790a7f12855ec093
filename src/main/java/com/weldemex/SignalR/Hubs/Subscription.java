package com.weldemex.SignalR.Hubs;

import org.json.JSONObject;

/**
 * A subscription to an event stream that exposes event handlers for the underlying data stream
 */
public abstract class Subscription 
{
    /**
     * Runs when a new message is received on the connection
     * @param args A JSONObject that represents the arguments for the {@link Hub} method
     */
    public abstract void OnReceived(JSONObject args);
}
