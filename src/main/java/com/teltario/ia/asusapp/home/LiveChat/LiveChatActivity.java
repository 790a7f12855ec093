/*
 * Hosts one live-chat session inside a tab group. It reads the agent name and description from the
 * launch extras and shows them, then places a ChatRoom fragment under the tag "ChatRoom". Events
 * from the connection (messages, file notices, transfer progress) are handed to that fragment.
 * Requests from the fragment and its adapter (send text, pick or shoot an image, upload, download,
 * open links) go to the lobby activity's client, or to other apps through intents launched on the
 * parent activity. Lifecycle methods keep the lobby's onPause_flag and the main screen's
 * leave-menu entry in step with this screen, and a like/dislike survey dialog ends the chat.
 */
package com.teltario.ia.asusapp.home.LiveChat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyASUSDirUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.CheckRuntimePermissionUtils;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.UIComponent.TabGroupChildActivity;
import com.teltario.ia.asusapp.home.LiveChat.ChatAdapter.OnCASendFileRequestedListener;
import com.teltario.ia.asusapp.home.LiveChat.ChatRoom.OnAddContentListener;
import com.teltario.ia.asusapp.home.LiveChat.ChatRoom.OnGetFileRequestedListener;
import com.teltario.ia.asusapp.home.LiveChat.ChatRoom.OnSendFileRequestedListener;
import com.teltario.ia.asusapp.home.LiveChat.ChatRoom.OnSendMessageRequestedListener;
import com.selderio.http.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveChatActivity extends TabGroupChildActivity implements
        OnAddContentListener, OnGetFileRequestedListener,
        OnSendFileRequestedListener, OnSendMessageRequestedListener,
        OnCASendFileRequestedListener {
    /**
     * Tag passed to every LogTool call in this class.
     */
    private final String className = LiveChatActivity.class.getSimpleName();
    public int left_status = 0;

    private Bundle bundle;
    /**
     * Request codes for the parent's startActivityForResult; handleActivityResult checks for
     * imagePick and treats any other code as the camera result.
     */
    public static final int imagePick = 7;
    private static final int Camera = 8;
    /**
     * Lobby activity that owns the chat client and chatId; onCreate looks it up, and most methods
     * here assume it is non-null.
     */
    private Pad_Lobby pad_Lobby;
    /**
     * Set to the storage folder in onCreate, then to a timestamped file path by
     * startCapturePicture; handleActivityResult reads it when the camera returns.
     */
    private String imagePath = "";

    private TextView skill_type;
    private TextView service_name;

    // Satisfication Dialog
    private AlertDialog satisficationAfDialog;
    private AlertDialog AgentLeftDialog;
    private AlertDialog DisconnectDialog;
    private Button like;
    private Button dislike;
    /**
     * Survey choice: "1" means like, "2" means dislike.
     */
    private String surveyValue = "1";
    /**
     * Tab group host; dialogs, toasts and activity launches use it as their context because this
     * child runs inside it.
     */
    private TabGroupActivity parentActivity;

    // Live chat variable
    private String agentName, Description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", InAndOut.In);
        setContentView(R.layout.livechat_activity);
        
        // Looked up by the key Pad_Lobby.class.toString() in the live-chat tab's local activity
        // manager, so the lobby must already have been started there under that key.
        pad_Lobby = (Pad_Lobby) MyGlobalVars.tabPadLiveChat
                .getLocalActivityManager().getActivity(
                        Pad_Lobby.class.toString());

        // Must be set before findView, because createAlertDialog builds the survey dialog on
        // parentActivity.
        parentActivity = (TabGroupActivity) getParent();

        findView();
        // getBundle fills agentName and Description, so it must run before the two setText calls.
        getBundle();
        service_name.setText(agentName);
        skill_type.setText(Description);

        // The fragment receives the same extras bundle this activity was launched with.
        Fragment title = new ChatRoom();
        title.setArguments(bundle);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // "ChatRoom" is the tag that every forwarding method below passes to findFragmentByTag;
        // renaming it here alone would make all of them find nothing.
        ft.replace(R.id.livechat_frag, title, "ChatRoom");
        ft.commit();

        imagePath = MyASUSDirUtility.returnMyASUSFolderPath();
        new MyASUSDirUtility(MyGlobalVars.mMain);

        LogTool.FunctionInAndOut(className, "onCreate", InAndOut.Out);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.In);
        // While this screen is visible, every action-bar button is hidden except the leave entry;
        // invalidateOptionsMenu makes the main activity rebuild the menu from action_menu.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_leave] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(getParent().getResources().getString(R.string.phone_home_livechat));
        // The lobby sees 0 while this screen is resumed and 1 after onPause.
        pad_Lobby.onPause_flag = 0;
        LogTool.FunctionInAndOut(className, "onResume", InAndOut.Out);
    }

    @Override
    public void onPause() {
        LogTool.FunctionInAndOut(className, "onPause", InAndOut.In);
        super.onPause();
        pad_Lobby.onPause_flag = 1;
        LogTool.FunctionInAndOut(className, "onPause", InAndOut.Out);
    }

    @Override
    public void onStop() {
        LogTool.FunctionInAndOut(className, "onStop", InAndOut.In);
        // All three dialogs are closed when this child stops, so none stays on screen over another
        // tab.
        if (satisficationAfDialog != null && satisficationAfDialog.isShowing()){
            satisficationAfDialog.dismiss();
        }

        if (AgentLeftDialog != null && AgentLeftDialog.isShowing()){
            AgentLeftDialog.dismiss();
        }

        if (DisconnectDialog != null && DisconnectDialog.isShowing()){
            DisconnectDialog.dismiss();
        }

        LogTool.FunctionInAndOut(className, "onStop", InAndOut.Out);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.In);
        super.onDestroy();
        // Undoes onResume's leave-menu flag once the chat screen is gone.
        MyGlobalVars.mMain.action_menu[MainActivity.menu_leave] = 0;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        LogTool.FunctionInAndOut(className, "onDestroy", InAndOut.Out);
    }

    private void getBundle() {
        LogTool.FunctionInAndOut(className, "getBundle", InAndOut.In);
        // Assumes the launch intent carries extras; without them getString would be called on
        // null.
        bundle = this.getIntent().getExtras();
        Description = bundle.getString("Description");
        agentName = bundle.getString("AgentName");
        LogTool.FunctionInAndOut(className, "getBundle", InAndOut.Out);
    }

    protected void MessageSent(String msgid) {
        LogTool.FunctionInAndOut(className, "MessageSent", InAndOut.In);

        // Same pattern in each forwarder below: find the fragment by tag and drop the event
        // silently if it is not attached.
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag(
                "ChatRoom");
        if (chatroom != null) {
            chatroom.MessageSent(msgid);
        }
        LogTool.FunctionInAndOut(className, "MessageSent", InAndOut.Out);
    }

    protected void MessageReceive(String content, boolean opening) {
        LogTool.FunctionInAndOut(className, "MessageReceive", InAndOut.In);
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag(
                "ChatRoom");
        if (chatroom != null) {
            chatroom.MessageReceive(content, opening);
        }
        LogTool.FunctionInAndOut(className, "MessageReceive", InAndOut.Out);
    }

    protected void downloadFileNotice(String senderid, String sendername,
            String fileid, String filename) {
        LogTool.FunctionInAndOut(className, "downloadFileNotice", InAndOut.In);
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag(
                "ChatRoom");
        if (chatroom != null) {
            // Only notices whose sender name matches the chat room's agent name reach the
            // fragment; notices from anyone else are ignored.
            if (sendername.equals(chatroom.getAgentName())) {
                chatroom.downloadFileNotice(fileid, filename);
            }

        }
        LogTool.FunctionInAndOut(className, "downloadFileNotice", InAndOut.Out);
    }

    protected void FileTransferProgress(String fileId, Integer progress) {
        LogTool.FunctionInAndOut(className, "FileTransferProgress", InAndOut.In);
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag(
                "ChatRoom");
        if (chatroom != null) {
            chatroom.FileTransferProgress(fileId, progress);
        }
        LogTool.FunctionInAndOut(className, "FileTransferProgress",
                InAndOut.Out);
    }

    protected void FileTransferCompleted(String fileId) {
        LogTool.FunctionInAndOut(className, "FileTransferCompleted", InAndOut.In);
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag(
                "ChatRoom");
        if (chatroom != null) {
            chatroom.FileTransferCompleted(fileId);
        }
        LogTool.FunctionInAndOut(className, "FileTransferCompleted",
                InAndOut.Out);
    }

    public void refresh_his() {
        LogTool.FunctionInAndOut(className, "refresh_his", InAndOut.In);
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag(
                "ChatRoom");
        if (chatroom != null) {
            chatroom.refresh_his();
        }
        LogTool.FunctionInAndOut(className, "refresh_his", InAndOut.Out);
    }

    private void findView() {
        LogTool.FunctionInAndOut(className, "findView", InAndOut.In);
        skill_type = (TextView) findViewById(R.id.type2);
        service_name = (TextView) findViewById(R.id.name);
        // Builds the survey dialog during onCreate, so it exists before disconnectedByUser can be
        // called.
        createAlertDialog();
        LogTool.FunctionInAndOut(className, "findView", InAndOut.Out);
    }

    public void fiveMinsDisconnected() {
        LogTool.FunctionInAndOut(className, "fiveMinsDisconnected", InAndOut.In);
        // Ends the session at once through the lobby, without showing the survey dialog.
        pad_Lobby.clientDisconnect();
        LogTool.FunctionInAndOut(className, "fiveMinsDisconnected", InAndOut.Out);
    }
    public void disconnectedByUser() {
        LogTool.FunctionInAndOut(className, "disconnectedByUser", InAndOut.In);
        // Only shows the survey dialog; the disconnect itself happens when the user confirms,
        // through lc_Leave.
        if (satisficationAfDialog != null && !satisficationAfDialog.isShowing()) {
            satisficationAfDialog.show();
        }
        LogTool.FunctionInAndOut(className, "disconnectedByUser", InAndOut.Out);
    }

    /**
     * build satisfication dialog
     */
    private void createAlertDialog() {
        LogTool.FunctionInAndOut(className, "createAlertDialog", InAndOut.In);
        Builder satisficationAfDialogBuilder = new Builder(parentActivity);
        View v = LayoutInflater.from(parentActivity).inflate(
                R.layout.satisfication_dialog, null);
        satisficationAfDialogBuilder.setTitle(parentActivity.getResources().getString(R.string.txt_livechatleave_title));
        // Confirming runs lc_Leave, which disconnects and switches to the first tab; cancel just
        // closes the dialog.
        satisficationAfDialogBuilder.setPositiveButton(R.string.check, lc_Leave);
        satisficationAfDialogBuilder.setNegativeButton(R.string.cancel, null);
        satisficationAfDialogBuilder.setView(v);
        satisficationAfDialog = satisficationAfDialogBuilder.create();

        like = (Button) v.findViewById(R.id.btn_like);
        like.setOnClickListener(
                new OnClickListener(){
                    @Override
                    public void onClick(View arg0) {
                        // Each tap records the choice and submits it immediately, so tapping both
                        // buttons sends two results.
                        surveyValue = "1";
                        sendSurvey(surveyValue);
                    }

                }
        );

        dislike = (Button) v.findViewById(R.id.btn_dislike);
        dislike.setOnClickListener(
                new OnClickListener(){
                    @Override
                    public void onClick(View arg0) {
                        surveyValue = "2";
                        sendSurvey(surveyValue);
                    }

                }
        );

        LogTool.FunctionInAndOut(className, "createAlertDialog", InAndOut.Out);
    }

    /**
     * send status to service
     */
    private void sendSurvey(final String satisfication){
        LogTool.FunctionInAndOut(className, "sendSurvey", InAndOut.In);
        // Work runs on a new thread so the API call stays off the UI thread; button restyling is
        // posted back with runOnUiThread because views may only be changed on the UI thread.
        Thread setSurvey = new Thread(new Runnable(){

            @Override
            public void run() {
                // The finishing check skips only the restyle; the survey result below is still
                // sent.
                if (!isFinishing())
                {
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Any value other than "1" is styled as a dislike.
                            if (satisfication.equals("1")){
                                // Like
                                like.setTextColor(parentActivity.getResources().getColor(R.color.lc_survey_button));
                                like.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.chat_like_p), null, null, null);
                                dislike.setTextColor(parentActivity.getResources().getColor(R.color.gray2));
                                dislike.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.chat_unlike_n), null, null, null);
                            }else{
                                // Dislike
                                like.setTextColor(parentActivity.getResources().getColor(R.color.gray2));
                                like.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.chat_like_n), null, null, null);
                                dislike.setTextColor(parentActivity.getResources().getColor(R.color.lc_survey_button));
                                dislike.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.chat_unlike_p), null, null, null);
                            }
                        }
                    });
                }
                // With an empty chatId there is no chat to attach the result to, so nothing is
                // sent.
                if (pad_Lobby.chatId.length() > 0){
                    MyGlobalVars.Api.setSurveyResult(pad_Lobby.chatId, satisfication);
                }
            }

        });
        setSurvey.start();
        LogTool.FunctionInAndOut(className, "sendSurvey", InAndOut.Out);
    }

    public void agentleftDialog() {
        LogTool.FunctionInAndOut(className, "agentleftDialog", InAndOut.In);
        // Not cancelable, so the user must press the button, which runs the lobby's
        // agent_left_check listener. disconnedDialog uses the same listener. Each call replaces
        // the field, so onStop can close only the most recent dialog.
        AgentLeftDialog = new AlertDialog.Builder(parentActivity)
        .setMessage(R.string.lc_agentleft)
        .setPositiveButton(R.string.check, pad_Lobby.agent_left_check)
        .setCancelable(false).create();
        AgentLeftDialog.show();
        LogTool.FunctionInAndOut(className, "agentleftDialog", InAndOut.Out);
    }

    public void disconnedDialog() {
        LogTool.FunctionInAndOut(className, "disconnedDialog", InAndOut.In);
        DisconnectDialog = new AlertDialog.Builder(parentActivity)
        .setMessage(R.string.lc_dis_suddently)
        .setPositiveButton(R.string.check, pad_Lobby.agent_left_check)
        .setCancelable(false).create();
        DisconnectDialog.show();
        LogTool.FunctionInAndOut(className, "disconnedDialog", InAndOut.Out);
    }

    //ADDCONTENT
    @Override
    public void addContent(String msg) {

    }

    //GETFILE
    @Override
    public String GetFile() {
        return null;
    }

    //SENDMESSAGE
    @Override
    public String SendMessage(String msg) {
        LogTool.FunctionInAndOut(className, "SendMessage", InAndOut.In);
        LogTool.FunctionReturn(className, "SendMessage");
        // Returns whatever the lobby client's SendMessage returns.
        return pad_Lobby.client.SendMessage(msg);
    }

    //CHOOSEFILE
    @Override
    public void chooseFile() {
        LogTool.FunctionInAndOut(className, "chooseFile", InAndOut.In);
        // The result goes to the parent activity, not to this child; handleActivityResult is the
        // entry point that processes it with request code imagePick.
        Intent choose = new Intent(Intent.ACTION_PICK);
        choose.setType("image/*");
        parentActivity.startActivityForResult(
                Intent.createChooser(
                        choose,
                        getResources().getString(R.string.chooseimage_title)),
                imagePick);
        LogTool.FunctionInAndOut(className, "chooseFile", InAndOut.Out);
    }

    //CAMERA
    @Override
    public void camera() {
        LogTool.FunctionInAndOut(className, "camera", InAndOut.In);

        // Below Android M, permissions are granted at install, so the camera starts directly. On
        // newer versions a missing CAMERA permission triggers a request with code 111, and this
        // call does not start the capture.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            startCapturePicture();
        }else{
            if (ContextCompat.checkSelfPermission(MyGlobalVars.mMain, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                CheckRuntimePermissionUtils.checkCameraPermission(MyGlobalVars.mMain, 111);
            }else{
                startCapturePicture();
            }
        }

        LogTool.FunctionInAndOut(className, "camera", InAndOut.Out);
    }

    //STARTCAMERA
    public void startCapturePicture(){
        LogTool.FunctionInAndOut(className, "startCapturePicture", InAndOut.In);

        // The pattern gives names like LiveChatYY_MM_DD_hh_mm_ss.jpg. Two captures in the same
        // second get the same name, and the delete below clears the older file first.
        SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
        String currentDateandTime = sdf.format(new Date());
        imagePath = MyASUSDirUtility.returnMyASUSFolderPath() + "LiveChat"+currentDateandTime+".jpg";
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
        Uri output = Uri.fromFile(file);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app to write the full image to this file instead of
        // returning a thumbnail.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Set before the launch so the live-chat tab knows the camera activity is in front.
        MyGlobalVars.tabPadLiveChat.cameraON = true;
        parentActivity.startActivityForResult(cameraIntent, Camera);
        LogTool.FunctionInAndOut(className, "startCapturePicture", InAndOut.Out);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        LogTool.FunctionInAndOut(className, "handleActivityResult", InAndOut.In);
        // A null intent or null URI is ignored without feedback; only a URI that cannot be turned
        // into a file path shows the failure toast.
        if (requestCode == imagePick){
            if (data != null) {
                Uri filePathFromActivity = data.getData();
                if (filePathFromActivity != null) {
                    String realPath = FileUtil.getRealPathFromUri(parentActivity, filePathFromActivity);
                    if (realPath != null) {
                        Uri.parse(realPath);
                        ChatRoom chatroom = (ChatRoom)getFragmentManager().findFragmentByTag("ChatRoom");
                        if (chatroom != null) {
                            chatroom.loadFile(realPath);
                        }
                    } else {
                        Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.fetch_file_failue), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }else{
            // A cancelled capture leaves cameraON true. A completed one loads the file and sets
            // cameraON to false.
            if (resultCode == LiveChatActivity.RESULT_CANCELED){
                MyGlobalVars.tabPadLiveChat.cameraON = true;
            }
            else{
                LogTool.Message(Log.DEBUG, "JSP", "IMAGE PATH = " + imagePath);
                ChatRoom chatroom = (ChatRoom)getFragmentManager().findFragmentByTag("ChatRoom");
                if (chatroom != null) {
                    // Relies on imagePath still holding the path from startCapturePicture. If
                    // onCreate runs again in between, imagePath is back to the bare folder path.
                    chatroom.loadFile(imagePath);
                }
                MyGlobalVars.tabPadLiveChat.cameraON = false;
            }
        }
        LogTool.FunctionInAndOut(className, "handleActivityResult", InAndOut.Out);
    }

    //CASENDFILE
    @Override
    public void CASendFile(String tag) {
        LogTool.FunctionInAndOut(className, "CASendFile", InAndOut.In);
        ChatRoom chatroom = (ChatRoom)getFragmentManager().findFragmentByTag("ChatRoom");
        // The chat room maps its item tag to a local path. The client's upload returns an id,
        // which is stored against the same tag.
        String path = chatroom.TransTagToPath(tag);
        LogTool.Message(Log.DEBUG, "JSP", "UPLOAD PATH = " + path);
        String id = null;
        if (path != null) {
            id = pad_Lobby.client.SendFile(path);
        }else{
            LogTool.Message(Log.DEBUG, "JSP", "FILE PATH = NULL");
        }
        if (id != null) {
            chatroom.setFileId(tag, id);
        }else{
            LogTool.Message(Log.DEBUG, "JSP", "FILE id = NULL");
        }
        LogTool.FunctionInAndOut(className, "CASendFile", InAndOut.Out);
    }

    //CARejectFile
    @Override
    public void CARejctFile(String tag) {
        LogTool.FunctionInAndOut(className, "CARejctFile", InAndOut.In);
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
        // Tells the chat room to drop the pending upload for this tag.
        chatroom.cancelloadFile(tag);
        LogTool.FunctionInAndOut(className, "CARejctFile", InAndOut.Out);
    }

    //CADownloadFile
    @Override
    public void CADownloadFile(String file_id, String file_name) {
        LogTool.FunctionInAndOut(className, "CADownloadFile", InAndOut.In);
        LogTool.Message(Log.DEBUG, "JSP", "CADownloadFile file_id = " + file_id);
        // The target is the storage folder plus the name supplied with the file, so the name is
        // checked before anything is written. For example, folder "/s/app/" with name "../x.txt"
        // resolves to "/s/x.txt" and is refused.
        String folder = MyASUSDirUtility.returnMyASUSFolderPath();
        String target = folder + file_name;
        if (!isInsideFolder(folder, target)) {
            LogTool.Message(Log.DEBUG, "JSP", "CADownloadFile invalid file name");
            LogTool.FunctionInAndOut(className, "CADownloadFile", InAndOut.Out);
            return;
        }
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
        // The chat room is told about the download before the client starts writing to target.
        chatroom.DownloadFile(file_id, target);
        pad_Lobby.client.GetFile(file_id, target);
        LogTool.FunctionInAndOut(className, "CADownloadFile", InAndOut.Out);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. A separator is appended to
     * the base so "/s/app2/f" does not pass for base "/s/app". A target equal to the folder itself
     * has no trailing separator and fails. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String full = new File(path).getCanonicalPath();
            return full.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //CARejectDownloadFile
    @Override
    public void CARejectDownloadFile(String file_id) {
        LogTool.FunctionInAndOut(className, "CARejectDownloadFile", InAndOut.In);
        LogTool.Message(Log.DEBUG, "JSP", "CARejectDownloadFile file_id = " + file_id);
        ChatRoom chatroom = (ChatRoom) getFragmentManager().findFragmentByTag("ChatRoom");
        // Tells the chat room the user declined this file id; nothing is sent to the client here.
        chatroom.rejectDownloadFile(file_id);
        LogTool.FunctionInAndOut(className, "CARejectDownloadFile", InAndOut.Out);
    }

    //CAViewWeb
    @Override
    public void CAViewWeb(String url){
        LogTool.FunctionInAndOut(className, "CAViewWeb", InAndOut.In);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        LaunchBrowser.loadFromURL(parentActivity, url);
        LogTool.FunctionInAndOut(className, "CAViewWeb", InAndOut.Out);
    }

    //CAViewEmail
    @Override
    public void CAViewEmail(String email)
    {
        LogTool.FunctionInAndOut(className, "CAViewEmail", InAndOut.In);

        try {
            // fromParts builds a mailto URI from the address. If no app can handle it, the
            // exception is logged and nothing else happens.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
            parentActivity.startActivity(emailIntent);
        } catch (ActivityNotFoundException activityException) {
            activityException.printStackTrace();
            LogTool.FunctionException(className, "CAViewEmail", activityException);
        }
        LogTool.FunctionInAndOut(className, "CAViewEmail", InAndOut.Out);
    }
    //CAViewDial
    @Override
    public void CAViewDial(String number)
    {
        LogTool.FunctionInAndOut(className, "CAViewDial", InAndOut.In);
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            callIntent.setData(Uri.parse("tel:" + number));
            parentActivity.startActivity(callIntent);
        } catch (android.content.ActivityNotFoundException activityException) {
            activityException.printStackTrace();
            LogTool.FunctionException(className, "CAViewDial", activityException);
        }
        LogTool.FunctionInAndOut(className, "CAViewDial", InAndOut.Out);
    }

    /**
     * Survey dialog's confirm action: close the lobby connection, then show the main host's first
     * tab.
     */
    private DialogInterface.OnClickListener lc_Leave = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            pad_Lobby.clientDisconnect();
            MyGlobalVars.mMain.MainTabHost.setCurrentTab(0);
        }
    };
}
