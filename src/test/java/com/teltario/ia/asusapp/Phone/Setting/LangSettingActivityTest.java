/*
 * Taps the DE row on LangSettingActivity and checks four results. The locale saved in AppSettings
 * and MyGlobalVars.language both become DE, TutorialPageActivity is started next, and the screen
 * finishes.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Tutorial.TutorialPageActivity;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import core.base.app.settings.AppSettings;

/** The mid start's language screen: the country tapped is stored and applied, then the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class LangSettingActivityTest {

    @Test
    public void theCountryTappedIsStoredAndTheTutorialFollows() {
        LangSettingActivity screen = Robolectric.buildActivity(LangSettingActivity.class).setup().get();
        ListView lv = screen.findViewById(R.id.languagelv);
        // The adapter builds the row view and performItemClick fires the list's listener. DE
        // serves as both position and id, so the row order must match CountryUtility's constants.
        lv.performItemClick(lv.getAdapter().getView(CountryUtility.DE, null, lv), CountryUtility.DE, CountryUtility.DE);

        assertEquals(CountryUtility.returnLocale(CountryUtility.DE), AppSettings.getLocale());
        assertEquals(CountryUtility.DE, MyGlobalVars.language);
        assertEquals(TutorialPageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
