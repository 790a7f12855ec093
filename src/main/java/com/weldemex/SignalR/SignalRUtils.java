/*
 * Appends part to str only when str doesn't already end with it: "abc" becomes "abc/", and "abc/"
 * is left unchanged.
 */
package com.weldemex.SignalR;

public class SignalRUtils {

	public static String EnsureEndsWith(String str, String part ) {
		 String result = str;
		 if(!result.endsWith(part))
		 {
	        result += part;
		 }		 
	     return result;
	 }

}
