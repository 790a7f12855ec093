/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.weldemex.SignalR.Hubs;

public class HubResultCallback  {

}
