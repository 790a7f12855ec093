/*
 * Binds to an external account-authenticator service over AIDL and forwards login, login-state and
 * auth-token requests to it for one fixed account type and token type. onActivityCreated starts
 * the bind. Until onServiceConnected stores the proxy in mService, every request method does
 * nothing and isLogin answers false. Results come back later through mCallback on a binder thread.
 * They are flattened into a Bundle of strings and posted to handler, which calls
 * HandleTokenRequest on the thread that built this helper. onDestroy must be paired with
 * onActivityCreated, because it unbinds that same connection.
 */
package com.teltario.ia.asusapp;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.service.AccountAuthenticator.helper.IAsusAccountCallback;
import com.teltario.service.AccountAuthenticator.helper.IAsusAccountHelper;

import java.util.Map;

public class AsusAccountHelper
{
   private final String className = AsusAccountHelper.class.getSimpleName();

   public static String KEY_MESSENGER_REPLYTO = "asus_account_messenger_replyTo";
   public static final String INENT_ACTION_TOKEN_HELPER = "com.teltario.service.tokenhelper";
   public static final String INENT_TOKEN_HELPER_PACKAGE = "com.teltario.service.AccountAuthenticator";
   public static final String TOKEN_HELPER_SERVICE_ACTION = "com.teltario.service.AccountAuthenticator.helper.IAsusAccountHelper";

   public static final String KEY_TOKEN_ACTION_COMMAND = "TOKEN_ACTION_COMMAND";
   public static final String KEY_TOKEN_ACTION_RESULT = "KEY_TOKEN_ACTION_RESULT";

   public static final String TOKEN_ACTION_GET = "token_action_get";
   public static final String TOKEN_ACTION_REFRESH = "token_action_refresh";
   public static final String TOKEN_ACTION_INVALIDATE = "token_action_invalidate";
   public static final String TOKEN_ACTION_COMMAND = "TOKEN_ACTION_COMMAND";
   public static final String TOKEN_ACTION_RESULT_CANCEL = "token_action_result_cancel";
   public static final String TOKEN_ACTION_LOGIN = "token_action_login";
   public static final String TOKEN_ACTION_ISLOGIN = "token_action_is_login";

   public static final String ASUS_SERVICE_ACCOUNT_TYPE = "com.teltario.account.asusservice";
   public static final String TOKEN_TYPE_AAE = "com.teltario.asusservice.aae";

   /**
    * Proxy to the remote service. It is null before onServiceConnected and after
    * onServiceDisconnected, and every request method checks it before calling.
    */
   IAsusAccountHelper mService;

   /**
    * Both bindService and unbindService go through this same context.
    */
   protected Context mContext;

   /**
    * Only stores the context; no binding happens until onActivityCreated is called.
    */
   public AsusAccountHelper(Context ctx)
   {
      LogTool.FunctionInAndOut(className, "AsusAccountHelper", InAndOut.In); 
      mContext = ctx;
      LogTool.FunctionInAndOut(className, "AsusAccountHelper", InAndOut.Out); 
   }

   public void onActivityCreated()
   {
      LogTool.FunctionInAndOut(className, "onActivityCreated", InAndOut.In);

      // The action names the AIDL interface and setPackage limits resolution to the authenticator
      // package. BIND_AUTO_CREATE starts the service if it is not running. The connection is
      // delivered later through mConnection, not before this call returns.
      mContext.bindService(new Intent(TOKEN_HELPER_SERVICE_ACTION).setPackage(INENT_TOKEN_HELPER_PACKAGE), mConnection,
                           Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
      LogTool.FunctionInAndOut(className, "onActivityCreated", InAndOut.Out);
   }

   public void onDestroy()
   {
      LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);

      // Unbind from the service bound in onActivityCreated()
      mContext.unbindService(mConnection);

      LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
   }

   /**
    * Does nothing here. handleMessage calls it on the handler's thread with the Bundle built from
    * each token result, so overriding it is how a subclass receives results.
    */
   protected void HandleTokenRequest(Bundle bundle)
   {
   }

   /**
    * Asks the service to sign in and passes mCallback, so the outcome arrives through
    * onTokenResult. A RemoteException is logged and swallowed, so the caller is not told of the
    * failure.
    */
   public void login()
   {
      LogTool.FunctionInAndOut(className, "login", InAndOut.In);
      try
      {
         if (mService != null)
            mService.login(ASUS_SERVICE_ACCOUNT_TYPE, TOKEN_TYPE_AAE, mCallback);
      }
      catch (RemoteException e)
      {
         e.printStackTrace();
         LogTool.FunctionException(className, "login", e);
      }
      LogTool.FunctionInAndOut(className, "login", InAndOut.Out);
   }

   /**
    * Synchronous query across the binder. It returns false both when the service is not yet
    * connected and when the call fails, so false does not separate signed out from unreachable.
    */
   public Boolean isLogin()
   {
      LogTool.FunctionInAndOut(className, "isLogin", InAndOut.In);
      try
      {
         if (mService != null)
            return mService.isLogin(ASUS_SERVICE_ACCOUNT_TYPE);
      }
      catch (RemoteException e)
      {
         e.printStackTrace();
         LogTool.FunctionException(className, "isLogin", e);
      }
      LogTool.FunctionReturn(className, "isLogin");
      return false;
   }

