/* Stand-in for the old Facebook Android SDK 3.x (sign-in service, not rebuilt here): the members the app calls. */
package com.facebook;

/** The answer to a Graph API request. */
public class Response {
}
