/*
 * Wraps a SignalR hub connection to a tenant's chat service and turns its events into overridable
 * hooks. Connect builds the connection, registers the state, reconnect and close handlers,
 * subscribes to the hub events and starts the connection. Server events update the shared fields
 * mInstantId, mCallID and mIsChatCreated, and most are forwarded to the protected On* methods
 * through mHandler. Outgoing calls such as BeginChat, SendMessage, SendFile, Typing, GetPosition
 * and EndChat invoke hub methods. They require Connect to have run, most also require the
 * Connected state, and message and file calls further need a chat created by a join event.
 */
package com.weldemex.uimsdk;

import android.os.Handler;

import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import com.github.signalr4j.client.Action;
import com.weldemex.SignalR.ConnectionState;
import com.github.signalr4j.client.LogLevel;
import com.github.signalr4j.client.Logger;
import com.github.signalr4j.client.StateChangedCallback;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import com.github.signalr4j.client.hubs.SubscriptionHandler;
import com.github.signalr4j.client.hubs.SubscriptionHandler1;
import com.github.signalr4j.client.hubs.SubscriptionHandler2;
import com.github.signalr4j.client.hubs.SubscriptionHandler3;

/**
 * UIM Client SDK
 *
 */
public class UIMClient {
    private static final String TAG = "uimsdk";

    /**
     * Created in Connect and null until then, so every method that touches them needs Connect to
     * have run first.
     */
    private HubConnection mConn = null;
    private HubProxy mHub = null;
    private String mSystemUrl = "";

    private String mTenantId;
    /**
     * Call id taken from join events. It is the target of every invoke and the prefix of generated
     * message and file ids.
     */
    private String mCallID = "";
    /**
     * Instance id set by the login and move events. A non-empty value marks a live session, which
     * mutes some state reports and lets the close handler schedule reconnects.
     */
    private String mInstantId = "";
    /**
     * The SDK's own state, kept apart from signalr4j's state enum.
     */
    private ConnectionState mCurrentState = ConnectionState.Disconnected;

    /**
     * Per-client counters that start at 1 and are appended to generated ids. mReconnectCount
     * counts timer restarts and is reset after a successful start.
     */
    private int mMsgSerial = 1;
    private int mFileSerial = 1;
    private int mReconnectCount = 0;

    /**
     * Set by a join from another instance and cleared by logout, our own leave or EndChat.
     */
    private AtomicBoolean mIsChatCreated = new AtomicBoolean(false);

    /**
     * A static Handler made with no Looper argument is bound to the Looper of the thread that
     * first loads this class, so the posted hooks run on that thread.
     */
    private static Handler mHandler = new Handler();

    public UIMClient(String tenantId) {
        mTenantId = tenantId;
    }

    /**
     *  是否有效会话
     * @return
     */
    private Boolean CheckAvailableChat(){
        // A chat counts as usable only when both hold. Losing the connection blocks sends even
        // while the flag is still set.
        if (!mIsChatCreated.get() || mCurrentState != ConnectionState.Connected){
            return false;
        }
        return true;
    }

    private void SendTransferCompleted(String fileID, String fileName) {

        if (!CheckAvailableChat()) {
            return;
        }

        // Announces an uploaded file as a "file" message carrying the server-side file id and the
        // display name.
        mHub.invoke("message", mCallID, "file", fileID, fileName);
    }

    /**
     * 连接状态变化
     * @param new_state
     */
    private void SetCurrentState(final ConnectionState new_state) {

        // Repeats are dropped, so OnStatusChange fires only on an actual change.
        if (mCurrentState == new_state){
            return;
        }
        mCurrentState = new_state;

        mHandler.post( new Runnable() {
            public void run() {
                // Reports the state captured at this change, so each transition reaches the app.
                OnStatusChange(new_state);
            }
        });
    }

