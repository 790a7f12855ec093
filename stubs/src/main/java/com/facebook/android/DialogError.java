/* Stand-in for the old Facebook Android SDK 3.x (sign-in and sharing service, not rebuilt here): the members the app calls. */
package com.facebook.android;

/** A failure of the login dialog's web page (never raised here: the dialog never opens). */
public class DialogError extends Throwable {
}
