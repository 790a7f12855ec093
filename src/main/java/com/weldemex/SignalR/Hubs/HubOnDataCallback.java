package com.weldemex.SignalR.Hubs;

import org.json.JSONArray;

/**
 * The callback that is called when a method on the {@link Hub} is invoked by the server
 */
public abstract class HubOnDataCallback
{
    /**
     * Runs when a new message is received on the connection
     * @param args A JSONArray that represents the arguments for the {@link Hub} method
     */
    public abstract void OnReceived(JSONArray args);
}
