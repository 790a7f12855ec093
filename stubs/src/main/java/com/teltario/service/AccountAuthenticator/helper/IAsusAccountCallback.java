/*
 * Stand-in for the device account service's callback AIDL interface (not published). Only the
 * members the app calls. A Stub is a local Binder whose interface is itself.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IAsusAccountCallback extends IInterface {
    void onTokenResult(Map data) throws RemoteException;

    abstract class Stub extends Binder implements IAsusAccountCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
