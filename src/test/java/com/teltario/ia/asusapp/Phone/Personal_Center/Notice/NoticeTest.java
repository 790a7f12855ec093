/*
 * Covers notices in the old personal centre, with each screen hosted as a child of
 * TabGroupActivity. The first test signs up and logs in a new member, then clears the shared
 * noticeAllCategoryData. It opens NoticeCategory_Fragment, reads two notices in the first category
 * and one in the second, and deletes that one notice through MyGlobalVars.Api. The second test
 * opens PCMsgContent with its message passed in extras and checks the text shown. The rows helper
 * polls for asynchronous loads and then counts the list.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.Notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.api.ApiClient;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.SignUpRequest;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** A member's notices by category in the old personal centre; a deleted notice is gone. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Polls at most 100 rounds of a 30 ms sleep plus a main-looper idle, stopping early when until
     * returns true. With () -> false it always runs all 100 rounds, which lets pending loads
     * finish. It needs mes_listview to exist when counting.
     */
    private static int rows(NoticeCategory_Fragment notices, Callable<Boolean> until) throws Exception {
        for (int i = 0; i < 100 && !until.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((ListView) notices.findViewById(R.id.mes_listview)).getAdapter().getCount();
    }

    @Test
    public void aMemberReadsNoticesByCategoryAndDeletesOne() throws Exception {
        StandInServer.ensureStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // As the hub's home page (HomeMainActivity) sets them up.
        main.mDrawerLayout = new DrawerLayout(main);
        // MainActivity expects a drawer and toggle that its home page would otherwise provide.
        main.mDrawerToggle = new ActionBarDrawerToggle(main, main.mDrawerLayout, android.R.drawable.ic_menu_more, 0, 0);
        String account = "notice" + System.nanoTime() + "@example.com";
        ApiClient.send(new SignUpRequest(new JSONObject().put("country", "USA").put("login", account).put("passwd", "secret1")));
        ApiClient.send(new LoginRequest(account, "secret1"));
        // The category data is static and outlives earlier tests, so it is emptied before this
        // member's notices load.
        MyGlobalVars.noticeAllCategoryData.clear();
        TabGroupActivity pc = Robolectric.buildActivity(TabGroupActivity.class).setup().get();
        ActivityController<NoticeCategory_Fragment> child = Robolectric.buildActivity(NoticeCategory_Fragment.class);
        // The parent is set before setup so the screen starts inside the tab group.
        shadowOf(child.get()).setParent(pc);
        final NoticeCategory_Fragment notices = child.setup().get();
        assertEquals(2, rows(notices, () -> notices.findViewById(R.id.mes_listview) != null));

        ListView categories = notices.findViewById(R.id.phone_message_category);
        // Picking category 1 switches the list to that category's single notice.
        categories.performItemClick(null, 1, 1);
        assertEquals(1, rows(notices, () -> false));

        // The first call uses the Id of category 1's only notice. The second call has no Id. After
        // both, category 1 is empty while category 0 still holds its two notices.
        MyGlobalVars.Api.getMessage("message009", null, MyGlobalVars.noticeAllCategoryData.get(1).get(0).get("Id"), null);
        MyGlobalVars.Api.getMessage("message004", null, null, null);
        assertEquals(0, MyGlobalVars.noticeAllCategoryData.get(1).size());
        assertEquals(2, MyGlobalVars.noticeAllCategoryData.get(0).size());
    }

    /** A member opens one message of a sender: its text shows. */
    @Test
    public void aMemberOpensAMessage() throws Exception {
        StandInServer.ensureStarted();
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        String account = "message" + System.nanoTime() + "@example.com";
        ApiClient.send(new SignUpRequest(new JSONObject().put("country", "USA").put("login", account).put("passwd", "secret1")));
        ApiClient.send(new LoginRequest(account, "secret1"));
        // The message categories are loaded before the content screen is built.
        MyGlobalVars.Api.getMessageCategory();
        TabGroupActivity pc = Robolectric.buildActivity(TabGroupActivity.class).setup().get();
        // Everything the screen shows arrives in these extras, and Message is the text expected on
        // screen.
        ActivityController<PCMsgContent> child = Robolectric.buildActivity(PCMsgContent.class, new Intent().putExtra("Id", "1")
                .putExtra("pic", "ann").putExtra("nick_name", "Ann").putExtra("Message", "Hello").putExtra("CreateTime", "2024-05-01T10:00:00"));
        shadowOf(child.get()).setParent(pc);
        assertEquals("Hello", ((TextView) child.setup().get().findViewById(R.id.text_content)).getText().toString());
    }
}