   /**
    * Requests a token asynchronously. Nothing is returned here; the token reaches
    * HandleTokenRequest by way of mCallback and handler.
    */
   public void getAuthToken()
   {
      LogTool.FunctionInAndOut(className, "getAuthToken", InAndOut.In);
      try
      {
         if (mService != null)
            mService.getAuthToken(ASUS_SERVICE_ACCOUNT_TYPE, TOKEN_TYPE_AAE, mCallback);
      }
      catch (RemoteException e)
      {
         e.printStackTrace();
         LogTool.FunctionException(className, "getAuthToken", e);
      }
      LogTool.FunctionInAndOut(className, "getAuthToken", InAndOut.Out);
   }

   /**
    * Same flow as getAuthToken, but calls refreshAuthToken on the service; it is skipped without
    * notice while unbound.
    */
   public void refreshAuthToken()
   {
      LogTool.FunctionInAndOut(className, "refreshAuthToken", InAndOut.In);
      try
      {
         if (mService != null)
            mService.refreshAuthToken(ASUS_SERVICE_ACCOUNT_TYPE, TOKEN_TYPE_AAE, mCallback);
      }
      catch (RemoteException e)
      {
         e.printStackTrace();
         LogTool.FunctionException(className, "refreshAuthToken", e);
      }
      LogTool.FunctionInAndOut(className, "refreshAuthToken", InAndOut.Out);
   }

   /**
    * Callback stub passed to the service with every request. Its method runs on a binder thread,
    * so it only repackages the data and posts it to handler.
    */
   private IAsusAccountCallback mCallback = new IAsusAccountCallback.Stub() {

                                             @SuppressWarnings({"unchecked", "rawtypes"})
                                             @Override
                                             public void onTokenResult(Map data)
                                             {
                                                LogTool.FunctionInAndOut(className, "onTokenResult", InAndOut.In);
                                                Bundle bnd = new Bundle();
                                                // Every key and value is converted with toString, so
                                                // the receiver sees all entries as Strings whatever
                                                // their original types.
                                                for (Object key : data.keySet())
                                                {
                                                   bnd.putString(key.toString(),
                                                             data.get(key).toString());
                                                }
                                                Message m = Message.obtain();
                                                m.setData(bnd);
                                                // handleMessage never checks what, so this value
                                                // does not affect routing.
                                                m.what = 1;
                                                handler.sendMessage(m);
                                                LogTool.FunctionInAndOut(className, "onTokenResult", InAndOut.Out);

                                             }

                                          };

   /**
    * Tracks the bind started in onActivityCreated and keeps mService in step with the connection
    * state.
    */
   private ServiceConnection         mConnection  = new ServiceConnection() {
                                             public void onServiceConnected(ComponentName className,
                                                   IBinder service)
                                             {
                                                LogTool.FunctionInAndOut("AsusAccountHelper", "onServiceConnected", InAndOut.In); 
                                                LogTool.Message(Log.DEBUG, "JSP", "onServiceConnected");

                                                // asInterface wraps the binder in a proxy for
                                                // cross-process calls; from here on the request
                                                // methods reach the service.
                                                mService = IAsusAccountHelper.Stub
                                                             .asInterface(service);
                                                LogTool.FunctionInAndOut("AsusAccountHelper", "onServiceConnected", InAndOut.Out);
                                             }

                                             public void onServiceDisconnected(
                                                   ComponentName className)
                                             {
                                                LogTool.FunctionInAndOut("AsusAccountHelper", "onServiceDisconnected", InAndOut.In);
                                                // This is called when the connection with the service has been
                                                // unexpectedly disconnected -- that is, its process crashed.
                                                LogTool.Message(Log.DEBUG, "JSP", "onServiceDisconnected");
                                                // Clearing the proxy makes later requests skip the
                                                // call. The bind stays registered, so the system may
                                                // call onServiceConnected again once the service is
                                                // back.
                                                mService = null;
                                                LogTool.FunctionInAndOut("AsusAccountHelper", "onServiceDisconnected", InAndOut.Out); 
                                             }
                                          };



   /*
   * Hands token results from the service callback to HandleTokenRequest
   */
   @SuppressLint("HandlerLeak")
   private Handler                   handler      = new Handler() {
                                             // The no-argument Handler uses the looper of the
                                             // thread that constructs this helper, so
                                             // HandleTokenRequest runs there. Constructing the
                                             // helper on a thread without a looper throws at that
                                             // point.
                                             @Override
                                             public void handleMessage(Message msg)
                                             {
                                                LogTool.FunctionInAndOut(className, "handleMessage", InAndOut.In);
                                                super.handleMessage(msg);
                                                // This is the Bundle that onTokenResult attached
                                                // with setData.
                                                Bundle bnd = msg.getData();
                                                HandleTokenRequest(bnd);
                                                LogTool.FunctionInAndOut(className, "handleMessage", InAndOut.Out); 
                                             }
                                          };

}
