package com.weldemex.SignalR.Hubs;

import java.util.Collection;

import org.json.JSONArray;

/**
 * Represents a proxy that invokes methods on a hub
 */
public interface IHubProxy
{
    /**
     * Subscribes to an event from the server
     * @param eventName The name of the event to handle
     * @param callback The method to call when the client receives this event
     */
    public void On(String eventName, HubOnDataCallback callback);
    
    /**
     * Invokes the specified method on a server.
     * @param method The name of the method to invoke
     * @param args JSONArray arguments for the method
     * @param callback Callback that executes when the invocation has finished.
     */
    public void Invoke(String method, JSONArray args, HubInvokeCallback callback);
    
    /**
     * Invokes the specified method on a server.
     * @param method The name of the method to invoke
     * @param args Objects arguments for the method
     * @param callback Callback that executes when the invocation has finished.
     */
    public void Invoke(String method, Collection<?> args, HubInvokeCallback callback);
     
}
