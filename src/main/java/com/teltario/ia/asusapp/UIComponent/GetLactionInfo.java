/*
 * Tracks the device location for the where-to-buy screens. The constructor fetches the
 * LocationManager. setLocation registers this listener with the GPS and network providers and
 * reads their last known fixes into location, Lat and Lon. onLocationChanged forwards each new fix
 * to whichever screen was set, and dismissLocate unregisters and resets. Callers set a screen,
 * call setLocation, and later call dismissLocate.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.WhereActivity;
import com.teltario.ia.asusapp.Products.AdvancedSearch.ProductsWhereToBuyFragment;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

public class GetLactionInfo implements LocationListener {
	private LocationManager lManager;
	/**
	 * The setters below clear the other field, so at most one of phoneWTBfrag and padWTBfrag is
	 * non-null after either setter runs.
	 */
	private WhereActivity phoneWTBfrag;
	private ProductsWhereToBuyFragment padWTBfrag;
	private final String className = GetLactionInfo.class.getSimpleName();
	/**
	 * Set true once setLocation finds a provider enabled, and set false by dismissLocate. A
	 * provider being turned off later does not change it.
	 */
	public boolean isLocationProviderEnabled = false;
	

	private Location location;
	/**
	 * Empty until a last known fix is read; then they hold String.valueOf of the double, e.g.
	 * 25.033 gives "25.033". dismissLocate leaves them as they are.
	 */
	private String Lat="";
	private String Lon="";
	
	public GetLactionInfo(Context _context){
		LogTool.FunctionInAndOut(className, "GetLactionInfo", InAndOut.In);
		
		this.phoneWTBfrag = null;
		this.padWTBfrag = null;
		
		// A failure here is logged and swallowed, leaving lManager null.
		try {
			lManager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);				
		}catch (Exception e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "GetLactionInfo", e, 0);
		}
		
		LogTool.FunctionInAndOut(className, "GetLactionInfo", InAndOut.Out);
	}
	
	public void setPhoneWTBFragment(WhereActivity in_wtbFrag){
		LogTool.FunctionInAndOut(className, "setPhoneWTBFragment", InAndOut.In);
		
		this.padWTBfrag = null;
		this.phoneWTBfrag = in_wtbFrag;
		
		LogTool.FunctionInAndOut(className, "setPhoneWTBFragment", InAndOut.Out);
	}
	
	public void setPadWTBFragment(ProductsWhereToBuyFragment _in_wtbFrag){
		LogTool.FunctionInAndOut(className, "setPadWTBFragment", InAndOut.In);
		
		this.padWTBfrag = _in_wtbFrag;
		this.phoneWTBfrag = null;
		
		LogTool.FunctionInAndOut(className, "setPadWTBFragment", InAndOut.Out);
	}
	
	public String GetLat(){return Lat;}
	public String GetLon(){return Lon;}
	public Location GetLoctaion(){return location;}

	/**
	 * Throws a plain Exception with an empty message when both providers are off;
	 * isLocationProviderEnabled then keeps its old value.
	 */
	public void setLocation() throws Exception {
		LogTool.FunctionInAndOut(className, "setLocation", InAndOut.In);
				
			boolean isGPSEnabled = lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			
			// getting network status
			boolean isNetworkEnabled = lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			if (!isGPSEnabled && !isNetworkEnabled) {
	        	// no location provider is enabled
	        	throw new Exception("");
	        } else {
	        	isLocationProviderEnabled = true;
	        	if (isGPSEnabled) {
	        		// GPS is only registered and read while location is null, so a repeat call
	        		// after a fix skips this branch. The network branch below has no such guard.
	        		if (location == null) {
	        			LogTool.Message(Log.DEBUG,"myasus","GPS Enabled");
	        			LogTool.Message(Log.DEBUG,"JSP","GPS Enabled");
	        			// Updates at most every 1000 ms and 1 m. This overload delivers callbacks
	        			// on the calling thread's Looper, so it must run on a Looper thread, and
	        			// it needs the location permission granted.
	        			lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, (long)1000, 1, this);
	        			if (lManager != null) {
	        				// Null when the provider has no cached fix yet.
	        				location = lManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        				if (location != null) {
	        					Lat=String.valueOf(location.getLatitude());
	        					Lon=String.valueOf(location.getLongitude());
	        				}else {
	        					LogTool.Message(Log.DEBUG,"myasus","GPS location = null");
	        					LogTool.Message(Log.DEBUG,"JSP","LOCATION ==NULL");
	        				}
	        			}else {
	        				LogTool.Message(Log.DEBUG,"myasus","GPS Locatioin manager = null");
	        				LogTool.Message(Log.DEBUG,"JSP","lManager ==NULL");
	        			}
	        		}
	        	}
	        	// When both providers are on, the network read runs after GPS and overwrites
	        	// location. Example: GPS gives (25.0, 121.5) and network gives null, so Lat and
	        	// Lon stay "25.0" and "121.5" while location becomes null.
	        	if (isNetworkEnabled) {
	        		lManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, (long)1000, 1, this);
	        		LogTool.Message(Log.DEBUG,"myasus","Network Enabled"); 
	        		LogTool.Message(Log.DEBUG,"JSP","Network Enabled");
	        		if (lManager != null) {
	        			location = lManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        			if (location != null) {
	        				Lat=String.valueOf(location.getLatitude());
	        				Lon=String.valueOf(location.getLongitude());
	        			}else {
	        				LogTool.Message(Log.DEBUG,"JSP","network LOCATION ==NULL");
	        				LogTool.Message(Log.DEBUG,"myasus","network location = null");
	        			}
	        		}else {
	        			LogTool.Message(Log.DEBUG,"JSP","lManager = null");
	        			LogTool.Message(Log.DEBUG,"myasus","network location = null");
	        		}
	        	}
	        }
		LogTool.FunctionInAndOut(className, "setLocation", InAndOut.Out);
	}
	
	public void dismissLocate() {
		LogTool.FunctionInAndOut(className, "dismissLocate", InAndOut.In);
		
		try {
			// Both provider registrations used this same listener, so one call removes both.
			lManager.removeUpdates(this);
			location = null;
			isLocationProviderEnabled = false;
		}catch (Exception e) {
			e.printStackTrace();
			LogTool.FunctionException(className, "dismissLocate", e);
		}
		
		LogTool.FunctionInAndOut(className, "dismissLocate", InAndOut.Out);
	}

	@Override
	public void onLocationChanged(Location _location) {
		LogTool.FunctionInAndOut(className, "onLocationChanged", InAndOut.In);
		
		LogTool.Message(Log.DEBUG, "JSP", "onLocationChanged getLatitude" + _location.getLatitude());
		LogTool.Message(Log.DEBUG, "JSP", "onLocationChanged getLongitude" + _location.getLongitude());

		// Chooses the target by MyGlobalVars.ifPortrait, the phone view when true and the pad view
		// otherwise, not by which setter was last called.
		if(phoneWTBfrag!=null || padWTBfrag != null)
			if(MyGlobalVars.ifPortrait)
				phoneWTBfrag.myLocMarkerUpdate(_location);
			else
				padWTBfrag.myLocMarkerUpdate(_location);
		
		LogTool.FunctionInAndOut(className, "onLocationChanged", InAndOut.Out);
	}

	/**
	 * The provider and status callbacks only log; none of them changes the stored fix or flags.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		LogTool.Message(Log.DEBUG, "JSP","on provider enabel onProviderDisabled = " + provider);

	}

	@Override
	public void onProviderEnabled(String provider) {
		LogTool.Message(Log.DEBUG, "JSP","on provider enabel provider = " + provider);

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LogTool.Message(Log.DEBUG, "JSP","ON STATUS CHANGED PROVIDER= " + provider);
	}

}
