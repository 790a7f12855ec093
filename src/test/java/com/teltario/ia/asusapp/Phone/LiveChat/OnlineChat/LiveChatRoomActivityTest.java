/*
 * Three Robolectric scenarios of the chat room. The long one goes from the lobby's second skill
 * into LiveChatRoomActivity, with LiveChatAgentService built by hand and registered so the room's
 * bindService gets it. It then checks answered texts, a camera photo, a notification while the
 * room is stopped, a return through the idle warning, and the rating dialog, whose values must
 * appear in surveys(). A second builds a room without extras and stops it before binding answers.
 * The third gives a reused lobby a new livechatLang and checks that the value is forwarded. send
 * and shows are the typing and row-search helpers.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat;

import static com.teltario.ia.asusapp.Phone.Home.LiveChat.PhoneChatTabTest.surveys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.Phone.Home.HomeActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Conversation.LiveChatRoomActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.OnlineChat.Service.LiveChatAgentService;
import com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest;
import com.teltario.ia.asusapp.R;

import core.base.app.AppFlags;
import core.base.app.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import standin.server.StandInServer;

/** The chat room: from the lobby's skill, two texts and a photo answered, an agent's note while away, the rating on leaving. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "zh-rTW")
public class LiveChatRoomActivityTest {

    @Test
    public void chatAnswersTextsAndPhotoNotifiesWhileAwayAndSendsRating() throws Exception {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        AppFlags.init(app);
        AppSettings.checkConnection();
        MemberAccountTest.loginNewMember("room@example.com", "secret123");
        LiveChatLobbyActivity lobby = Robolectric.buildActivity(LiveChatLobbyActivity.class).setup().get();
        ListView skills = lobby.findViewById(R.id.skill_lv);
        // The wait is for exactly two skills, so the click on index 1 picks the second, which the
        // greeting below names.
        MemberAccountTest.waitFor(() -> skills.getAdapter().getCount() == 2);
        shadowOf(skills).performItemClick(1);
        MemberAccountTest.waitFor(() -> shadowOf(lobby).peekNextStartedActivity() != null);

        // Built and created by the test, so the same instance can later be asked whether a client
        // is still connected.
        LiveChatAgentService service = Robolectric.buildService(LiveChatAgentService.class).create().get();
        // Any bindService for this component gets this service's binder, so the room talks to the
        // instance above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LiveChatAgentService.class), service.onBind(null));
        // The room is built from the intent the lobby started, with the chosen skill's extras.
        ActivityController<LiveChatRoomActivity> controller = Robolectric.buildActivity(LiveChatRoomActivity.class,
                shadowOf(lobby).getNextStartedActivity()).setup();
        LiveChatRoomActivity room = controller.get();
        MemberAccountTest.waitFor(() -> room.findViewById(R.id.chatroom_layout).getVisibility() == View.VISIBLE);
        assertTrue(shows(room, "You are chatting with the notebook team."));
        RecyclerView rows = room.findViewById(R.id.chat_recyclerview);
        // An empty text adds no row, so the count stays at 1, the greeting alone.
        send(room, "");
        assertEquals(1, rows.getAdapter().getItemCount());

        send(room, "My battery drains");
        MemberAccountTest.waitFor(() -> shows(room, "Bob: Please update the system software"));
        send(room, "And the fan is loud");
        // The answer counts both texts sent so far, which shows that the second text reached the
        // same chat.
        MemberAccountTest.waitFor(() -> shows(room, "I have your 2 message(s) about Notebook"));

        // Granted before the click so the photo button can go straight to the camera intent read
        // on the next line.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        room.findViewById(R.id.add_pic_btn).performClick();
        Intent camera = shadowOf(room).getNextStartedActivity();
        // The photo is named after the last path segment of the EXTRA_OUTPUT Uri the room chose.
        // The test writes that file into the cache directory in place of the camera.
        File photo = new File(room.getCacheDir(), ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        // RESULT_OK with null data, so the room reads the photo from the output it asked for.
        shadowOf(room).receiveResult(camera, Activity.RESULT_OK, null);
        MemberAccountTest.waitFor(() -> shows(room, "Bob: I have received " + photo.getName()));

        // This text is sent just before the room is paused and stopped, so its answer arrives
        // while the room is away.
        send(room, "Is my screen covered?");
        controller.pause().stop();
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The answer to the text sent while away must be posted under messageNotifyId.
        MemberAccountTest.waitFor(() -> shadowOf(notes).getNotification(LiveChatAgentService.messageNotifyId) != null);
        assertTrue(shadowOf(shadowOf(notes).getNotification(LiveChatAgentService.messageNotifyId)).getContentText()
                .toString().startsWith("Bob: Please restart the device"));
        // Four quiet minutes bring the idle warning; its "back to chat" reuses this screen, which keeps the chat past the last minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // Relaunching with chatAgain on the same controller delivers a new intent to this room
        // instead of a new instance.
        controller.newIntent(new Intent(app, LiveChatRoomActivity.class).putExtra("chatAgain", true)).start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The service still having a client shows that the chat outlived the extra minute.
        assertTrue(service.isClientConnected());

        // Back opens a confirm dialog, whose positive button leaves the chat.
        room.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog is still the confirmation until the rating dialog with survey_rating
        // replaces it.
        MemberAccountTest.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.survey_rating) != null);
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.survey_rating)).setRating(4);
        ((EditText) rating.findViewById(R.id.survey_suggest)).setText("quick and kind");
        // Submitting the rating sends the user to HomeActivity.
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MemberAccountTest.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        // The survey is sent after the screen change, so it is polled; the rating is stored as the
        // string "4" next to the comment.
        MemberAccountTest.waitFor(() -> surveys().contains("\"value\":\"4\",\"comment\":\"quick and kind\""));
        assertTrue(surveys().contains("\"value\":\"4\",\"comment\":\"quick and kind\""));
    }

    /** Leaving the room before its service has bound stops it quietly. */
    @Test
    public void roomLeftBeforeTheServiceBindsStops() {
        // Binding answers through the main looper, which has not run yet.
        Robolectric.buildActivity(LiveChatRoomActivity.class).create().start().stop();
    }

    /** A lobby reused by a launch in another language opens the chat in that language. */
    @Test
    public void reusedLobbyChatsInTheNewLanguage() throws Exception {
        // Each launch of the lobby needs the server and a logged-in member.
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        AppFlags.init(app);
        MemberAccountTest.loginNewMember("lobby@example.com", "secret123");
        ActivityController<LiveChatLobbyActivity> controller = Robolectric.buildActivity(LiveChatLobbyActivity.class,
                new Intent(app, LiveChatLobbyActivity.class).putExtra("livechatLang", Locale.TAIWAN)).setup();
        LiveChatLobbyActivity lobby = controller.get();
        ListView skills = lobby.findViewById(R.id.skill_lv);
        MemberAccountTest.waitFor(() -> skills.getAdapter().getCount() == 2);
        // Pausing and then delivering a new intent with the US locale reuses the same lobby
        // instead of building another.
        controller.pause().newIntent(new Intent(app, LiveChatLobbyActivity.class).putExtra("livechatLang", Locale.US)).resume();
        // The list is waited for again because the new language makes the lobby reload its skills.
        MemberAccountTest.waitFor(() -> skills.getAdapter().getCount() == 2);
        shadowOf(skills).performItemClick(1);
        MemberAccountTest.waitFor(() -> shadowOf(lobby).peekNextStartedActivity() != null);
        // The chat intent must carry the newest language, not the one from the first launch.
        assertEquals(Locale.US, shadowOf(lobby).getNextStartedActivity().getSerializableExtra("livechatLang"));
    }

    /**
     * Types the text and presses send; an empty string is accepted, which tests the room's
     * handling of blank input.
     */
    private static void send(LiveChatRoomActivity room, String text) {
        ((EditText) room.findViewById(R.id.message)).setText(text);
        room.findViewById(R.id.send_btn).performClick();
    }

    /**
     * Works like the lobby test's helper, but lays out 20000 px tall so that more rows are bound.
     * Every row is cast to TextView, so a row of another view type would throw.
     */
    private static boolean shows(LiveChatRoomActivity room, String text) {
        RecyclerView list = room.findViewById(R.id.chat_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
