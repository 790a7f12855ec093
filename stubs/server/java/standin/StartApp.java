/*
 * The start command (README): runs the stand-in server in this JVM and the app from its launcher
 * (Phone.Init.DefaultLauncherActivity) under Robolectric, follows the activities the app starts,
 * and prints the visible texts of the screen it settles on. -Dstart.later=true first stores the
 * settings a first run leaves (country, tutorial shown, privacy policy accepted), so the app goes
 * the way of a later run. Not named *Test: `mvn test` does not run it.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.ia.asusapp.Phone.Init.DefaultLauncherActivity;

import core.base.app.AppFlags;
import core.base.app.settings.AppSettings;
import core.shared.app.consent.GdprConsent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        if (Boolean.getBoolean("start.later")) {
            seedLaterRun(Locale.US);
        }
        Activity screen = launch();
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen)) {
            System.out.println(text);
        }
    }

    /** What a first run in that country leaves: the country chosen, the tutorial seen, consent given. */
    public static void seedLaterRun(Locale locale) throws Exception {
        AppSettings.saveLocale(locale);
        AppSettings.checkConnection();
        AppFlags.setFlag("HAS_SHOWN_TUTORIAL", true);
        GdprConsent.setStatus(GdprConsent.ACCEPTED);
    }

    /** Opens the launcher and follows the app until it settles; returns the screen it shows. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), DefaultLauncherActivity.class);
        return follow(Robolectric.buildActivity(DefaultLauncherActivity.class, intent).setup().get());
    }

    /**
     * Runs the main looper, its clock keeping pace with real time (the app's background work and
     * delayed steps post to it), and opens each activity the app starts, until nothing has changed
     * for a second and a half (20 s at most).
     */
    public static Activity follow(Activity current) {
        long deadline = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 1500) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = open(next);
                quietSince = System.currentTimeMillis();
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a person sees: the screen's shown, on-screen text views, then a dialog's over it. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
