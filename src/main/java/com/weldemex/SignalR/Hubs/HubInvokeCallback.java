package com.weldemex.SignalR.Hubs;

/**
 * The invocation callback that called when a {@link Hub} method invocation completes.
 */
public abstract class HubInvokeCallback
{
    /**
     * Called with the result of the invocation.
     * @param complete Whether the invocation completed
     * @param result The value returned by the {@link Hub} method
     */
    public abstract void OnResult(boolean complete, String result);
 
    /**
     * Called if the invocation results in an error
     * @param e The {@link Exception} resulting from the error
     */
    public abstract void OnError(Exception e);
}
