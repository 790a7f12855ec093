/*
 * Runs the live support chat screen, first as a waiting view while the user is queued and then as
 * a chatroom once an agent connects. onCreate registers the activity as a listener for each
 * LiveChatManager callback and then calls setContentView, which triggers onContentChanged to bind
 * the views and attach to the manager; the views it binds must exist before onCreate toggles the
 * two layouts. Chat rows live in LiveChatManager's shared messages list, which ChatAdapter
 * displays and addMessage appends to. mainHandler runs a two-stage idle timeout (4 minutes, then 1
 * more) that ends the chat. workerHandler drives the initial connect and queue-position polling.
 * The attachment grid launches pickers, the camera and recorders under request codes 2 to 5, and
 * onActivityResult turns each result into a chat item.
 */
package com.teltario.ia.asusapp.Phone.LiveChat;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.model.SurveyRequest;
import com.teltario.ia.asusapp.BaseActivity;
import com.teltario.ia.asusapp.CustomCamera.Camera2VideoActivity;
import com.teltario.ia.asusapp.CustomCamera.CustomAudioRecorder;
import com.teltario.ia.asusapp.CustomCamera.MediaRecordActivity;
import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.PermissionUtil;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.Phone.LiveChat.item.AgentMessageItem;
import com.teltario.ia.asusapp.Phone.LiveChat.item.AudioItem;
import com.teltario.ia.asusapp.Phone.LiveChat.item.ChatItem;
import com.teltario.ia.asusapp.Phone.LiveChat.item.ConnectedItem;
import com.teltario.ia.asusapp.Phone.LiveChat.item.FileItem;
import com.teltario.ia.asusapp.Phone.LiveChat.item.GalleryItem;
import com.teltario.ia.asusapp.Phone.LiveChat.item.PhotoItem;
import com.teltario.ia.asusapp.Phone.LiveChat.item.UserMessageItem;
import com.teltario.ia.asusapp.Phone.LiveChat.item.VideoItem;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;
import com.teltario.ia.asusapp.Phone.SupportInquiry.SupportInquiryActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.AlertDialogFromApp;
import com.teltario.ia.asusapp.UIComponent.BaseDialog;
import com.teltario.ia.asusapp.UIComponent.CustomWebView;
import com.teltario.ia.asusapp.util.DialogUtil;
import com.teltario.ia.asusapp.util.KeyboardHelper;
import com.teltario.ia.asusapp.UIComponent.IntentHelper;
import com.teltario.ia.asusapp.UIComponent.LayoutUtil;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.analytics.AnalyticsTracker;
import com.teltario.ia.asusapp.notify.NotifyHelper;
import com.fileutil.FilePathResolver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveChatConversationActivity extends BaseActivity implements LiveChatManager.QueueListener, LiveChatManager.AgentMessageListener, LiveChatManager.ConnectListener, LiveChatManager.TypingListener, LiveChatManager.DisconnectListener, LiveChatManager.PositionListener, LiveChatManager.NoResponseListener,LiveChatManager.SessionClosedListener,LiveChatManager.FileMessageListener{
    @Override
    public void onContentChanged() {
        // Runs as a side effect of setContentView, so every view field used by onCreate and the
        // listeners is assigned here before anything reads it.
        waitingLayout = (RelativeLayout) findViewById(R.id.waiting_layout);
        // The image height tracks the screen width by a fixed ratio, e.g. a width of 1080 gives a
        // height of about 609, and the int cast truncates any fraction.
        LayoutUtil.setViewHeight(findViewById(R.id.img), (int) (MyGlobalVars.screenWidth * .5638888888888889));
        connectStatus = (TextView) findViewById(R.id.connect_status);
        Button toHl = (Button) findViewById(R.id.to_hl);
        Button toCs = (Button) findViewById(R.id.to_cs);
        toHl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackPath("ServiceMain/OnlineChat/OnlineCS/Waiting/CallSupport");
                // Both waiting-screen buttons open a dialog that lets the user either end the chat
                // or keep it alive while switching to another support channel.
                showStartHotlineDialog();
            }
        });
        toCs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackPath("ServiceMain/OnlineChat/OnlineCS/Waiting/EmailSupport");
                showStartTmssDialog();
            }
        });
        chatroomLayout = (RelativeLayout) findViewById(R.id.chatroom_layout);
        attachmentGrid = (GridView) findViewById(R.id.attachment_grid);
        attachmentGrid.setAdapter(new AttachmentAdapter(activity));
        attachmentGrid.setOnItemClickListener(attachmentClickListener);
        chatRecyclerView = (RecyclerView) findViewById(R.id.chat_recyclerview);
        // Returning false leaves the touch to the RecyclerView so scrolling still works; only on
        // finger lift are the attachment grid and keyboard dismissed.
        chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideAttachmentLayout();
                    closeKeyboard();
                }
                return false;
            }
        });
        messageInput = (EditText) findViewById(R.id.message);
        // Looks up the same chatroom layout as the field above; the transition animates children
        // appearing, disappearing and resizing over 200 ms, such as the attachment grid toggling.
        RelativeLayout chatroomLayout = (RelativeLayout) findViewById(R.id.chatroom_layout);
        LayoutTransition transition = new LayoutTransition();
        transition.enableTransitionType(LayoutTransition.APPEARING);
        transition.enableTransitionType(LayoutTransition.CHANGING);
        transition.enableTransitionType(LayoutTransition.DISAPPEARING);
        transition.setDuration(200);
        chatroomLayout.setLayoutTransition(transition);

        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the input while the grid is open closes the grid so the keyboard and the
                // grid are not both shown.
                if (attachmentGrid.getVisibility() == View.VISIBLE) {
                    hideAttachmentLayout();
                }
            }
        });
        addFileButton = (ImageButton) findViewById(R.id.addfile);
        addFileButton.setOnClickListener(addFileClickListener);
        addFileArrowButton = (ImageButton) findViewById(R.id.addfile_arrow);
        addFileArrowButton.setOnClickListener(addFileClickListener);
        ImageButton sendButton = (ImageButton) findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = messageInput.getText().toString();
                // Empty input is ignored. prepareMessage returns an id that ties the local
                // UserMessageItem to the outgoing message, and sending also counts as activity for
                // the idle timer.
                if (message.length() > 0) {
                    AnalyticsTracker.trackEvent("message", "sent", "ServiceMain/OnlineChat/MessageSent");
                    resetIdleTimer();
                    String msgId=LiveChatManager.getInstance().prepareMessage(message);
                    addMessage(createUserMessage(msgId, message));
                    messageInput.setText("");
                }
            }
        });
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing events are forwarded only while connected, and each change sends the
                // whole current text rather than the changed part.
                if(LiveChatManager.getInstance().isConnected()) {
                    LiveChatManager.getInstance().connection.Typing(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit restarts the idle countdown, so typing alone keeps the session from
                // timing out.
                resetIdleTimer();
            }
        });

        Button keepUsing = (Button) findViewById(R.id.btn_keep_using);
        keepUsing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogTool.logPhase(tag, "keep_connecting click", LogTool.InAndOut.In);
                // Dismisses the idle warning; resetIdleTimer also cancels a pending
                // forcedEndRunnable, so the forced end is called off.
                warningBar.setVisibility(View.GONE);
                resetIdleTimer();
                LogTool.logPhase(tag, "keep_connecting click", LogTool.InAndOut.Out);
            }
        });
        warningBar = (RelativeLayout) findViewById(R.id.warning_bar);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(chatRecyclerView.getContext()));
        // The adapter is built on the manager's own messages list, so items appended by addMessage
        // show up after refreshItem without copying.
        chatAdapter = new ChatAdapter(this, LiveChatManager.getInstance().messages);
        chatRecyclerView.setAdapter(chatAdapter);
        // Shows history already held by the manager, such as when the screen is re-created during
        // an ongoing chat.
        scrollToLastAndUpdate();

        LiveChatManager.getInstance().attachView(this);

    }
    private void closeKeyboard(){
        KeyboardHelper.hideKeyboard(activity);
    }
    private void showAgentTyping() {
        LogTool.logPhase(tag, "showAgentTypingLayout", LogTool.InAndOut.In);
        if(chatAdapter!=null && chatRecyclerView!=null) {
            chatAdapter.showTyping();
            // Moves the list to the typing row so the indicator is visible even if the user had
            // scrolled up.
            chatRecyclerView.scrollToPosition(chatAdapter.getTypingPosition());
        }
        LogTool.logPhase(tag, "showAgentTypingLayout", LogTool.InAndOut.Out);
    }

    private void hideAgentTyping() {
        LogTool.logPhase(tag, "hideAgentTypingLayout", LogTool.InAndOut.In);
        if(chatAdapter!=null) {
            chatAdapter.hideTyping();
        }
        LogTool.logPhase(tag, "hideAgentTypingLayout", LogTool.InAndOut.Out);
    }

    @Override
    public void onTyping(String s) {
        // An empty string from the manager means the agent stopped typing; any other text shows
        // the indicator.
        if (s.isEmpty()) {
            hideAgentTyping();
        } else {
            showAgentTyping();
        }
    }

    private ChatItem createUserMessage(String msgId,String text) {
        // Tags the message with the logged-in account id so the row can be rendered as sent by the
        // user.
        return new UserMessageItem(this,msgId, text, LoginManager.getInstance().getAccountId());
    }

    private ChatItem createAgentMessage(String text) {
        // Agent rows carry the agent id stored on the manager when the agent connected.
        return new AgentMessageItem(text, LiveChatManager.getInstance().agentId);
    }
    private void showStartTmssDialog() {
        LogTool.logPhase(tag, "showStartTMSSDialog", LogTool.InAndOut.In);
        // Both choices go to the inquiry form; only the negative button also ends the chat and
        // closes this screen.
        new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(R.string.five_minutes_limit)
                .setNegativeButton(R.string.set_connection_closed, tmssCloseListener)
                .setPositiveButton(R.string.keep_connection_alive, tmssKeepListener).create().show();
        LogTool.logPhase(tag, "showStartTMSSDialog", LogTool.InAndOut.Out);
    }

    private void showStartHotlineDialog() {
        LogTool.logPhase(tag, "showStartHotlineDialog", LogTool.InAndOut.In);
        // Same dialog as the email one, but both choices open the hotline page in a web view.
        new androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(R.string.five_minutes_limit)
                .setNegativeButton(R.string.set_connection_closed, hotlineCloseListener)
                .setPositiveButton(R.string.keep_connection_alive, hotlineKeepListener).create().show();
        LogTool.logPhase(tag, "showStartHotlineDialog", LogTool.InAndOut.Out);
    }

    private BaseDialog ratingDialog;
    private BaseDialog exitDialog;

    /**
     * Opens the country-specific hotline URL with SSO support, then ends the chat and finishes.
     * The new activity is started before finish so the user lands on it rather than on the
     * previous screen.
     */
    private DialogInterface.OnClickListener hotlineCloseListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            AnalyticsTracker.trackEvent("dialog", "clicked", "ServiceMain/OnlineChat/OnlineCS/StopConnect");
            String url = GetCountryParameter.getInstance().getUrl();
            Intent intent = new Intent(activity, CustomWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("supportSSO", true);
            intent.setAction(activity.getResources().getString(R.string.phone_home_hotline));
            activity.startActivity(intent);
            LiveChatManager.getInstance().endChat();
            finish();
        }
    };

    private DialogInterface.OnClickListener tmssCloseListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            AnalyticsTracker.trackEvent("dialog", "clicked", "ServiceMain/OnlineChat/OnlineCS/StopConnect");
            Intent intent = new Intent(activity, SupportInquiryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
            LiveChatManager.getInstance().endChat();
            finish();
        }
    };
    /**
     * Opens the inquiry form without ending the chat, so the session stays alive in the manager
     * while this activity goes to the background.
     */
    private DialogInterface.OnClickListener tmssKeepListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            AnalyticsTracker.trackEvent("dialog", "clicked", "ServiceMain/OnlineChat/OnlineCS/KeepConnect");
            Intent intent = new Intent(activity, SupportInquiryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
        }
    };
    /**
     * Same as hotlineCloseListener minus endChat and finish, leaving the session running.
     */
    private DialogInterface.OnClickListener hotlineKeepListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            AnalyticsTracker.trackEvent("dialog", "clicked", "ServiceMain/OnlineChat/OnlineCS/KeepConnect");
            ////////////////////HOTLINE//////////////////////////////
            String url = GetCountryParameter.getInstance().getUrl();
            Intent intent = new Intent(activity, CustomWebView.class);
            intent.putExtra("url", url);
            intent.putExtra("supportSSO", true);
            intent.setAction(activity.getResources().getString(R.string.phone_home_hotline));
            activity.startActivity(intent);
        }
    };

    /**
     * Public so chat items and callbacks can append rows. A null item is ignored; otherwise it
     * goes into the shared list and the last row is refreshed and shown.
     */
    public void addMessage(ChatItem item){
        LogTool.logPhase(tag, "MessageReceive", LogTool.InAndOut.In);
        if(item != null) {
            LiveChatManager.getInstance().messages.add(item);
            scrollToLastAndUpdate();
        }
        LogTool.logPhase(tag, "MessageReceive", LogTool.InAndOut.Out);
    }

    private ChatItem createAgentInfoItem() {
        // Builds the "connected" banner from the agent name the manager stores when the agent
        // joins.
        return new ConnectedItem(LiveChatManager.getInstance().agentInfo.agentName);
    }

    @Override
    public void onNoResponse() {
        // Skipped once the activity is finishing, so a late callback after the user left does not
        // show a dialog or start HomeActivity again.
        if (!activity.isFinishing()) {
            DialogUtil.showNoResponseDialog(activity);
            AnalyticsTracker.trackEvent("dialog", "displayed", "ServiceMain/OnlineChat/OnlineCS/NoResponse");
            backToMain();
        }
    }
    @Override
    public void onSessionClosed(){
    }
    /**
     * Posted on workerHandler 100 ms after onCreate when no chat is running, so the connection
     * starts only after the layout is set up.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            LogTool.logPhase(tag, "startConnection", LogTool.InAndOut.In);
            LiveChatManager.getInstance().connect();
            LogTool.logPhase(tag, "startConnection", LogTool.InAndOut.Out);
        }
    };

    private void scrollToLastAndUpdate() {
        LogTool.logPhase(tag, "scrollToLastOneAndUpdate", LogTool.InAndOut.In);
        if (chatRecyclerView != null && chatAdapter != null) {
            // lastOne is the index of the newest row, and rows are touched only when it is above
            // 0: an empty list gives -1 and a single row gives 0, so neither case refreshes or
            // scrolls.
            int lastOne = LiveChatManager.getInstance().messages.size() - 1;
            if (lastOne > 0) {
                chatAdapter.refreshItem(lastOne);
                chatRecyclerView.scrollToPosition(lastOne);
            }
        }
        LogTool.logPhase(tag, "scrollToLastOneAndUpdate", LogTool.InAndOut.Out);
    }

    /**
     * Second stage of the idle timeout, posted by idleRunnable 60 s after the warning bar appears.
     * It leaves for the home screen, shows the forced-disconnect message and ends the chat.
     */
    private Runnable forcedEndRunnable = new Runnable() {
        @Override
        public void run() {
            LogTool.logPhase(tag, "last_1min", LogTool.InAndOut.In);
            backToMain();
            AlertDialogFromApp.showMessage(getResources().getString(R.string.forced_dis));
            LiveChatManager.getInstance().endChat();
            LogTool.logPhase(tag, "last_1min", LogTool.InAndOut.Out);
        }
    };

    /**
     * Receives the result from RatingDialog, reading the rating from what and the comment from
     * obj. After 300 ms it goes home and ends the chat, so endChat runs after sendSurvey has read
     * chatId on its own thread.
     */
    private Handler ratingHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            LogTool.logPhase(tag, "mRatingLiveChat", LogTool.InAndOut.In);
            sendSurvey(message.what, (String) message.obj);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    backToMain();
                    LiveChatManager.getInstance().endChat();
                }
            }, 300);
            LogTool.logPhase(tag, "mRatingLiveChat", LogTool.InAndOut.Out);
        }
    };

    /**
     * The network call runs on a new thread to stay off the UI thread. It is skipped when chatId
     * is empty, i.e. before onConnected stored one, and failures are only logged.
     */
    private void sendSurvey(final int rating, final String comment) {
        LogTool.logPhase(tag, "sendSurvey", LogTool.InAndOut.In);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String chatId = LiveChatManager.getInstance().chatId;
                if (!chatId.isEmpty()) {
                    try {
                        ApiClient.submitSurvey(new SurveyRequest(chatId, rating, comment));
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogTool.logError(tag, "sendSurvey", e);
                    }
                }
            }
        }).start();

        LogTool.logPhase(tag, "sendSurvey", LogTool.InAndOut.Out);
    }

    /**
     * Created during activity construction with the no-argument constructor, so it posts to the
     * main thread's looper. It holds the idle timer, delayed UI actions and position polling, all
     * cleared together by removeCallbacksAndMessages in onResume and onStop.
     */
    private Handler mainHandler = new Handler();

    /**
     * Delays leaving by 300 ms after the exit dialog button is pressed.
     */
    private DialogInterface.OnClickListener backToMainListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backToMain();
                }
            }, 300);
        }
    };

    private void backToMain() {
        // Guards against starting HomeActivity twice when several paths, such as no-response,
        // forced end and dialogs, try to leave. CLEAR_TOP with SINGLE_TOP reuses an existing
        // HomeActivity and removes everything above it.
        if(!activity.isFinishing()) {
            LogTool.logPhase(tag, "backToMain", LogTool.InAndOut.In);
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
            activity.finish();
        }
        LogTool.logPhase(tag, "backToMain", LogTool.InAndOut.Out);
    }

    /**
     * Removes any pending idleRunnable before posting a new one, so at most one idle check is
     * queued. 240000 ms is 4 minutes. A forcedEndRunnable already posted is removed as well.
     */
    private void resetIdleTimer() {
        if(mainHandler!=null) {
            mainHandler.removeCallbacks(forcedEndRunnable);
            mainHandler.removeCallbacks(idleRunnable);
            mainHandler.postDelayed(idleRunnable, 240000);
        }
    }

    @Override
    protected void onDestroy() {
        LogTool.logPhase(tag, "onDestroy", LogTool.InAndOut.In);
        // Lets the manager drop its reference to this activity; listeners registered in onCreate
        // are not removed here.
        LiveChatManager.getInstance().release();
        super.onDestroy();
        LogTool.logPhase(tag, "onDestroy", LogTool.InAndOut.Out);
    }

    @Override
    protected void onPause() {
        LogTool.logPhase(tag, "onPause", LogTool.InAndOut.In);
        // While not resumed, agent messages and files are also passed to
        // LiveChatManager.sendMessage from the listener callbacks.
        isResumed = false;
        closeKeyboard();
        super.onPause();
        LogTool.logPhase(tag, "onPause", LogTool.InAndOut.Out);
    }

    private void chooseFile() {
        LogTool.logPhase(tag, "chooseFile", LogTool.InAndOut.In);

        try {
            // Limits the picker to images; request code 2 is matched in onActivityResult, and a
            // launch failure shows a toast instead of crashing.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.chooseimage_title)), 2);

        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showToast(activity, R.string.fetch_file_failue);
        }

        LogTool.logPhase(tag, "chooseFile", LogTool.InAndOut.Out);
    }

    /**
     * Set by createImageFile and read back in onActivityResult for request code 3, because the
     * camera writes to this path and does not return the image in the result intent.
     */
    private String photoPath = "";
    private Uri photoUri = null;

    private void startCapturePhoto() {
        LogTool.logPhase(tag, "startCapturePhoto", LogTool.InAndOut.In);
        File photoFile = createImageFile();
        if (photoFile == null) {
            DialogUtil.showToast(activity, R.string.fetch_file_failue);
            return;
        }
        //if the file exist already, delete it.
        if(photoFile.exists()){
            photoFile.delete();
        }

        // The URI from FilePathResolver is handed to the camera so it can write the photo into
        // photoFile, under request code 3.
        photoUri = FilePathResolver.getUriForFile(activity, photoFile);
        LogTool.logPhase(tag, "startCapturePhoto fileUri: " + photoUri.toString(), LogTool.InAndOut.In);
        if (photoUri != null) {
            IntentHelper.openCameraIntent(activity, photoUri, 3);
        }

        LogTool.logPhase(tag, "startCapturePhoto", LogTool.InAndOut.Out);
    }

    private File createImageFile() {
        // Builds IMG_<yyyyMMdd_HHmmss>.jpg in a MyASUS folder under the public Pictures directory.
        // It returns null when the folder neither exists nor can be created, and it overwrites
        // photoPath only on success.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyASUS");
        File file = null;
        if (dir.exists() || dir.mkdirs()) {
            photoPath = dir.getPath()
                    + File.separator + "IMG_" + timeStamp + ".jpg";
            file = new File(photoPath);
        }
        return file;
    }

    private void startCaptureVideo() {
        LogTool.logPhase(tag, "startCaptureVideo", LogTool.InAndOut.In);
        Intent intent;
        // Lollipop and later use the Camera2-based recorder and older versions use
        // MediaRecordActivity; both results come back under request code 4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(activity, Camera2VideoActivity.class);
        } else {
            intent = new Intent(activity, MediaRecordActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, 4);
        LogTool.logPhase(tag, "startCaptureVideo", LogTool.InAndOut.Out);
    }

    private void startAudioRecorder() {
        LogTool.logPhase(tag, "startAudioRecorder", LogTool.InAndOut.In);
        Intent intent = new Intent(activity, CustomAudioRecorder.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The recorder's result comes back under request code 5 with an "audioPath" extra.
        activity.startActivityForResult(intent, 5);
        LogTool.logPhase(tag, "startAudioRecorder", LogTool.InAndOut.Out);
    }

    /**
     * Fills the attachment grid with four fixed entries whose order (file, photo, video, audio)
     * must match positions 0 to 3 in attachmentClickListener.
     */
    class AttachmentAdapter extends BaseAdapter {
        private Context context;

        private ArrayList<AttachmentItem> items;

        public AttachmentAdapter(Context c) {
            items = new ArrayList<AttachmentItem>();
            context = c;
            items.add(new AttachmentItem(R.string.attachment_file, R.drawable.attachment_file));
            items.add(new AttachmentItem(R.string.attachment_photo, R.drawable.attachment_photo));
            items.add(new AttachmentItem(R.string.attachment_video, R.drawable.attachment_video));
            items.add(new AttachmentItem(R.string.attachment_audio, R.drawable.attachment_audio));

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener relies only on position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.attachment_griditem, null);
                mViewHolder.title = (TextView) convertView.findViewById(R.id.title);
                mViewHolder.icon = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(mViewHolder);

            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            mViewHolder.title.setText(items.get(position).titleRes);
            mViewHolder.icon.setImageResource(items.get(position).iconRes);
            return convertView;
        }

        class AttachmentItem {
            public int titleRes;
            public int iconRes;

            public AttachmentItem(int titleRes, int iconRes) {
                this.titleRes = titleRes;
                this.iconRes = iconRes;
            }
        }

        class ViewHolder {
            TextView title;
            ImageView icon;
        }
    }

    @Override
    protected void onResume() {

        LogTool.logPhase(tag, "onResume", LogTool.InAndOut.In);
        isResumed = true;
        super.onResume();
        // Only an active chat is resumed: notification 1 is cleared, every pending mainHandler
        // callback is dropped, the session is resumed and started, and a fresh idle timer is
        // posted.
        if (LiveChatManager.getInstance().isChatting()) {
            NotifyHelper.clearNotification(1);
            mainHandler.removeCallbacksAndMessages(null);
            LiveChatManager.getInstance().resumeSession();
            LiveChatManager.getInstance().startSession();
            resetIdleTimer();
        }


        LogTool.logPhase(tag, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isStarted is read by onConnected to decide whether the background countdown is needed.
        isStarted = true;
        // Picks the analytics state by chat phase and refreshes rows that may have arrived while
        // the screen was stopped.
        if (LiveChatManager.getInstance().isChatting()) {
            AnalyticsTracker.trackState("OnlineChat-OnlineCS-Chat");
            if(chatAdapter!=null)
                chatAdapter.refresh();
        } else {
            AnalyticsTracker.trackState("OnlineChat-OnlineCS-Waiting");
        }
    }

    @Override
    protected void onStop() {
        // Cancels the idle timer, position polling and pending UI actions so they don't fire while
        // the screen is hidden. An active chat instead gets the manager's countdown and a toast
        // warning about it.
        mainHandler.removeCallbacksAndMessages(null);
        if (LiveChatManager.getInstance().isChatting()) {
            DialogUtil.showTrackedToast(activity, R.string.toast_lc_5min_warning, "ServiceMain/OnlineChat/5MinCountDown");
            LiveChatManager.getInstance().startCountdown();
        }
        isStarted = false;
        super.onStop();
    }

    /**
     * Drives connectRunnable and the first step of position polling. It is set to null on connect
     * and on leaving from the waiting screen, after which onPositionTick does nothing.
     */
    private Handler workerHandler = new Handler();

    /**
     * Shared by both the paperclip and arrow buttons and toggles the grid. When opening, the
     * keyboard is closed first and the grid appears 300 ms later, with focus kept on the input.
     */
    private View.OnClickListener addFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //display upload file area
            if (attachmentGrid.getVisibility() == View.GONE) {
                closeKeyboard();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        messageInput.requestFocus();
                        showAttachmentLayout();
                    }
                }, 300);

            } else {
                hideAttachmentLayout();
            }
        }
    };

    private void showAttachmentLayout() {
        LogTool.logPhase(tag, "showAttachmentLayout", LogTool.InAndOut.In);
        AnalyticsTracker.trackPage("ServiceMain/OnlineChat/AttachFile");
        // Swaps the paperclip for the arrow button while the grid is open; hideAttachmentLayout
        // restores the opposite state.
        addFileButton.setVisibility(View.GONE);
        addFileArrowButton.setVisibility(View.VISIBLE);
        attachmentGrid.setVisibility(View.VISIBLE);
        LogTool.logPhase(tag, "showAttachmentLayout", LogTool.InAndOut.Out);
    }

    public void hideAttachmentLayout() {
        LogTool.logPhase(tag, "hideAttachmentLayout", LogTool.InAndOut.In);
        addFileButton.setVisibility(View.VISIBLE);
        addFileArrowButton.setVisibility(View.GONE);
        attachmentGrid.setVisibility(View.GONE);
        LogTool.logPhase(tag, "hideAttachmentLayout", LogTool.InAndOut.Out);
    }

    public void refreshMessages() {
        if (chatAdapter != null) {
            chatAdapter.refresh();
        }
    }

    //use for permission check
    public void openCamera() {
        LogTool.logPhase(tag, "camera", LogTool.InAndOut.In);
        // Below Android M permissions are granted at install, so capture starts directly.
        // Otherwise a missing CAMERA permission is requested with code 111, which
        // onRequestPermissionsResult maps back to startCapturePhoto.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startCapturePhoto();
        } else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestPermission(this, 111);
            } else {
                startCapturePhoto();
            }
        }

        LogTool.logPhase(tag, "camera", LogTool.InAndOut.In);
    }

    public void captureVideo() {
        LogTool.logPhase(tag, "captureVideo", LogTool.InAndOut.In);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startCaptureVideo();
        } else {
            // Video needs both CAMERA and RECORD_AUDIO; if either is missing, both are requested
            // through PermissionUtil.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestVideoPermissions(this);
            } else {
                startCaptureVideo();
            }
        }

        LogTool.logPhase(tag, "captureVideo", LogTool.InAndOut.Out);
    }

    public void captureAudio() {
        LogTool.logPhase(tag, "captureAudio", LogTool.InAndOut.In);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startAudioRecorder();
        } else {
            // Audio needs only RECORD_AUDIO.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestAudioPermission(this);
            } else {
                startAudioRecorder();
            }
        }

        LogTool.logPhase(tag, "captureAudio", LogTool.InAndOut.Out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        LogTool.logPhase(tag, "onRequestPermissionsResult", LogTool.InAndOut.In);
        // Only a result where every permission is granted resumes the pending capture, chosen by
        // request code (111 photo, 112 video, 114 audio). An unknown code falls through to the
        // final log, and any denial shows the denied message.
        if (PermissionUtil.isAllGranted(grantResults)) {
            // Permission has been granted.
            switch (requestCode) {
                case 111:
                    startCapturePhoto();
                    return;
                case 112:
                    startCaptureVideo();
                    return;
                case 114:
                    startAudioRecorder();
                    return;
            }
        } else {
            // Permission request was denied.
            PermissionUtil.showPermissionDenied(activity);
        }

        LogTool.logPhase(tag, "onRequestPermissionsResult", LogTool.InAndOut.Out);
    }

    private boolean isResumed = false;
    private boolean isStarted = false;
    /**
     * Passed to ExitConfirmDialog; shows the rating dialog 300 ms after the exit dialog button is
     * pressed.
     */
    private DialogInterface.OnClickListener showRatingListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ratingDialog.show();
                }
            }, 300);

        }
    };

    @Override
    public void onPositionTick() {
        // Each tick posts positionRunnable once, 1 s later. After that, positionRunnable keeps
        // reposting itself on mainHandler, so nulling workerHandler does not stop polling that has
        // already started.
        if (workerHandler != null) workerHandler.postDelayed(positionRunnable, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.logPhase(tag, "handleActivityResult", LogTool.InAndOut.In);
        LogTool.logPhase(tag, "handleActivityResult resultCode: " + resultCode, LogTool.InAndOut.In);
        LogTool.logPhase(tag, "handleActivityResult requestCode: " + requestCode, LogTool.InAndOut.In);
        // A cancelled picker, camera or recorder adds nothing; every other result code is treated
        // as success.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Gallery picks come back as a content URI, which is resolved to a file path for the
        // GalleryItem; a missing URI shows a failure toast.
        if (requestCode == 2) {
            //gallary file select
            if (data != null && data.getData() != null) {
                Uri fileUri = data.getData();
                LogTool.logLevel(Log.VERBOSE, "JSP", "IMAGE fileUri = " + fileUri.toString());
                addMessage(new GalleryItem(this, FilePathResolver.resolvePath(fileUri)));
            } else {
                DialogUtil.showToast(activity, R.string.fetch_file_failue);
            }
        } else if (requestCode == 3) {
            // The camera result carries no image, so the path and URI saved before launch are
            // used.
            if (photoPath != null && !photoPath.isEmpty()) {
                LogTool.logLevel(Log.VERBOSE, "JSP", "IMAGE PATH = " + photoPath);
                addMessage(new PhotoItem(this, photoPath, photoUri));
            } else {
                DialogUtil.showToast(activity, R.string.fetch_file_failue);
            }
        } else if (requestCode == 4) {
            //video
            LogTool.logPhase(tag, "Video", LogTool.InAndOut.In);
            // Only results whose action is "MediaRecord" are added as video items, with the path
            // read from the "videoPath" extra.
            if (data.getAction().equals("MediaRecord")) {
                final String videoPath = data.getStringExtra("videoPath");
                LogTool.logInfo("Robin", "videoPath: " + videoPath);
                addMessage(new VideoItem(this, videoPath));
            }

        } else if (requestCode == 5) {
            //record audio
            final String audiopath = data.getStringExtra("audioPath");
            LogTool.logLevel(Log.DEBUG, "Robin", "Audio: " + audiopath);
            addMessage(new AudioItem(this, audiopath));
        }
        LogTool.logPhase(tag, "handleActivityResult", LogTool.InAndOut.Out);
    }
    @Override
    public void onBackPressed() {
        // During a chat, Back first closes an open attachment grid and otherwise asks for
        // confirmation through the exit dialog.
        if (LiveChatManager.getInstance().isChatting()) {
            if (attachmentGrid.getVisibility() == View.VISIBLE) {
                hideAttachmentLayout();
            } else {
                exitDialog.show();
            }
        } else {
            // While still waiting, Back cancels the pending connect and position callbacks on
            // workerHandler, ends the chat and closes the screen without a prompt.
            if (workerHandler != null) {
                workerHandler.removeCallbacksAndMessages(null);
                workerHandler = null;
            }
            LiveChatManager.getInstance().endChat();
            activity.finish();
        }

    }

    private AdapterView.OnItemClickListener attachmentClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The grid is hidden at once, and the chosen action runs 300 ms later via mainHandler.
            hideAttachmentLayout();
            switch (position) {
                case 0:
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsTracker.trackEvent("file", "selected", "ServiceMain/OnlineChat/Selected/File");
                            chooseFile();
                        }
                    }, 300);
                    break;
                case 1:
                    //camera
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsTracker.trackEvent("file", "selected", "ServiceMain/OnlineChat/Selected/Pic");
                            openCamera();

                        }
                    }, 300);
                    break;
                case 2:
                    //capture video
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsTracker.trackEvent("file", "selected", "ServiceMain/OnlineChat/Selected/Video");
                            captureVideo();
                        }
                    }, 300);
                    break;
                case 3:
                    //capture audio
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsTracker.trackEvent("file", "selected", "ServiceMain/OnlineChat/Selected/Voice");
                            captureAudio();
                        }
                    }, 300);
                    break;
                default:break;
            }
        }
    };

    private BaseDialog disconnectDialog;

    @Override
    public void onQueuePosition(int i) {
        AnalyticsTracker.trackEvent("info", "displayed", "ServiceMain/OnlineChat/OnlineCS/Waiting/" + i);
        // The queue index is shown plus one, so a position of 0 is displayed to the user as 1.
        connectStatus.setText(activity.getResources().getString(R.string.LiveChat_enque) + "\n" + activity.getResources().getString(R.string.LiveChat_waitperson) + (i + 1));
    }

    private ChatAdapter chatAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ratingDialog = new RatingDialog(activity, ratingHandler);
        exitDialog = new ExitConfirmDialog(activity,showRatingListener,backToMainListener);
        // addListener is static and overloaded per listener type, so each cast picks the
        // registration for one interface. This happens before setContentView so callbacks are in
        // place when connecting starts.
        LiveChatManager.addListener((LiveChatManager.FileMessageListener) this);
        LiveChatManager.addListener((LiveChatManager.AgentMessageListener) this);
        LiveChatManager.addListener((LiveChatManager.TypingListener) this);
        LiveChatManager.addListener((LiveChatManager.PositionListener) this);
        LiveChatManager.addListener((LiveChatManager.QueueListener) this);
        LiveChatManager.addListener((LiveChatManager.SessionClosedListener) this);
        LiveChatManager.addListener((LiveChatManager.ConnectListener) this);
        LiveChatManager.addListener((LiveChatManager.NoResponseListener) this);
        LiveChatManager.addListener((LiveChatManager.DisconnectListener) this);
        // Triggers onContentChanged, which assigns waitingLayout and chatroomLayout; they are null
        // before this call.
        setContentView(R.layout.livechat_conversation_activity);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        getToolbarHelper().setTitle(R.string.phone_home_livechat);
        // A chat still held by the manager, such as after re-creation, goes straight to the
        // chatroom. Otherwise the waiting view is shown and a connection is started 100 ms later.
        if(LiveChatManager.getInstance().isChatting()){
            waitingLayout.setVisibility(View.GONE);
            chatroomLayout.setVisibility(View.VISIBLE);
        }else {
            waitingLayout.setVisibility(View.VISIBLE);
            chatroomLayout.setVisibility(View.GONE);
            workerHandler.postDelayed(connectRunnable, 100);
        }

        // Shown by onDisconnected; its button returns to the home screen.
        disconnectDialog = new DisconnectDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                backToMain();
            }
        });


    }

    @Override
    public void onAgentMessage(String sessionId,String senderId, String s) {
    // The agent's message replaces the typing indicator.
    hideAgentTyping();
    addMessage(createAgentMessage(s));
    // When the screen isn't in the foreground, the message is also passed to the manager's
    // sendMessage with the sender id.
    if(!isResumed){
        LiveChatManager.getInstance().sendMessage(senderId,s);
    }
}
@Override
public void onFileMessage(String sessionId,String senderId, String fileName,String fileId) {
    // Files are accepted only from the current agent id; files from other senders are dropped.
    if(senderId.equals(LiveChatManager.getInstance().agentId)){
    addMessage(new FileItem(this,sessionId,senderId,fileName,fileId));
    if(!isResumed){
        // In the background, a fixed prompt string is passed to sendMessage instead of the file
        // name.
        LiveChatManager.getInstance().sendMessage(senderId,getResources().getString(R.string.check_download));
    }
    }
}
    public void removeItem(ChatItem item){
        // Refreshes the row currently holding item, looked up by indexOf; the item is not taken
        // out of the list here.
        if(chatAdapter!=null)
            chatAdapter.refreshItem(chatAdapter.getItems().indexOf(item));
    }

    @Override
    public void onConnected(String messageId) {
        // Switches from the waiting view to the chatroom.
        waitingLayout.setVisibility(View.GONE);
        AnalyticsTracker.trackState("OnlineChat-OnlineCS-Chat");
        // The message id is kept as the chat id, which sendSurvey later submits with the rating.
        LiveChatManager.getInstance().chatId = messageId;
        chatroomLayout.setVisibility(View.VISIBLE);
        addMessage(createAgentInfoItem());
        String conMsg = activity.getResources().getString(R.string.opening);
        // The greeting comes from the intent's "onlineChatGreetingWord" extra when present,
        // otherwise from R.string.opening.
        addMessage(createAgentMessage(getIntent() != null && getIntent().getStringExtra("onlineChatGreetingWord") != null ? getIntent().getStringExtra("onlineChatGreetingWord") : conMsg));
        resetIdleTimer();
        // Clears pending connect and position work and nulls workerHandler, so later
        // onPositionTick calls post nothing.
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler=null;
        }
        // If the agent connects while the screen is stopped, the countdown and toast that onStop
        // would have started are started here.
        if(!isStarted) {
            DialogUtil.showTrackedToast(activity, R.string.toast_lc_5min_warning, "ServiceMain/OnlineChat/5MinCountDown");
            LiveChatManager.getInstance().startCountdown();
        }
    }

    private RecyclerView chatRecyclerView;
    private ImageButton addFileButton;
    private ImageButton addFileArrowButton;
    private EditText messageInput;
    private TextView connectStatus;
    private GridView attachmentGrid;
    private RelativeLayout waitingLayout;
    private RelativeLayout chatroomLayout;

    @Override
    public void onDisconnected() {
        LogTool.logPhase(tag, "onDisconnected", LogTool.InAndOut.In);
        AnalyticsTracker.trackEvent("dialog", "displayed", "ServiceMain/OnlineChat/OnlineCS/NoResponse");
        // Shows a dialog whose button returns to the home screen, as set up in onCreate.
        disconnectDialog.show();

        LogTool.logPhase(tag, "onDisconnected", LogTool.InAndOut.Out);
    }

    private RelativeLayout warningBar;
    private final String tag = "LiveChatConversationActivity";

    /**
     * First stage of the idle timeout, posted by resetIdleTimer 240000 ms after the last activity.
     * It shows the warning bar and schedules forcedEndRunnable 60000 ms later, so an idle chat
     * ends after 300000 ms (5 minutes) unless the user acts.
     */
    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            LogTool.logPhase(tag, "idle_5min", LogTool.InAndOut.In);
            warningBar.setVisibility(View.VISIBLE);
            mainHandler.postDelayed(forcedEndRunnable, LAST_IDLE_DURATION);
            LogTool.logPhase(tag, "idle_5min", LogTool.InAndOut.Out);
        }
    };

    private Runnable positionRunnable = new Runnable() {
        @Override
        public void run() {
            LogTool.logPhase(tag, "get_position", LogTool.InAndOut.In);
            // Asks for the queue position only while connected, but the runnable reposts itself
            // every 5000 ms regardless until mainHandler's callbacks are cleared.
            if (LiveChatManager.getInstance().isConnected()) {
                LiveChatManager.getInstance().connection.GetPosition();
            }
            mainHandler.postDelayed(this, 5000);
            LogTool.logPhase(tag, "get_position", LogTool.InAndOut.Out);
        }
    };
    /**
     * Length in ms of the final idle stage between the warning bar and the forced end.
     */
    private final static int LAST_IDLE_DURATION = 60000;
}
