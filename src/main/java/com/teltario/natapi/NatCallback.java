/*
 * Carries the fields of a tunnel event for a subclass to read in on_natnl_tnl_event; CBNAME holds
 * that method's name. Each construction resets the shared static alert to zero.
 */
package com.teltario.natapi;

public abstract class NatCallback
{
	public int 		call_id;
	public String 	device_id;
	public String 	user_id;
	public String 	session_id;
	public int 		event_code;
	public String 	event_text;
	public String 	CallerSDKVersion;
	public String 	CalleeSDKVersion;
	public int 		tnl_type;
	public int 		ua_type;
	public int 		nat_type;
	public int 		status_code;
	public String 	status_text;
	public String 	CBNAME = "on_natnl_tnl_event";
	
	public NatCallback()
	{
		alert = 0;
	}
	
	public abstract void on_natnl_tnl_event();
	public static int alert;
}
