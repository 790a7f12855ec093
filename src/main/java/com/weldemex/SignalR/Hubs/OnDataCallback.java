package com.weldemex.SignalR.Hubs;

import org.json.JSONObject;

/**
 * The callback that is called when a method on the {@link Hub} is invoked by the server
 */
public abstract class OnDataCallback 
{
    /**
     * Runs when a new message is received on the connection
     * @param args A JSONObject that represents the arguments for the {@link Hub} method
     * @return A JSONObject result
     */
    public abstract JSONObject Callback(JSONObject args);
}
