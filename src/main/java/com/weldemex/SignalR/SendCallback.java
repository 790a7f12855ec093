package com.weldemex.SignalR;

/**
 * The callback that is called when sending a message completes.
 */
public abstract class SendCallback
{
    /**
     * Called when the message has been sent.
     * @param message The message that was sent
     */
    public abstract void OnSent(CharSequence message);
 
    /**
     * Called if sending results in an error
     * @param e The {@link Exception} resulting from the error
     */
    public abstract void OnError(Exception e);
}
