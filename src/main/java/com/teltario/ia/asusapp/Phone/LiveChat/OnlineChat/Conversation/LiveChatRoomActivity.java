/*
 * Runs the live chat conversation screen. It starts and binds to LiveChatAgentService, shows a
 * queue layout until an agent connects, then shows the chat list and sends typed text, photos,
 * video, audio or picked images through the service. The service calls back through
 * ChatServiceListener and ChatSessionListener. Each callback either updates the list and layouts
 * or, while the screen is stopped (isStarted false), asks the service to post a notification. Chat
 * items are added through the service, and the adapter is given the service's list on each
 * binding. Media flows run a permission check, then an external activity, then onActivityResult,
 * which turns the result into a chat item. Transfer and idle paths end in survey dialogs whose
 * Handlers send the survey, disconnect and return home.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Conversation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import core.base.app.LocalizedText;
import core.base.app.api.skill.ChannelSkillItem;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import core.base.app.settings.AppSettings;

import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.Component.UnderLineTextButton;
import com.teltario.ia.asusapp.CustomCamera.Camera2VideoActivity;
import com.teltario.ia.asusapp.CustomCamera.CustomAudioRecorder;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.ICR.IcrManager;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.ChatMessageAdapter;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service.ChatServiceListener;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service.ChatSessionListener;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service.LiveChatAgentService;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.AudioChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.ChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.DownloadChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.FileChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.PhotoChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.StatusChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.TermsChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.TextChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.item.VideoChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog.AgentDialog;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog.ConfirmLeaveDialog;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog.CsTransferHandler;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog.HotlineTransferHandler;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog.IdleHandler;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.dialog.LoginPromptDialog;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginActivity;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.fileutil.FilePathResolver;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LiveChatRoomActivity extends BaseAppbarActivity implements ChatServiceListener, View.OnClickListener, ChatSessionListener {

    private final String tag = "LiveChatRoomActivity";

    // 相關常數
    private final int audioRequestCode = 5;
    /**
     * Activity-result codes (audio 5, video 4, camera 3, file 2) share their values with the
     * permission codes below. onRequestPermissionsResult compares permission replies against these
     * result constants, so a camera request sent with requestCameraPermission 3 is answered only
     * because cameraRequestCode is also 3. Changing one side of a pair breaks that match.
     */
    private final int videoRequestCode = 4;
    private final int cameraRequestCode = 3;
    private final int pickFileRequestCode = 2;
    /**
     * Permission request codes. Each must equal its activity-result counterpart above. The
     * file-pick permission request uses pickFileRequestCode directly.
     */
    private final int requestCameraPermission = 3;
    private final int requestVideoPermission = 4;
    private final int requestAudioPermission = 5;

    // 相關狀態
    private boolean isServiceBound;
    /**
     * isStarted is true between onStart and onStop. Service callbacks use it to choose between
     * updating the visible screen and asking the service for a notification.
     */
    private boolean isStarted;
    /**
     * isChatAgain is reread from the current intent in every onStart, and onResume uses it to pick
     * the screen name it reports.
     */
    private boolean isChatAgain;
    private boolean isAddItemOpen;

    // UI 
    private BaseDialog idleHandler;
    /**
     * Built once in onCreate. backPressHandler offers transfer or restart. The two transfer
     * dialogs and idleHandler collect a survey and pass the answers to surveyHandler or
     * usSurveyHandler.
     */
    private BaseDialog backPressHandler;
    private BaseDialog csTransferHandler;
    private BaseDialog hotlineTransferHandler;
    /**
     * Stays null when re-chat is disabled, and onChatEnded then does nothing.
     */
    private AlertDialog reChatDialog;
    /**
     * Created in onContentChanged, so it already exists when onCreate continues past
     * setContentView.
     */
    private WaitingLayoutHelper waitingHelper;

    // EditText
    private EditText messageEdit;

    // Layout
    private ViewGroup chatRoomLayout;
    /**
     * Holds the attach buttons. The keyboard listener, the text watcher and the arrow click show
     * it or hide it, opposite to the send button and the add-file arrow.
     */
    private ViewGroup addItemLayout;
    private ViewGroup warningBar;

    // 按鈕
    private ImageButton sendButton;
    private ImageButton addFileArrow;
    private FrameLayout addPicButton;
    private FrameLayout addVideoButton;
    private FrameLayout addAudioButton;
    private FrameLayout addFileButton;
    private RecyclerView chatRecyclerView;
    private LinearLayoutManager layoutManager;

    // 服務與 Adapter
    private LiveChatAgentService agentService;
    /**
     * Its chat list comes from the service in onServiceConnected. New items go through the
     * service's addChat, not straight into the adapter.
     */
    private ChatMessageAdapter adapter;

    // Handler
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Carries the delayed connect and the post-login startChat, and onDestroy removes its pending
     * posts. uiHandler, also on the main looper, carries the 300 ms dialog follow-ups.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 輔助工具
    private final PhotoCaptureHelper photoHelper = new PhotoCaptureHelper();

    /**
     * Height of chatRoomLayout without the keyboard, recorded once from the first positive layout.
     * While it is still 0, no positive height is smaller, so the keyboard listener always takes
     * its keyboard-dismissed branch.
     */
    private int noKeyboardHeight = 0;

    /**
     * Opens the screen for a first connection. The skill item travels as a JSON string and the
     * locale as a Serializable extra. getChannelSkillItem and getChatLocale read them back when
     * connectRunnable runs.
     */
    public static void startLiveChat(FragmentActivity activity, ChannelSkillItem channelSkillItem, String onlineChatGreetingWord, Locale locale) {
        Intent cIntent = new Intent(activity, LiveChatRoomActivity.class);
        cIntent.putExtra("channelSkillItem", ChannelSkillItem.toJson(channelSkillItem).toString());
        cIntent.putExtra("onlineChatGreetingWord", onlineChatGreetingWord);
        cIntent.putExtra("livechatLang", locale);
        activity.startActivity(cIntent);
    }

    /**
     * Reopens the chat with chatAgain set. With CLEAR_TOP and SINGLE_TOP, an existing instance in
     * the task has the activities above it cleared and receives the intent in onNewIntent instead
     * of being recreated.
     */
    public static void startChatAgain(FragmentActivity activity) {
        Intent cIntent = new Intent(activity, LiveChatRoomActivity.class);
        cIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        cIntent.putExtra("chatAgain", true);
        activity.startActivity(cIntent);
    }

    /**
     * Hands the item to the service's addChat, then scrolls. The adapter shows the list it took
     * from the service's getChatList, so nothing is added to the adapter here. Does nothing while
     * the adapter is null.
     */
    private void addChatItem(ChatItem item) {
        if (adapter != null) {
            agentService.addChat(item);
            scrollToLastItem();
        }
    }

    /**
     * The isFinishing check keeps a repeated call from starting HomeActivity again. CLEAR_TOP with
     * SINGLE_TOP returns to an existing home screen rather than stacking a new one.
     */
    private void backToMain() {
        KeyboardHelper.hideKeyboard(this);
        if (!this.isFinishing()) {
            LogTool.trace(tag, "backToMain", LogTool.InAndOut.In);
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
        LogTool.trace(tag, "backToMain", LogTool.InAndOut.Out);
    }

    private void initViews() {
        // InitLayout
        this.chatRoomLayout = findViewById(R.id.chatroom_layout);
        this.addItemLayout = findViewById(R.id.add_item_layout);
        this.chatRecyclerView = findViewById(R.id.chat_recyclerview);
        this.messageEdit = findViewById(R.id.message);
        // Add File (Open Extra Items)
        this.addFileArrow = findViewById(R.id.add_file_arrow);
        this.addFileArrow.setOnClickListener(this);
        // Add File
        this.addFileButton = findViewById(R.id.add_file_btn);
        this.addFileButton.setOnClickListener(this);
        // Add Pic
        this.addPicButton = findViewById(R.id.add_pic_btn);
        this.addPicButton.setOnClickListener(this);
        // Add Video
        this.addVideoButton = findViewById(R.id.add_video_btn);
        this.addVideoButton.setOnClickListener(this);
        // Add Audio
        this.addAudioButton = findViewById(R.id.add_audio_btn);
        this.addAudioButton.setOnClickListener(this);
        // Add Send
        this.sendButton = findViewById(R.id.send_btn);
        this.sendButton.setOnClickListener(this);
        // layout 閒置提醒列
        Button btnKeep = findViewById(R.id.btn_keep_using);
        btnKeep.setOnClickListener(this);
        this.warningBar = findViewById(R.id.warning_bar);
        ((TextView) findViewById(R.id.warning_tv))
                .setText(String.format(getString(R.string.txt_lc_idle_warning), getString(R.string.phone_home_livechat)));

        layoutManager = new LinearLayoutManager(this);
        chatRecyclerView.setLayoutManager(layoutManager);
        adapter = new ChatMessageAdapter(this);
        chatRecyclerView.setAdapter(adapter);
        adapter.setItemClickListener(hideKeyboardListener);

        chatRoomLayout.getViewTreeObserver().addOnGlobalLayoutListener(noKeyboardLayoutListener);
        chatRoomLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Parses the JSON string put in by startLiveChat. Any exception while parsing is printed and
     * the method returns null, which connectRunnable then passes to connectNewClient.
     */
    private ChannelSkillItem getChannelSkillItem() {
        ChannelSkillItem channelSkillItem = null;
        try {
            channelSkillItem = ChannelSkillItem.fromJson(JsonParser.parseString(getIntent().getStringExtra("channelSkillItem")).getAsJsonObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelSkillItem;
    }

    /**
     * Falls back to the app default locale when there is no intent or no livechatLang extra, as
     * with startChatAgain, which sets none.
     */
    private Locale getChatLocale() {
        if (getIntent() == null)
            return AppSettings.getDefaultLocale();
        Object langOb = getIntent().getSerializableExtra("livechatLang");
        return langOb == null ? AppSettings.getDefaultLocale() : (Locale) langOb;
    }

    /**
     * 在確認離開時 呼叫相關程序
     */
    private final DialogInterface.OnClickListener leaveListener = (dialog, button) -> {
        // Used by the login prompt: leaving ends the client session before the screen closes.
        agentService.disconnectClient();
        finish();
    };

    /**
     * Takes sender then content, the reverse of the TextChatItem constructor's order.
     */
    private ChatItem createTextChatItem(String senderName, String content) {
        return new TextChatItem(content, senderName);
    }

    private void hideAgentTypingLayout() {
        LogTool.trace(tag, "hideAgentTypingLayout", LogTool.InAndOut.In);
        if (adapter != null) {
            adapter.hideTypingIndicator();
        }
        LogTool.trace(tag, "hideAgentTypingLayout", LogTool.InAndOut.Out);
    }

    /**
     * Posted 1500 ms after binding when the service has no connected client. It reads the locale
     * and skill item from whatever intent is current when it runs, and does nothing if the service
     * reference was cleared in between.
     */
    private final Runnable connectRunnable = () -> {
        if (agentService != null) {
            agentService.connectNewClient(getChatLocale(), getChannelSkillItem());
        }
    };

    /**
     * Set as the adapter's item click listener, so those clicks close the soft keyboard.
     */
    private final View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            KeyboardHelper.hideKeyboard(getActivity());
        }
    };

    /**
     * AgentDialog's transfer choice. After 300 ms it shows the hotline survey when the client's
     * company equals one of two fixed names, and the CS survey otherwise. If the service is gone
     * by then, nothing is shown.
     */
    private final DialogInterface.OnClickListener transferListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (agentService != null) {
                        String clientCompany = agentService.clientInfo.company;
                        if (clientCompany.equals("CONDUENT") || clientCompany.equals("STARTEK")) {
                            hotlineTransferHandler.show();
                        } else {
                            csTransferHandler.show();
                        }
                    }
                }
            }, 300);
        }
    };

    /**
     * AgentDialog's restart choice. After 300 ms it posts the live chat notification through the
     * service and returns home without disconnecting the client.
     */
    private final DialogInterface.OnClickListener restartListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    agentService.showLiveChatMsgNotify();
                    backToMain();
                }
            }, 300);
        }
    };

    /**
     * Requests camera, storage read and storage write together if any one is missing.
     * onRequestPermissionsResult starts the capture only when isAllGranted accepts the reply. With
     * everything already granted, the capture starts at once.
     */
    private void requestCamera() {
        LogTool.trace(tag, "camera", LogTool.InAndOut.In);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA
                            , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCameraPermission);
        } else {
            startCapturePhoto();
        }
        LogTool.trace(tag, "camera", LogTool.InAndOut.In);
    }

    /**
     * Same pattern for the audio recorder, with RECORD_AUDIO in place of CAMERA.
     */
    private void requestAudioCapture() {
        LogTool.trace(tag, "captureAudio", LogTool.InAndOut.In);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO
                    , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestAudioPermission);
        } else {
            startAudioRecorder();
        }
        LogTool.trace(tag, "captureAudio", LogTool.InAndOut.Out);
    }

    /**
     * Video needs four permissions: camera, microphone and both storage ones. If any one is
     * missing, all four are requested again.
     */
    private void requestVideoCapture() {
        LogTool.trace(tag, "captureVideo", LogTool.InAndOut.In);
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA
                            , Manifest.permission.RECORD_AUDIO
                            , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestVideoPermission);
        } else {
            startCaptureVideo();
        }
        LogTool.trace(tag, "captureVideo", LogTool.InAndOut.Out);
    }

    /**
     * File picking needs only storage read and write. The request uses pickFileRequestCode, the
     * same code the chooser's result later returns with.
     */
    private void requestFilePick() {
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    pickFileRequestCode);
        } else {
            startFileChooser();
        }
        LogTool.trace(tag, "chooseFile", LogTool.InAndOut.Out);
    }

    /**
     * Scrolls to size minus one, so five items scroll to index 4. One item gives index 0 and an
     * empty list gives -1, and neither scrolls.
     */
    private void scrollToLastItem() {
        if (layoutManager != null && adapter != null) {
            final int lastItem = adapter.getItems().size() - 1;
            if (lastItem > 0)
                layoutManager.scrollToPosition(lastItem);
        }
    }

    /**
     * Shows the indicator in the adapter, then scrolls to the position equal to the adapter's item
     * count.
     */
    private void showAgentTypingLayout() {
        LogTool.trace(tag, "showAgentTypingLayout", LogTool.InAndOut.In);
        if (adapter != null && chatRecyclerView != null) {
            adapter.showTypingIndicator();
            chatRecyclerView.scrollToPosition(adapter.getItemCount());
        }
        LogTool.trace(tag, "showAgentTypingLayout", LogTool.InAndOut.Out);
    }

    /**
     * The recorder screen returns audioPath and audioDuration extras, read in onActivityResult
     * under audioRequestCode.
     */
    private void startAudioRecorder() {
        LogTool.trace(tag, "startAudioRecorder", LogTool.InAndOut.In);
        Intent recorderIntent = new Intent(this, CustomAudioRecorder.class);
        recorderIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(recorderIntent, audioRequestCode);
        LogTool.trace(tag, "startAudioRecorder", LogTool.InAndOut.Out);
    }

    /**
     * The camera app writes into the file URI made from photoHelper's file. The result branch
     * reads the path from the helper rather than from the returned intent. A failure making the
     * file or URI is printed and no capture starts.
     */
    @SuppressWarnings("deprecation")
    private void startCapturePhoto() {
        LogTool.trace(tag, "startCapturePhoto", LogTool.InAndOut.In);
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri photoURI = FilePathResolver.getUriForFile(this, photoHelper.createImageFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, cameraRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogTool.trace(tag, "startCapturePhoto", LogTool.InAndOut.Out);
    }

    /**
     * Camera2VideoActivity returns the saved video path in its videoPath extra.
     */
    @SuppressWarnings("deprecation")
    private void startCaptureVideo() {
        LogTool.trace(tag, "startCaptureVideo", LogTool.InAndOut.In);
        Intent intent = new Intent(this, Camera2VideoActivity.class);
        startActivityForResult(intent, videoRequestCode);
        LogTool.trace(tag, "startCaptureVideo", LogTool.InAndOut.Out);
    }

    /**
     * Picks an image from external media, local items only, through a system chooser. If launching
     * throws, a toast is shown instead.
     */
    @SuppressWarnings("deprecation")
    private void startFileChooser() {
        LogTool.trace(tag, "chooseFile", LogTool.InAndOut.In);
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, this.getResources().getString(R.string.chooseimage_title)), pickFileRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showToast(this, R.string.fetch_file_failue);
        }
        LogTool.trace(tag, "chooseFile", LogTool.InAndOut.Out);
    }

    /**
     * Builds the end-of-chat dialog only when IcrManager allows re-chat. onChatEnded shows it
     * later.
     */
    private void showReChatDialog() {
        if (!IcrManager.getInstance().isReChatEnabled())
            return;

        AlertDialog.Builder cBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.re_chat_dialog_layout, null);
        TextView isServiceCompletedTxtView = dialogView.findViewById(R.id.isServiceCompletedTxt);
        UnderLineTextButton completedButton = dialogView.findViewById(R.id.completedTxt);
        UnderLineTextButton continueButton = dialogView.findViewById(R.id.continueTxt);
        isServiceCompletedTxtView.setText(IcrManager.getInstance().getReChatTitle());
        completedButton.setText(LocalizedText.localize(IcrManager.getInstance().getCompletedLabel()));
        continueButton.setText(LocalizedText.localize(IcrManager.getInstance().getContinueLabel()));
        // Completed closes the dialog and, after 300 ms, opens the hotline or CS survey by the
        // same company test as transferListener.
        completedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reChatDialog.dismiss();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (agentService != null) {
                            String clientCompany = agentService.clientInfo.company;
                            if (clientCompany.equals("CONDUENT") || clientCompany.equals("STARTEK")) {
                                hotlineTransferHandler.show();
                            } else {
                                csTransferHandler.show();
                            }
                        }
                    }
                }, 300);
            }
        });
        // Continue brings the waiting layout back and asks the service to start a new chat.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reChatDialog.dismiss();
                waitingHelper.show();
                agentService.startChat();
            }
        });
        cBuilder.setView(dialogView);
        reChatDialog = cBuilder.create();
    }

    /**
     * Hotline survey result. msg.obj carries a map of answers, which is sent before the client is
     * disconnected and the screen returns home.
     */
    private final Handler usSurveyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HashMap<String, String> resultMap = (HashMap<String, String>) msg.obj;
            agentService.sendUsSurvey(resultMap);
            agentService.disconnectClient();
            backToMain();
        }
    };

    /**
     * CS and idle survey result. msg.what carries the star rating and msg.obj the suggestion text.
     * The client is then disconnected and the screen returns home.
     */
    private final Handler surveyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int star = msg.what;
            String suggestion = (String) msg.obj;
            agentService.sendSurveyWithSuggestion(star, suggestion);
            agentService.disconnectClient();
            backToMain();
        }
    };

    /**
     * Adds the greeting under the localized greeting label. While the screen is stopped, the
     * service is also asked for a notification.
     */
    @Override
    public void onAgentGreeting(String msg) {
        String senderName = getString(R.string.onlinechat_greeting_txt);
        addChatItem(createTextChatItem(msg, senderName));
        if (!isStarted) {
            agentService.showAgentMessageNotify(this, msg, senderName);
        }
    }

    /**
     * An arriving agent message first removes any typing indicator. While the screen is stopped, a
     * notification is posted too.
     */
    @Override
    public void onAgentMessage(String messageId, String senderId, String senderName, String content) {
        hideAgentTypingLayout();
        addChatItem(createTextChatItem(senderName, content));
        if (!isStarted) {
            agentService.showAgentMessageNotify(this, senderName, content);
        }
    }

    /**
     * Replaces the waiting layout with the chat room once an agent is connected.
     */
    @Override
    public void onChatConnected() {
        waitingHelper.hide();
        AnalyticsTracker.trackScreen(this, "OnlineChat-OnlineCS-Chat");
        chatRoomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when showReChatDialog built a dialog. The keyboard is hidden before the dialog
     * shows.
     */
    @Override
    public void onChatEnded() {
        if (reChatDialog != null) {
            KeyboardHelper.hideKeyboard(this);
            reChatDialog.show();
        }
    }

    /**
     * A null item refreshes the whole list. Otherwise only the row holding that item is redrawn,
     * found with indexOf in the adapter's items.
     */
    @Override
    public void onChatItemRemoved(ChatItem chatItem) {
        if (adapter != null)
            if (chatItem != null) {
                adapter.notifyItemChanged(adapter.getItems().indexOf(chatItem));
            } else {
                adapter.notifyDataSetChanged();
            }
    }

    /**
     * A file offered by the agent becomes a download row. While stopped, the notification says a
     * download is waiting.
     */
    @Override
    public void onDownloadReceived(String senderId, String senderName, String fileId, String fileName) {
        addChatItem(new DownloadChatItem(senderId, senderName, fileId, fileName));
        if (!isStarted) {
            agentService.showAgentMessageNotify(this, senderName, getString(R.string.check_download));
        }
    }

    /**
     * The idle dialog is shown only if it is not already up, so a repeated report does not stack
     * it. A stopped screen also gets a notification.
     */
    @Override
    public void onForcedDisconnect() {
        KeyboardHelper.hideKeyboard(this);
        if (!idleHandler.isShowing()) {
            idleHandler.show();
        }
        if (!isStarted) {
            agentService.showForcedDisconnectNotify(this);
        }
    }

    /**
     * On a visible screen the warning bar appears until btn_keep_using hides it. Otherwise the
     * service posts a notification.
     */
    @Override
    public void onIdleWarning() {
        KeyboardHelper.hideKeyboard(this);
        if (isStarted) {
            warningBar.setVisibility(View.VISIBLE);
        } else {
            agentService.showIdleWarningNotify(this);
        }
    }

    /**
     * Also called when login returns without RESULT_OK, so the prompt comes back. Choosing to
     * leave runs leaveListener.
     */
    @Override
    public void onLoginRequired() {
        LoginPromptDialog cDialog = new LoginPromptDialog(this, leaveListener);
        cDialog.show();
    }

    /**
     * Both queue callbacks write into the same waiting text through updateQueuePosition.
     */
    @Override
    public void onQueuePositionUpdated(int queuePosition) {
        waitingHelper.updateQueuePosition(queuePosition);
    }

    @Override
    public void onTypingChanged(String text) {
        if (isStarted) {
            // An empty text means the agent stopped typing. Typing state is ignored while the
            // screen is not visible.
            if (text.isEmpty()) {
                hideAgentTypingLayout();
            } else {
                showAgentTypingLayout();
            }
        }
    }

    @Override
    public void onWaitingPositionChanged(int position) {
        waitingHelper.updateQueuePosition(position);
    }

    @Override
    public void onStatusChanged(StatusChatItem item) {
        addChatItem(item);
    }

    /**
     * Terms arrive as a URL and are listed under the terms label.
     */
    @Override
    public void onTermsReceived(String url) {
        String sender = getString(R.string.lc_track_terms);
        addChatItem(new TermsChatItem(sender, url));
    }

    /**
     * Registered only in onServiceConnected, so it runs only after the service is bound.
     */
    private final TextWatcher messageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit sends the current text as typing status and restarts the idle timer. It
            // also returns the input row to send mode: arrow and send button shown, attach buttons
            // hidden.
            if (agentService != null) {
                if (editable != null) {
                    agentService.sendTyping(editable.toString());
                }
                agentService.startIdleTimer();
                addFileArrow.setVisibility(View.VISIBLE);
                addItemLayout.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The login result is handled first and returns before the cancel check, so a cancelled login
     * still brings the prompt back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.loginRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // startChat runs 200 ms later on mainHandler, whose pending posts onDestroy
                // removes.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        agentService.startChat();
                    }
                }, 200);
            } else {
                onLoginRequired();
            }
            return;
        }

        // Any cancelled capture or pick is dropped without a message.
        if (resultCode == Activity.RESULT_CANCELED)
            return;

         // The picked content URI is resolved to a file path. If that fails, the invalid-file
         // toast is shown and nothing is sent.
         if (requestCode == pickFileRequestCode && resultCode == Activity.RESULT_OK && null != data) {
             try {
                 Uri uri = data.getData();
                 LogTool.debug("Robin", "IMAGE fileUri = " + uri.toString());
                 addChatItem(new FileChatItem(FilePathResolver.getFilePath(getActivity(), uri)));
                 AnalyticsTracker.trackSentEvent("OnlineChat_Sent_File_sent_file", "file", "sent", "ServiceTab/OnlineChat/Sent/File");
             } catch (Exception e) {
                 e.printStackTrace();
                 DialogUtil.showToast(this, R.string.invalid_upload_file);
             }
        } else if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            // The camera result needs no intent data. The path is the one photoHelper made before
            // the capture started.
            try {
                addChatItem(new PhotoChatItem(photoHelper.getCapturedPath()));
                AnalyticsTracker.trackSentEvent("OnlineChat_Sent_Pic_sent_file", "file", "sent", "ServiceTab/OnlineChat/Sent/Pic");
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtil.showToast(this, R.string.fetch_file_failue);
            }
        } else if (requestCode == videoRequestCode && resultCode == Activity.RESULT_OK && null != data) {
            // The path comes from Camera2VideoActivity's videoPath extra. A missing extra gives
            // null.
            String path = data.getStringExtra("videoPath");
            LogTool.debug("Robin", "videoPath: " + path);
            addChatItem(new VideoChatItem(path));
            AnalyticsTracker.trackSentEvent("OnlineChat_Sent_Video_sent_file", "file", "sent", "ServiceTab/OnlineChat/Sent/Video");
        } else if (requestCode == audioRequestCode && resultCode == Activity.RESULT_OK && null != data) {
            // The duration defaults to 0 when the recorder set none.
            int audioDuration = data.getIntExtra("audioDuration", 0);
            String path = data.getStringExtra("audioPath");
            LogTool.debug("Robin", "Audio: " + path);
            LogTool.debug("Robin", "Audio Dur: " + audioDuration);
            addChatItem(new AudioChatItem(path, audioDuration));
            AnalyticsTracker.trackSentEvent("OnlineChat_Sent_Voice_sent_file", "file", "sent", "ServiceTab/OnlineChat/Sent/Voice");
        }
    }

    /**
     * While still queued, back disconnects the client and closes at once. Once chatting,
     * AgentDialog asks whether to transfer or restart.
     */
    @Override
    public void onBackPressed() {
        KeyboardHelper.hideKeyboard(this);
        if (waitingHelper.isShowing()) {
            AnalyticsTracker.trackClick("OnlineChat_Waiting_GoTop_clicked_button", "ServiceTab/OnlineChat/OnlineCS/Waiting/GoTop");
            if (agentService != null)
                agentService.disconnectClient();
            super.onBackPressed();
        } else {
            backPressHandler.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Keep using hides the idle bar, restarts the idle timer and cancels the hint timer.
            case R.id.btn_keep_using:
                warningBar.setVisibility(View.GONE);
                agentService.startIdleTimer();
                agentService.cancelHintTimer();
                break;
            case R.id.send_btn:
                // Every send tap restarts the idle timer, even when the text is empty and nothing
                // is sent.
                agentService.startIdleTimer();
                String textStr = messageEdit.getText().toString();
                if (adapter != null && !TextUtils.isEmpty(textStr)) {
                    AnalyticsTracker.trackSentEvent("OnlineChat_MessageSent_sent_message", "message", "sent", "ServiceTab/OnlineChat/MessageSent");
                    // Clearing the field fires messageWatcher with empty text, which sends an
                    // empty typing state. sendMessage returns the item that addChatItem then adds.
                    messageEdit.setText("");
                    addChatItem(agentService.sendMessage(textStr)); //create and send to agent
                    scrollToLastItem();                //scroll to the last message
                }
                break;
            // The arrow hides itself and shows the attach buttons in its place.
            case R.id.add_file_arrow:
                isAddItemOpen = true;
                addFileArrow.setVisibility(View.GONE);
                addItemLayout.setVisibility(View.VISIBLE);
                break;
            // Each attach button logs its click, then goes through the permission check for that
            // media type.
            case R.id.add_audio_btn:
                AnalyticsTracker.trackClick("OnlineChat_selected_Voice_selected_file", "ServiceTab/OnlineChat/Selected/Audio");
                requestAudioCapture();
                break;
            case R.id.add_video_btn:
                AnalyticsTracker.trackClick("OnlineChat_selected_Video_selected_file", "ServiceTab/OnlineChat/Selected/Video");
                requestVideoCapture();
                break;
            case R.id.add_pic_btn:
                AnalyticsTracker.trackClick("OnlineChat_selected_Pic_selected_file", "ServiceTab/OnlineChat/Selected/Pic");
                requestCamera();
                break;
            case R.id.add_file_btn:
                AnalyticsTracker.trackClick("OnlineChat_selected_File_selected_file", "ServiceTab/OnlineChat/Selected/File");
                requestFilePick();
                break;
            default:
                break;
        }
    }

    /**
     * setContentView calls this hook, so waitingHelper and all views are bound inside
     * setContentView in onCreate. The dialogs and the restore branch after it rely on that.
     */
    @Override
    public void onContentChanged() {
        waitingHelper = new WaitingLayoutHelper(this);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogTool.trace(tag, "onCreate", LogTool.InAndOut.In);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livechat_conversation_activity);

        // Asks to leave when the screen comes back without an active chat. Confirming returns
        // home.
        BaseDialog leaveDialog = new ConfirmLeaveDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                backToMain();
            }
        });
        // The transfer and idle dialogs report through surveyHandler, except the hotline one,
        // which uses usSurveyHandler.
        backPressHandler = new AgentDialog(this, transferListener, restartListener);
        csTransferHandler = new CsTransferHandler(this, surveyHandler);
        hotlineTransferHandler = new HotlineTransferHandler(this, usSurveyHandler);
        idleHandler = new IdleHandler(this, surveyHandler);
        showReChatDialog();

        // All three paths bind to the service. Only a first launch also starts it, so the service
        // keeps running on its own after this screen unbinds.
        Intent cIntent = new Intent(this, LiveChatAgentService.class);
        // A restored screen skips the waiting layout and asks to leave unless the service is in
        // its Chating state.
        if (savedInstanceState != null) {
            waitingHelper.hide();
            chatRoomLayout.setVisibility(View.VISIBLE);
            // service 不在聊天狀態時，詢問用戶是否離開
            if (LiveChatAgentService.getState() != LiveChatAgentService.ServiceState.Chating)
                leaveDialog.show();
        } else {
            // 判斷是第一次上線，還是 chat again
            if (getIntent().getBooleanExtra("chatAgain", false)) {
                // Chat again follows the same rule as a restored screen.
                waitingHelper.hide();
                chatRoomLayout.setVisibility(View.VISIBLE);
                if (LiveChatAgentService.getState() != LiveChatAgentService.ServiceState.Chating)
                    leaveDialog.show();
            } else {
                // First launch starts the service, shows the waiting layout and hides the chat
                // until onChatConnected.
                startService(cIntent);
                waitingHelper.show();
                chatRoomLayout.setVisibility(View.GONE);
            }
        }
        bindService(cIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        KeyboardHelper.hideKeyboard(this);
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (isServiceBound) {
            // Listeners are cleared before unbinding, so the service no longer calls back into
            // this screen.
            agentService.clearListeners();
            unbindService(serviceConnection);
            isServiceBound = false;
            agentService = null;
        }
        // Removes both layout listeners. noKeyboardLayoutListener may already have removed itself.
        if (chatRoomLayout != null) {
            chatRoomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            chatRoomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(noKeyboardLayoutListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogTool.trace(tag, "onNewIntent", LogTool.InAndOut.In);
        super.onNewIntent(intent);
        // onStart reads the "chatAgain" extra from getIntent, so the reused screen keeps this one.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        KeyboardHelper.hideKeyboard(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogTool.trace(tag, "onRequestPermissionsResult", LogTool.InAndOut.In);

        // Each reply starts the matching action only when isAllGranted accepts the results. A
        // denial falls through with no message.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answering for read external storage permission request
        if (requestCode == pickFileRequestCode && isAllGranted(grantResults)) {
            startFileChooser();
            return;
        }
        if (requestCode == cameraRequestCode && isAllGranted(grantResults)) {
            startCapturePhoto();
            return;
        }
        if (requestCode == videoRequestCode && isAllGranted(grantResults)) {
            startCaptureVideo();
            return;
        }
        if (requestCode == audioRequestCode && isAllGranted(grantResults)) {
            startAudioRecorder();
            return;
        }
        LogTool.trace(tag, "onRequestPermissionsResult", LogTool.InAndOut.Out);
    }

    /**
     * onStart has already read isChatAgain, so a chat-again screen reports the chat screen name
     * and a first launch reports the waiting one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isChatAgain) {
            AnalyticsTracker.trackScreen(this, "OnlineChat-OnlineCS-Chat");
        } else {
            AnalyticsTracker.trackScreen(this, "ServiceTab-OnlineChat-OnlineCS-Waiting");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From here on, service callbacks update the screen instead of asking for notifications.
        isStarted = true;
        // 清除 LC 通知
        NotificationManagerCompat.from(this).cancel(LiveChatAgentService.messageNotifyId);
        // Both live chat notifications are cleared each time the screen becomes visible.
        NotificationManagerCompat.from(this).cancel(LiveChatAgentService.noticeNotifyId);

        this.isChatAgain = getIntent().getBooleanExtra("chatAgain", false);
        // On chat again the list is redrawn in full. If bound, the idle timer restarts and the
        // hint timer is cancelled; if not yet bound, onServiceConnected does the same for a
        // connected client.
        if (isChatAgain) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                scrollToLastItem();
            }
            if (isServiceBound) {
                agentService.startIdleTimer();
                agentService.cancelHintTimer();
            }
        }
    }

    @Override
    protected void onStop() {
        // Shows a warning toast while a client is still connected, then marks the screen stopped
        // so later events become notifications.
        if (agentService != null && agentService.isClientConnected()) {
            DialogUtil.showLongToast(this,
                    String.format(getString(R.string.toast_lc_5min_warning), getString(R.string.phone_home_livechat)));
        }
        isStarted = false;
        super.onStop();
    }

    /**
     * The service has finished its logic, so we could close the ui
     */
    @Override
    public void onServiceEnded() {
        DialogUtil.showDisconnectDialog(this);
        finish();
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's local binder, so the service object is used directly.
            LiveChatAgentService.LocalBinder binder = (LiveChatAgentService.LocalBinder) service;
            agentService = binder.getService();
            isServiceBound = true;
            // This screen becomes both the service listener and the session listener. onDestroy
            // and onServiceDisconnected clear them.
            agentService.setListener((ChatServiceListener) getActivity());
            agentService.setMessageListener((ChatSessionListener) getActivity());
            // A connected client means a chat is already running: the list is loaded and scrolled,
            // and the timers are reset. Otherwise the list is loaded and a new connection is
            // requested 1500 ms later through connectRunnable.
            if (agentService.isClientConnected()) {
                if (adapter != null) {
                    adapter.setChatList(agentService.getChatList());
                    scrollToLastItem();
                    agentService.startIdleTimer();
                    agentService.cancelHintTimer();
                }
            } else {
                if (adapter != null) {
                    adapter.setChatList(agentService.getChatList());
                }
                mainHandler.postDelayed(connectRunnable, 1500);
            }
            // The adapter gets the service after either branch. The text watcher is attached only
            // now.
            adapter.setAgentService(agentService);
            if (messageEdit != null)
                messageEdit.addTextChangedListener(messageWatcher);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On an unexpected loss of the service, the listeners are cleared and the reference is
            // dropped.
            isServiceBound = false;
            agentService.clearListeners();
            agentService = null;
        }
    };

    /**
     * Records the chat room height the first time layout gives a positive value, then removes
     * itself. A zero-height pass leaves it registered for the next layout.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener noKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (chatRoomLayout != null) {
                int chatRoomHeight = chatRoomLayout.getHeight();
                if (chatRoomHeight > 0) {
                    // 記錄無鍵盤時的 Layout 高度
                    noKeyboardHeight = chatRoomHeight;
                    // 取得後移除 Listener
                    chatRoomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                LogTool.debug("Robin", "no_keyboard_layout_height: " + noKeyboardHeight);
            }
        }
    };

    /**
     * Compares each new chat room height with the recorded no-keyboard height. A smaller height,
     * for example 1100 against 1800, means the keyboard is up, so the send button and arrow are
     * shown. An equal or larger height, as on the first measured layout, shows the attach buttons
     * instead.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Last height acted on, so repeated layouts at the same height change nothing.
        private int initHeight = 0;

        @Override
        public void onGlobalLayout() {
            if (chatRoomLayout != null) {
                int chatRoomHeight = chatRoomLayout.getHeight();
                if (chatRoomHeight > 0 && initHeight != chatRoomHeight) {
                    if (noKeyboardHeight > chatRoomHeight) {
                        LogTool.debug("Robin", "THE KEYBORAD iS SHOWN");
                        addItemLayout.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                        addFileArrow.setVisibility(View.VISIBLE);
                    } else {
                        LogTool.debug("Robin", "THE KEYBORAD iS DISMISS");
                        sendButton.setVisibility(View.GONE);
                        addFileArrow.setVisibility(View.GONE);
                        addItemLayout.setVisibility(View.VISIBLE);
                    }
                    initHeight = chatRoomHeight;
                }
            }
        }
    };

    /**
     * Base activity hooks: the app bar title and the up button.
     */
    @Override
    protected int getTitleResId() {
        return R.string.phone_home_livechat;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * Makes the target file for a camera capture and remembers its path for onActivityResult. Each
     * call replaces the remembered path.
     */
    @SuppressLint("SimpleDateFormat")
    private class PhotoCaptureHelper {

        private String capturedPath = null;

        /**
         * Names the file PIC_ plus a 17-digit timestamp down to the millisecond, in the app cache
         * directory with a .png extension. new File only builds the path and does not create the
         * file.
         */
        public File createImageFile() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            String imageFileName = "PIC_" + simpleDateFormat.format(new Date());
            File imageFile = new File(LiveChatRoomActivity.this.getCacheDir(), imageFileName + ".png");
            LogTool.debug("Robin", "imageFileName: " + imageFileName);
            capturedPath = imageFile.getAbsolutePath();
            LogTool.debug("Robin", "capturePhotoTempFilePath: " + capturedPath);
            return imageFile;
        }

        /**
         * Null until createImageFile has run.
         */
        public String getCapturedPath() {
            return capturedPath;
        }

    }

    /**
     * Wraps the waiting layout, its queue text and its two web buttons. It looks the views up in
     * the activity, so the content view must already be set.
     */
    private class WaitingLayoutHelper implements View.OnClickListener {

        private final RelativeLayout waitingLayout;
        private final TextView statusText;

        public WaitingLayoutHelper(Activity activity) {
            this.waitingLayout = activity.findViewById(R.id.waiting_layout);
            this.statusText = activity.findViewById(R.id.connect_status);
            activity.findViewById(R.id.to_hl).setOnClickListener(this);
            activity.findViewById(R.id.to_cs).setOnClickListener(this);
        }

        /**
         * to_cs opens the email page and to_hl the call-support page. Both log a click first.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.to_cs:
                    showStartTMSSDialog();
                    break;
                case R.id.to_hl:
                    showStartHotlineDialog();
                    break;
                default:
                    break;
            }
        }

        /**
         * Builds the call-support page address from the country code.
         */
        private void showStartHotlineDialog() {
            LogTool.trace(tag, "showStartHotlineDialog", LogTool.InAndOut.In);
            AnalyticsTracker.trackClick("OnlineChat_Waiting_Call_clicked_button", "ServiceTab/OnlineChat/OnlineCS/Waiting/CallUs");
            LaunchBrowser.loadFromURL(getActivity(), AnalyticsTracker.buildWebUrl(AppSettings.getCountryCode(), "MyASUS-ServiceTab-OnlineChat-OnlineCS-Waiting-CallSupport-WebPage"));
            LogTool.trace(tag, "showStartHotlineDialog", LogTool.InAndOut.Out);
        }

        /**
         * Builds the email page address from the service region rather than the country code.
         */
        private void showStartTMSSDialog() {
            LogTool.trace(tag, "showStartTMSSDialog", LogTool.InAndOut.In);
            AnalyticsTracker.trackClick("OnlineChat_Waiting_Email_clicked_button", "ServiceTab/OnlineChat/OnlineCS/Waiting/EmailUs");
            LaunchBrowser.loadFromURL(getActivity(), AnalyticsTracker.buildWebUrl(AppSettings.getServiceRegion(), "MyASUS-ServiceTab-OnlineChat-OnlineCS-Waiting-EmailUs-WebPage"));
            LogTool.trace(tag, "showStartTMSSDialog", LogTool.InAndOut.Out);
        }

        public void hide() {
            waitingLayout.setVisibility(View.GONE);
        }

        public boolean isShowing() {
            return waitingLayout.getVisibility() == View.VISIBLE;
        }

        public void show() {
            waitingLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Shows the zero-based position plus one, so 0 reads as 1. The parentheses make the
         * addition happen before concatenation; without them, 2 would print as 21.
         */
        public void updateQueuePosition(int queuePosition) {
            statusText.setText(getString(R.string.LiveChat_enque) + "\n" + getString(R.string.LiveChat_waitperson) + (queuePosition + 1));
        }

    }

}
