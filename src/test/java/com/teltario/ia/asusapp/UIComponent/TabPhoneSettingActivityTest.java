/*
 * Drives the settings list of TabPhoneSettingActivity under Robolectric. Rows are found by their
 * label text, not by fixed positions. Clicks on the list and on its choice dialog are then checked
 * against the saved notify setting, the row's second text, the next started activity and the
 * divider of a recycled row. Each test builds its own activity with setup(), so no state passes
 * between them.
 */
package com.teltario.ia.asusapp.UIComponent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.Phone.Setting.ACMSetting;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The old settings screen (the settings tab's page). */
@RunWith(RobolectricTestRunner.class)
public class TabPhoneSettingActivityTest {

    /**
     * Inflates each row fresh (convertView null) and compares its set_item_text1 with the label,
     * so reordering the rows does not break the tests. An unknown label fails the test with an
     * AssertionError instead of returning -1.
     */
    private static int row(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.set_item_text1);
            if (text.equals(t.getText().toString())) return i;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void notificationStyleIsSavedAndShownAndLanguageOpensItsScreen() {
        TabPhoneSettingActivity screen = Robolectric.buildActivity(TabPhoneSettingActivity.class).setup().get();
        ListView lv = (ListView) screen.findViewById(R.id.setting_listview);
        int on = row(lv, screen.getString(R.string.setting_screen_on));
        lv.performItemClick(null, on, on);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the dialog's second choice (index 1), then OK. The idle runs posted work before
        // the saved value is read, which should then be 1 in slot 0 and shown as the notification
        // label in the row's second text.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getNotifySetting(0));
        TextView shown = (TextView) lv.getAdapter().getView(on, null, lv).findViewById(R.id.set_item_text2);
        assertEquals(screen.getString(R.string.setting_noti_dialog_lv_notification), shown.getText().toString());

        // The setting2 row's click is checked through the shadow's queue of started activities: it
        // should start ACMSetting.
        int language = row(lv, screen.getString(R.string.setting2));
        lv.performItemClick(null, language, language);
        assertEquals(ACMSetting.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecycledRowShowsItsDivider() {
        TabPhoneSettingActivity screen = Robolectric.buildActivity(TabPhoneSettingActivity.class).setup().get();
        ListView lv = (ListView) screen.findViewById(R.id.setting_listview);
        // The setting_screen_off row is built with its line GONE. Passing that view as convertView
        // for the setting_screen_on row must turn the line back to VISIBLE, so getView has to set
        // the divider in both cases, not only hide it.
        View last = lv.getAdapter().getView(row(lv, screen.getString(R.string.setting_screen_off)), null, lv);
        assertEquals(View.GONE, last.findViewById(R.id.line).getVisibility());
        View reused = lv.getAdapter().getView(row(lv, screen.getString(R.string.setting_screen_on)), last, lv);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.line).getVisibility());
    }
}
