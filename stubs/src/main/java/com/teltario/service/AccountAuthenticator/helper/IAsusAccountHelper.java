/*
 * Stand-in for the device account service's AIDL interface (not published). Only the members the
 * app calls. The service itself is not on this host, so binding finds nothing and the app's
 * helper stays without a service; asInterface still hands back a local implementation if one is
 * bound in-process.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAsusAccountHelper extends IInterface {
    void login(String accountType, String tokenType, IAsusAccountCallback cb) throws RemoteException;

    boolean isLogin(String accountType) throws RemoteException;

    void getAuthToken(String accountType, String tokenType, IAsusAccountCallback cb) throws RemoteException;

    void refreshAuthToken(String accountType, String tokenType, IAsusAccountCallback cb) throws RemoteException;

    abstract class Stub {
        public static IAsusAccountHelper asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(IAsusAccountHelper.class.getName());
            return local instanceof IAsusAccountHelper ? (IAsusAccountHelper) local : null;
        }
    }
}