    public void BeginChat(String wUID, String wName, String wGroup, String wPhone, String wEmail,
                          String wDescription, String wLink, Map<String, String> wContract) {

        // Ignored without feedback unless connected with no chat yet.
        if (mIsChatCreated.get() || mCurrentState != ConnectionState.Connected){
            return;
        }
        mCallID = "";

        // Writes into the caller's map, so wContract must be non-null and mutable, and any
        // existing entries for these keys are replaced.
        wContract.put("Inquiry", wDescription);
        wContract.put("PhoneNo", wPhone);
        wContract.put("EMail", wEmail);
        // Nothing is returned here. Outcomes arrive only through the hub events subscribed in
        // Connect.
        mHub.invoke("userLogin", mTenantId, wUID, wName, wGroup, wPhone, wEmail, wLink, wContract);
    }

    /**
     * 连接到IM服务器 注册回调函数
     * @param iContractUrl
     */
    public void Connect(String iContractUrl) {

        mSystemUrl = iContractUrl;
        // The tenant id goes in the connection query string.
        String wQs = "tenant=" + mTenantId;/*tenant是客户id租户id*/

        mConn = new HubConnection(iContractUrl, wQs, true, new Logger(){
            @Override
            public void log(String wMessage, LogLevel wLevel) {
                wLevel.toString();
            }
        });

        //初始化连接
        mConn.stateChanged( new StateChangedCallback(){

            public void stateChanged(com.github.signalr4j.client.ConnectionState oldState, com.github.signalr4j.client.ConnectionState newState) {

                newState.toString();
                // Once mInstantId is set, Connecting and Disconnected are no longer reported and
                // Connected is recorded silently. Reconnecting is always reported. Example: after
                // login, a drop and recovery shows the app only Reconnecting, while mCurrentState
                // still returns to Connected.
                switch (newState) {

                    case Connecting:
                        if (mInstantId.length() == 0 ){
                            SetCurrentState(ConnectionState.Connecting);
                        }
                        break;
                    case Connected:

                        if (mInstantId.length() == 0 ){
                            SetCurrentState(ConnectionState.Connected);//初始化
                        } else {
                            // The direct assignment skips SetCurrentState, so no hook fires, but
                            // CheckAvailableChat passes again.
                            mCurrentState = ConnectionState.Connected;
                        }
                        break;
                    case Reconnecting:

                        SetCurrentState(ConnectionState.Reconnecting);//重连中
                        break;
                    case Disconnected:

                        if (mInstantId.length() == 0 ){
                            SetCurrentState(ConnectionState.Disconnected);
                        }
                        break;
                }

            }
        });

        //初始化重连
        mConn.reconnected(new Runnable(){

            public void run() {

                // After SignalR's own reconnect, move re-attaches the session. The server's move
                // event may then replace mInstantId.
                mHub.invoke("move", mTenantId, mInstantId);
            }
        });


        mConn.closed(new Runnable(){

            public void run(){

                // Disconnect and EndChat clear mInstantId, so a close they cause schedules no
                // retry.
                if ( mInstantId.length() == 0 ) return;

                //5秒后重连
                Timer wReconnectTimer = new Timer(false);
                // A single attempt 5 seconds later, run on the Timer's own thread rather than
                // mHandler.
                wReconnectTimer.schedule(new TimerTask() {

                    public void run() {
                        // Counts 0 to 11 each start a connection, so 12 attempts run. A 13th
                        // expiry gives up.
                        if (mReconnectCount >= 12) {//最大重连次数

                            // Reports Disconnected directly. Because SetCurrentState drops a
                            // repeat, this fires no second hook if Disconnected was already
                            // recorded.
                            Disconnect();
                            SetCurrentState(ConnectionState.Disconnected);

                        } else {

                            String MESSAGE = "Timer Reconnecting " + mReconnectCount;

                            //连接中
                            mReconnectCount++;
                            // On success, re-attach the session and reset the counter so a later
                            // close gets the full 12 attempts again.
                            mConn.start().done(new Action<Void>() {
                                @Override
                                public void run(Void obj) throws Exception {

                                    String MESSAGE = "move InstantId:" + mInstantId;
                                    mHub.invoke("move", mTenantId, mInstantId);
                                    mReconnectCount = 0;
                                }
                            });
                        }
                    }
                }, 5000);

            }
        });

        //创建HubProxyEntityHub
        try {

            mHub = mConn.createHubProxy("entityHub");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        //服务器返回登录验证成功Login
        mHub.on("login",new SubscriptionHandler1<String>() {

            @Override
            public void run(String msg){

                // A non-empty id here switches the state handler into session mode.
                mInstantId = msg;
            }
        }, String.class);

        //服务器返回登出logout
        mHub.on("logout", new SubscriptionHandler(){

            @Override
            public void run(){

                // Posted so the hook runs on the handler thread. The call id is cleared only after
                // the hook has received it.
                mHandler.post(new Runnable() {
                    public void run() {

                        // Ends the chat only if one exists, and reports the call id.
                        if (mIsChatCreated.get()) {

                            OnChatDestroyed(mCallID);
                            mCallID = "";
                            mIsChatCreated.set(false);
                        }
                    }
                });
            }
        });

        //服务器返回move
        mHub.on("move", new SubscriptionHandler1<String>() {

            @Override
            public void run(String msg){

                mInstantId = msg;
            }
        }, String.class);

        //服务器端执行方法movefailure
        mHub.on("movefailure", new SubscriptionHandler2<String, String>(){

            @Override
            public void run(String msg1, String msg2){

                String MESSAGE = "MoveFailure Code:"+ msg1 + " Reason:" + msg2;
                // Disconnect clears mInstantId, so the close that follows does not start timer
                // retries.
                Disconnect();
            }
        }, String.class, String.class);

        //已进入坐席队列，请等待
        mHub.on("enqueue", new SubscriptionHandler2<String, Integer>() {

            @Override
            public void run(final String msg1, final Integer msg2) {

                mHandler.post(new Runnable() {
                    public void run() {
                        // Only the integer argument reaches the hook.
                        OnEnqueue(msg2);
                    }
                });

            }
        }, String.class, Integer.class);

        //响应 加入方法join
        mHub.on("join", new SubscriptionHandler3<String, EntityInfo, EntityInfo>() {

            @Override
            public void run(final String msg1, final EntityInfo msg2, final EntityInfo msg3) {

                mHandler.post(new Runnable() {
                    public void run() {

                        String MESSAGE = "Event InstId:" + msg2.InstId + " this InstId:" + mInstantId;

                        // A join for another instance is an agent arriving, which creates the
                        // chat. Our own join only records the call id. mCallID and the flag are
                        // set before the callbacks run, so sends made inside them are accepted.
                        if (!msg2.InstId.equals(mInstantId)) {
                            mCallID = msg1;
                            mIsChatCreated.set(true);
                            OnAgentJoined(msg2.Id, msg2.Name);
                            OnChatCreated(msg1);
                        } else {
                            mCallID = msg1;
                        }
                    }
                });
            }
        }, String.class, EntityInfo.class, EntityInfo.class);

        //响应方法leave
        mHub.on("leave", new SubscriptionHandler3<String, EntityInfo, String>() {

            @Override
            public void run(final String msg1, final EntityInfo msg2, final String msg3) {

                mHandler.post(new Runnable() {
                    public void run() {
                        // A leave from another instance is an agent leaving. Our own leave ends
                        // the chat with the call id carried by the event.
                        if (!msg2.InstId.equals(mInstantId)) {

                            OnAgentLeft(msg2.Id);
                        }
                        else {

                            if (mIsChatCreated.get()) {

                                OnChatDestroyed(msg1);
                                mCallID = "";
                                mIsChatCreated.set(false);
                            }
                        }
                    }
                });
            }
        }, String.class, EntityInfo.class, String.class);

        mHub.on("message", new SubscriptionHandler2<String, ChatMessage>(){

            @Override
            public void run(String msg1, final ChatMessage chatMessage)
            {
                mHandler.post( new Runnable() {

                    @Override
                    public void run() {
                        // Dispatches on Type. For text, Link is passed as the content type. For
                        // file, Link is the file id and Content is the file name. Any other type
                        // is dropped.
                        if( "text".equals(chatMessage.Type)) {
                            OnMessageNotify(chatMessage.Link, chatMessage.SenderId, chatMessage.SenderName, chatMessage.Content);
                        } else if ( "file".equals(chatMessage.Type) ){
                            OnFileNotify(chatMessage.SenderId, chatMessage.SenderName, chatMessage.Link, chatMessage.Content);
                        }
                    }
                });
            }
        }, String.class, ChatMessage.class);

        //坐席响应超时
        mHub.on("timeout", new SubscriptionHandler1<String>() {

            @Override
            public void run(String msg1){
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The hub's timeout event always maps to code 1001.
                        OnError(1001,"ACD_TIMEOUT");
                    }
                });
            }
        }, String.class);

        //坐席在队列中的位置
        mHub.on("position", new SubscriptionHandler2<String, Integer>() {

            @Override
            public void run(final String msg1, final Integer msg2) {
                mHandler.post(new Runnable() {
                    public void run() {
                        OnPositionResp(msg2);
                    }
                });

            }
        }, String.class, Integer.class);

        //坐席在输入中
        mHub.on("typing", new SubscriptionHandler3<String, String, String>(){

            @Override
            public void run(final String msg1, final String msg2, final String msg3){
                mHandler.post(new Runnable() {
                    public void run() {
                        // Only the third argument reaches the hook.
                        OnAgentTyping(msg3);
                    }
                });

            }
        }, String.class, String.class, String.class);

        //启动异步执行
        mConn.start();
    }

    /**
     * Disconnect from the Contact
     */
    public void Disconnect() {

        // EndChat sends leave only when connected. Any exception is swallowed, including the one
        // thrown when Connect never ran and mConn is null.
        try {
            EndChat();
            mInstantId = "";
            mConn.stop();

        } catch (Exception ignored) { }
    }

    /**
     * 结束会话
     */
    public void EndChat() {

        // Needs only the Connected state, not an existing chat, so leave may be sent with an empty
        // mCallID.
        if (mCurrentState != ConnectionState.Connected) {
            return;
        }

        mHub.invoke("leave", mCallID);
        mCallID = "";
        mInstantId = "";
        mIsChatCreated.set(false);
    }


    /**
     * 获取文件
     * @param mediaLinkId
     * @param savePath
     */
    public void GetFile(String mediaLinkId, String savePath) {

        if (!CheckAvailableChat()) {
            return;
        }

        String MESSAGE = "GetFile FileID:%1$s";
        String.format(MESSAGE, mediaLinkId);

        mFileSerial++;

        // The MediaLink overrides forward to the hooks only while the chat is still usable, so
        // progress arriving after the chat ends is dropped.
        MediaLink wML = new MediaLink(mSystemUrl, mCallID, mediaLinkId) {

            protected void OnProgressUpdate(String iFileId, int iProgress) {

                if (CheckAvailableChat()) {
                    OnFileTransferProgress(iFileId, iProgress);
                }
            }

            protected void OnTransferCompleted(String iFileId, String oPath) {

                if (CheckAvailableChat()) {
                    OnFileTransferCompleted(iFileId);
                }
            }
        };

        wML.GetFile (mediaLinkId, savePath);

    }

    /**
     * 当前位置
     */
    public void GetPosition() {

        // The answer comes back through the position event and reaches OnPositionResp.
        if (mCurrentState != ConnectionState.Connected) {
            return;
        }

        mHub.invoke("getPosition", mCallID);
    }

    /**
     *  获取状态
     * @return
     */
    public ConnectionState GetStatus() {

        return mCurrentState;
    }

    /**
     *  发送文件
     * @param filePath
     * @return
     */
    public String SendFile(final String filePath) {

        if (!CheckAvailableChat()) {
            return "";
        }

        // Example: mCallID "abc" and mFileSerial 7 give "abcF0007". The ',' flag groups larger
        // values, so 1000 gives "abcF1,000". Locale.US keeps the digits and separator fixed.
        String final_file_id = String.format(Locale.US, "%1$sF%2$,04d", mCallID, mFileSerial);

        String MESSAGE = "SendFile FileID:%1$s";
        String.format(MESSAGE, final_file_id);

        // Bumped after use so the next file in this client gets a different id.
        mFileSerial++;


        MediaLink wML = new MediaLink(mSystemUrl, mCallID, final_file_id) {

            protected void OnProgressUpdate(String iFileId, int iProgress) {
                if (CheckAvailableChat()) {
                    OnFileTransferProgress(iFileId, iProgress);
                }
            }

            protected void OnTransferCompleted(String iFileId, String outFileName) {

                if (CheckAvailableChat()) {
                    OnFileTransferCompleted(iFileId);
                    // Takes the text after the last '/'. For "/sdcard/a/b.png" this is "b.png",
                    // and a path with no '/' is kept whole because lastIndexOf returns -1.
                    String wFileName = filePath.substring(filePath.lastIndexOf("/") +1);
                    SendTransferCompleted(outFileName, wFileName);
                }
            }
        };

        wML.SendFile(filePath);

        // An empty string returned earlier means no usable chat and no transfer started.
        return final_file_id;
    }


    /**
     * 发送文字消息
     * @param msgText
     * @return
     */
    public String SendMessage(String msgText) {

        if (!CheckAvailableChat()) {
            return "";
        }

        // Example: mCallID "abc" and mMsgSerial 1 give "abcC0001". The text and file counters are
        // separate, so "C" and "F" ids do not collide.
        String final_msgid = String.format(Locale.US, "%1$sC%2$,04d", mCallID, mMsgSerial);
        mMsgSerial++;

        mHub.invoke("message", mCallID, "text", final_msgid, msgText);

        return final_msgid;
    }

    /**
     *  发送状态
     * @param msgText
     */
    public void Typing(String msgText) {

        if (!CheckAvailableChat()) {
            return;
        }

        mHub.invoke("Typing", mCallID, msgText);

    }


    //-------------------  Callbacks



    protected void OnStatusChange(ConnectionState status) {
    }


    /**
     * The hooks are empty by default and meant to be overridden. Those posted through mHandler run
     * on its thread, while the file-transfer hooks are called directly from the MediaLink
     * overrides.
     */
    protected void OnChatCreated(String iCallGUID) {

    }


    protected void OnEnqueue(Integer iPosition) {

    }


    protected void OnFileTransferProgress(String iFileId, Integer iProgress) {

    }

    protected void OnFileTransferCompleted(String iFileId) {

    }


    protected void OnAgentJoined(String iAgentId, String iAgentName) {

    }

    protected void OnAgentLeft(String iAgentId) {

    }

    protected void OnAgentTyping(String iText) {

    }


    protected void OnPositionResp(Integer iPosition){

    }


    /**
     * iContentType receives the message's Link field.
     */
    protected void OnMessageNotify(String iContentType, String iSenderId, String iSenderName, String iContent) {

    }


    /**
     * iFileId receives the message's Link field and iFileName its Content.
     */
    protected void OnFileNotify(String iSenderId, String iSenderName, String iFileId, String iFileName) {

    }


    protected void OnChatDestroyed(String iCallGUID) {

    }

    /**
     * The only code raised here is 1001, from the timeout event.
     */
    protected void OnError(Integer iCode, String iError) {

    }
}
