/*
 * Loads the native NAT libraries and exposes their functions as static native methods. A library
 * must be loaded before any native method is called, or the call throws UnsatisfiedLinkError.
 */
package com.teltario.natapi;

public class NatNativeAPI
{
	public static void LoadAppletLib(String abspath_natnl_applet_so)
	{
		// System.load requires an absolute file path, unlike loadLibrary.
		System.load(abspath_natnl_applet_so);
	}

	public static void LoaAndroidNatLib()
	{
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("miniupnpc");		
		System.loadLibrary("natnl");
		System.loadLibrary("natwrapper");
	}

	public native static int NatLibInit(NatCallback cb);
    
	public native static int NatDeinit();

	public native static int NatMakeCall(String called, String url, int is_audio_only);

	public native static int NatHangupcall(int call_id);

	public native static int NatRegDevice();

	public native static int NatUnRegDevice();	
	
	public native static int NatSetCfg(NatConfig cfg);

	public native static int NatPoolDump(int  resv);
}
