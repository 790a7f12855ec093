package com.weldemex.SignalR;

/**
 * Ordinals follow declaration order, so reordering changes ordinal() and compareTo results.
 */
public enum ConnectionState
{
    /// Indicates that the connection is disconnected from the server.
    Disconnected,
    /// Indicates that the connection is connecting to the server.
    Connecting,
    /// Indicates that the connection is connected to the server.
    Connected,
    /// Indicates that the connection is reconnecting to the server.
    Reconnecting,
    /// Indicates that the connection is disconnecting from the server.
    Disconnecting;
}
