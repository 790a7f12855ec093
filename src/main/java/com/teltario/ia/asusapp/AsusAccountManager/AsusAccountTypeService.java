/*
 * Bound service that hands the account framework the binder of a new AccountAuthenticator created
 * on each bind.
 */
package com.teltario.ia.asusapp.AsusAccountManager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AsusAccountTypeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        final AccountAuthenticator authenticator = new AccountAuthenticator(this);
        return authenticator.getIBinder();
    }

}
