/* Stand-in for the Facebook Android SDK (sign-in service, not rebuilt here): the members the app calls. */
package com.facebook;

import android.content.Intent;

/** Hands activity results to the SDK's callbacks; no Facebook activity ever answers here. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
