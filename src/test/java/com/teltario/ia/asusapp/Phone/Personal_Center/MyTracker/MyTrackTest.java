/*
 * Uses the tab hub from TabChildren to check tracking and repair lookup in the phone personal
 * centre. Two products are starred from PhoneProductView until MainActivity's track list holds
 * both hashed ids. MyTrack is then hosted to list them, and its second row is opened.
 * ProductRepair first refuses an empty serial, then lists one repair for a known serial. The same
 * result survives when the screen is saved and rebuilt from its state.
 */
package com.teltario.ia.asusapp.Phone.Personal_Center.MyTracker;

import static com.teltario.ia.asusapp.Phone.MemberCenter.MemberAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Home.Products.ProductView.PhoneProductView;
import com.teltario.ia.asusapp.Phone.Personal_Center.Repair.ProductRepair;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.ChildTabGroup;
import com.teltario.ia.asusapp.UIComponent.TabChildren;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The old phone personal centre: products starred on their page are tracked; the repair entry finds a serial's repairs. */
@RunWith(RobolectricTestRunner.class)
public class MyTrackTest {

    @Test
    public void trackedProductsAndRepairs() throws Exception {
        StandInServer.ensureStarted();
        // hub() supplies the MainActivity whose getTrackList is polled below.
        MainActivity main = TabChildren.hub();
        for (String[] p : new String[][] {{"PH6A", "Phone 6"}, {"NB14A", "Book 14"}}) {
            PhoneProductView view = ChildTabGroup.start(PhoneProductView.class, new Intent()
                    .putExtra("productHashedId", p[0]).putExtra("BlockImg", p[1]).putExtra("image", ""));
            // Tapping joinlik_rl stars the product, and the star reaches the track list
            // asynchronously.
            view.findViewById(R.id.joinlik_rl).performClick();
            waitFor(() -> main.getTrackList().contains(p[0]));
        }
        MyTrack track = ChildTabGroup.host(new MyTrack());
        ListView tracked = track.getView().findViewById(R.id.trackistview);
        waitFor(() -> tracked.getAdapter() != null);
        // The count is two, one row for each product starred above.
        assertEquals(2, tracked.getAdapter().getCount());
        // Position 1 is the second starred product, so the page opened on top of the group is Book
        // 14.
        tracked.performItemClick(null, 1, 1);
        ChildTabGroup group = (ChildTabGroup) track.getActivity().getParent();
        assertEquals("Book 14", ((TextView) group.top(PhoneProductView.class).findViewById(R.id.productName)).getText().toString());

        // Repair entry: nothing typed is refused; a serial shows its repair.
        ProductRepair repair = ChildTabGroup.start(ProductRepair.class, new Intent());
        // Sending with an empty serial shows the myproduct_reg_13 toast instead of querying.
        repair.findViewById(R.id.sendtext).performClick();
        assertEquals(repair.getString(R.string.myproduct_reg_13), ShadowToast.getTextOfLatestToast());
        ((EditText) repair.findViewById(R.id.myrepair_sn)).setText("N1AAA0000001");
        repair.findViewById(R.id.sendtext).performClick();
        // The result list view exists only once the server's answer is shown, so its presence is
        // the signal to proceed.
        waitFor(() -> repair.findViewById(R.id.rma_result_lv) != null);
        // The list holds the open repair (the parser reads one state's list, the first not empty).
        assertEquals(1, ((ListView) repair.findViewById(R.id.rma_result_lv)).getAdapter().getCount());

        // The screen is recreated (rotation): the result page comes back with its repair.
        Bundle state = new Bundle();
        // Saves the state as the system would before recreation.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(repair, state);
        ActivityController<ProductRepair> again = Robolectric.buildActivity(ProductRepair.class, repair.getIntent());
        // The parent must be set before setup, because the screen runs inside the tab group.
        shadowOf(again.get()).setParent(repair.getParent());
        // The back stack is popped after the restore, before the list is read again.
        again.setup(state).get().getFragmentManager().popBackStackImmediate();
        assertEquals(1, ((ListView) again.get().findViewById(R.id.rma_result_lv)).getAdapter().getCount());
    }
}
