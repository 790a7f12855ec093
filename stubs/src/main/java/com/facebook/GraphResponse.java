/* Stand-in for the Facebook Android SDK (sign-in service, not rebuilt here): the members the app calls. */
package com.facebook;

public class GraphResponse {
}
