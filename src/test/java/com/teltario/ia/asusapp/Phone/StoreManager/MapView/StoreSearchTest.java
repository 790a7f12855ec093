/*
 * Drives three store screens under Robolectric and checks what they show. The nearest-store test
 * grants location permission and sets a last known GPS fix. It then reads markers from the map
 * view's GoogleMap and rows from the list's adapter, and follows a marker tap into
 * StoreInfoActivity2. The region tests give RegionStoreActivity2 its city in one of two ways:
 * through the static addrSites field, or through launch(). The restore test then nulls both static
 * fields, so only the started intents can carry the city and the store. waitUntil polls until data
 * that arrives after a request is on screen.
 */
package com.teltario.ia.asusapp.Phone.StoreManager.MapView;

import static com.teltario.ia.asusapp.UIComponent.TabChildren.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import com.teltario.ia.asusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Locale;

import core.base.app.settings.AppSettings;
import standin.server.StandInServer;

/** Dealer stores: nearest the user on the map and in the list, a store's page, and stores by region. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StoreSearchTest {

    @Test
    public void nearestStoresAreListedAndMarkedAndOpenTheirPage() throws Exception {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // The screen needs a granted permission and a last known fix before it has a position to
        // rank stores from. The fix at 25.04, 121.53 is the point the expected first marker is
        // measured against.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.04);
        here.setLongitude(121.53);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        final NearestStoreActivity activity = Robolectric.buildActivity(NearestStoreActivity.class).setup().get();
        final GoogleMap map = ((MapView) activity.findViewById(R.id.googlemap_view)).getMap();
        // Markers are added only after the store request returns, so their count is polled rather
        // than read once after setup.
        waitUntil(() -> map.markers.size() == 4);
        assertEquals("Guanghua Computer Plaza", map.markers.get(0).getTitle());
        RecyclerView list = activity.findViewById(R.id.store_list);
        assertEquals(4, list.getAdapter().getItemCount());

        // Calling the click listener directly takes the place of a tap on the marker. Robolectric
        // records the started activity without running it, so the test reads the intent from the
        // shadow and builds the info screen itself.
        map.markerClickListener.onMarkerClick(map.markers.get(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        StoreInfoActivity2 info = Robolectric.buildActivity(StoreInfoActivity2.class, opened).setup().get();
        assertEquals("Notebooks , Monitors", ((TextView) info.findViewById(R.id.s_sale)).getText().toString());
        // The opening hours are joined by "\n\r", so six pieces give 6 - 1 = 5. String.split drops
        // trailing empty pieces, so a text that ends in "\n\r" still yields six here.
        assertEquals(5, ((TextView) info.findViewById(R.id.s_time)).getText().toString().split("\n\r").length - 1);
        // The chat button is expected to be hidden for this store.
        assertEquals(View.GONE, info.findViewById(R.id.chat_btn).getVisibility());
        info.findViewById(R.id.call_btn).performClick();
        // The call button starts an activity whose data is a tel: URI built from the store's phone
        // number.
        assertEquals("tel:02-2391-2222", shadowOf(info).getNextStartedActivity().getDataString());
    }

    @Test
    public void regionSearchFindsItsStoresOrShowsNone() throws Exception {
        StandInServer.ensureStarted();
        AppSettings.saveLocale(Locale.TAIWAN);
        JsonObject sites = new JsonObject();
        sites.addProperty("city", "Taichung");
        // addrSites is static and is read when the activity is created, so it has to be set before
        // buildActivity runs.
        RegionStoreActivity2.addrSites = sites;
        final RegionStoreActivity2 activity = Robolectric.buildActivity(RegionStoreActivity2.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.store_list);
        waitUntil(() -> list.getAdapter() != null);
        // Exactly one store is expected for Taichung once the list's adapter is attached.
        assertEquals(1, list.getAdapter().getItemCount());

        // Submitting a query with no match is expected to swap the store layout (storell) for the
        // empty-result layout (nostorell). The swap happens once the search returns, hence the
        // wait.
        activity.queryListener.onQueryTextSubmit("no such store");
        waitUntil(() -> activity.findViewById(R.id.nostorell).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.storell).getVisibility());
    }

    /** Store screens restored after the app was killed (what they kept in memory is gone) still show their stores. */
    @Test
    public void restoredStoreScreensShowTheirStores() throws Exception {
        StandInServer.ensureStarted();
        AppSettings.saveLocale(Locale.TAIWAN);
        JsonObject sites = new JsonObject();
        sites.addProperty("city", "Taichung");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RegionStoreActivity2.launch(from, sites);
        // The static is cleared only after launch() has built the intent. The screen built from
        // that intent can then find the city only in what the intent carries, as after the process
        // was killed.
        RegionStoreActivity2.addrSites = null;
        final RegionStoreActivity2 activity = Robolectric.buildActivity(RegionStoreActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
        final RecyclerView list = activity.findViewById(R.id.store_list);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());

        // A RecyclerView has no child views until it is measured and laid out, so without these
        // two calls getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        // The same applies to StoreInfoActivity2.store: it is nulled before the info screen is
        // built, so the title checked below can only come from the row click's intent.
        StoreInfoActivity2.store = null;
        StoreInfoActivity2 info = Robolectric.buildActivity(StoreInfoActivity2.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Taichung Phone Corner", ((TextView) info.findViewById(R.id.s_title)).getText().toString());
    }
}
