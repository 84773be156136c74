package re.touchwa.saporedimare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import re.touchwa.saporedimare.activity.main.StoresActivity;
import re.touchwa.saporedimare.model.Tile;
import re.touchwa.saporedimare.request.TWRTileRequests;
import re.touchwa.saporedimare.util.Utils;
import stubs.host.Host;
import stubs.server.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Latitude then longitude, the order locate reads them in.
     */
    private static final double[] MILANO = {45.4642, 9.19};
    private static final double[] PALERMO = {38.1157, 13.3615};
    /**
     * The filter storeNames keeps; a text not in this list never counts as a store.
     */
    private static final List<String> NAMES = Arrays.asList("Milano Centro", "Milano Isola", "Monza", "Como",
            "Bergamo", "Torino", "Roma", "Napoli", "Palermo", "Mercato di Lodi");

    /** The device's GPS is on, at where (null: no fix yet), and the app may read it; Mario taps a dashboard tile. */
    private static Activity tapTile(double[] where, String command, String value) throws Exception {
        // Resets the server and stored state first; the two-argument tapTile does not, so tests
        // that edit server data call it after their own Host.server().
        Host.server();
        locate(where);
        return tapTile(command, value);
    }

    private static void locate(double[] where) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted whether or not a fix is set, so a null position means
        // permission without a known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = gpsOn();
        if (where != null) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(where[0]);
            location.setLongitude(where[1]);
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
    }

    /**
     * Enables the GPS provider only: no permission is granted and no fix is set.
     */
    private static LocationManager gpsOn() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    /**
     * Simulates the tile tap by building the tile request directly on the dashboard's detail
     * fragment; its result is the next activity the app starts.
     */
    private static Activity tapTile(String command, String value) throws Exception {
        FragmentActivity dashboard = (FragmentActivity) Host.startAs("mario.rossi@example.com");
        Tile tile = new Tile();
        tile.setTile(new JSONObject().put("commandType", command).put("value", value));
        Fragment fragment = dashboard.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        new TWRTileRequests(dashboard, fragment, tile, Utils.getInstance(dashboard));
        return Host.next();
    }

    /** The stores screen's map once the stores are drawn. */
    private static GoogleMap map(Activity stores) {
        // A one-element array so the map callback lambda can hand the map out.
        final GoogleMap[] map = new GoogleMap[1];
        Fragment fragment = ((FragmentActivity) stores).getSupportFragmentManager().findFragmentById(R.id.detail_container);
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.storesMap)).getMapAsync(m -> map[0] = m);
        // Map-ready alone is not enough: the test also waits until at least one marker is drawn,
        // meaning the stores have loaded.
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        return map[0];
    }

    /** Waits while time passes: Volley's image loader hands its images over 100 ms later. */
    private static void waitFor(Callable<Boolean> condition) {
        Host.idleUntil(() -> {
            // Advances the looper clock 100 ms on each poll, so posts delayed by that much run;
            // Host.idleUntil itself only idles and sleeps 5 ms between polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private static List<String> storeNames(Activity activity) {
        List<String> names = new ArrayList<>(Host.texts(activity));
        // retainAll keeps the screen order and any repeats, and drops every non-store text.
        names.retainAll(NAMES);
        return names;
    }

    /** Taps a row of the stores list once it is shown. */
    private static void tapRow(Activity stores, int row) {
        // Waiting for the markers also ensures the list has been filled before a row is taken.
        map(stores);
        ListView list = stores.findViewById(R.id.storesList);
        // getChildAt counts visible rows, so row matches the adapter position only while the list
        // is scrolled to the top.
        list.performItemClick(list.getChildAt(row), row, 0);
    }

    @Test
    public void storesListTileShowsNearestStoresFirstWithFiveMarkers() throws Exception {
        Activity stores = tapTile(MILANO, "StoresList", "");
        GoogleMap map = map(stores);

        // Recorded request parameters: the fix as strings, a fixed third value and the customer's
        // token. The tests compare them as one JSON text.
        assertEquals("[\"45.4642\",\"9.19\",\"800000\",\"cust-mario-rossi-0001\"]",
                LoyaltyServer.get().calls("LoyaltyApp_GetProximityStores").get(0).get("params").toString());
        // Nine of the ten names: Palermo is absent for a Milano fix, and Mercato di Lodi, which
        // has no position, comes last.
        assertEquals(Arrays.asList("Milano Centro", "Milano Isola", "Monza", "Como", "Bergamo", "Torino", "Roma", "Napoli",
                "Mercato di Lodi"), storeNames(stores));
        List<String> texts = Host.texts(stores);
        // In a list row, the two texts after a store's name are its address and today's opening
        // status.
        assertEquals(Arrays.asList("Via Torino 21, Milano", "Oggi aperto"), texts.subList(texts.indexOf("Milano Centro") + 1, texts.indexOf("Milano Centro") + 3));
        assertTrue(texts.containsAll(Arrays.asList("Negozi", "Via Roma 100, Torino", "Oggi chiuso")));

        List<Marker> markers = map.getMarkers();
        assertEquals(5, markers.size());
        assertEquals("Via Torino 21", markers.get(0).getTitle());
        // The first marker's pin bitmap is 160 wide and the fifth's 80, so the first store's pin
        // is drawn larger than the others.
        assertEquals(160, markers.get(0).getIcon().getBitmap().getWidth());
        assertEquals(80, markers.get(4).getIcon().getBitmap().getWidth());
        LatLngBounds bounds = map.getLastCameraUpdate().getBounds();
        // The camera bounds must contain both the device's fix and the fifth marker.
        assertTrue(bounds.contains(new LatLng(MILANO[0], MILANO[1])) && bounds.contains(markers.get(4).getPosition()));
    }

    /** Position (0, 0): no store lies within reach, only the one without a position is listed. */
    private static void showsTheStoresAtZero(final Activity stores) {
        // Polls until the list is exactly that one store, since results arrive asynchronously.
        waitFor(() -> storeNames(stores).equals(Arrays.asList("Mercato di Lodi")));
        // With no fix the app sends 0.0, 0.0; get(0) is this run's first call because each
        // preceding tapTile restarted the server with fresh data.
        assertEquals("[\"0.0\",\"0.0\",\"800000\",\"cust-mario-rossi-0001\"]",
                LoyaltyServer.get().calls("LoyaltyApp_GetProximityStores").get(0).get("params").toString());
    }

    @Test
    public void storesAreDrawnWhenAPinImageCannotBeLoaded() throws Exception {
        LoyaltyServer server = Host.server();
        // Points the pin attachment at a repository path that the test expects to fail to load.
        for (JsonElement attachment : server.data().getAsJsonObject("setup").getAsJsonArray("attachments")) {
            if (attachment.getAsJsonObject().get("code").getAsString().equals("PinNearestStoreImage")) {
                attachment.getAsJsonObject().addProperty("url", "/repository/assente.png");
            }
        }
        // Uses locate and the two-argument tapTile because the three-argument form calls
        // Host.server() again, and its reset would undo the attachment change.
        locate(MILANO);
        Activity stores = tapTile("StoresList", "");
        assertEquals(5, map(stores).getMarkers().size());
        assertEquals("Milano Centro", storeNames(stores).get(0));
    }

    @Test
    public void storesOpenWithoutLocationPermissionOrAKnownLocation() throws Exception {
        Host.server();
        gpsOn();
        // The first tap has GPS on but no permission granted. The second, through the
        // three-argument tapTile, resets the server and grants permission but sets no fix.
        showsTheStoresAtZero(tapTile("StoresList", ""));
        showsTheStoresAtZero(tapTile(null, "StoresList", ""));
    }

    @Test
    public void storeTappedInListOpensItsDetails() throws Exception {
        // Row 0 is the nearest store, Milano Centro, for a Milano fix.
        tapRow(tapTile(MILANO, "StoresList", ""), 0);
        Activity detail = Host.next();

        assertTrue(Host.texts(detail).containsAll(Arrays.asList("Milano Centro", "Via Torino 21, Milano", "Oggi aperto",
                "Tutti i giorni 8:30-20:00", "02 1234567", "milano.centro@saporedimare.example")));
        ViewPager pager = detail.findViewById(R.id.storeAttachments);
        // Two pages, one per store attachment; the wait then needs only the first page's image to
        // load.
        assertEquals(2, pager.getAdapter().getCount());
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        // The server's log of repository requests confirms the image was fetched from it.
        assertTrue(LoyaltyServer.get().calls("repository").toString().contains("store_1.png"));
    }

    @Test
    public void markerInfoWindowTapOpensItsStore() throws Exception {
        Activity stores = tapTile(MILANO, "StoresList", "");
        GoogleMap map = map(stores);
        // Marker index 2 is Monza, the third-nearest store from Milano.
        map.clickInfoWindow(map.getMarkers().get(2));

        assertTrue(Host.texts(Host.next()).containsAll(Arrays.asList("Monza", "Via Italia 8, Monza", "039 223344")));
    }

    @Test
    public void searchFiltersStoresByNamePrefix() throws Exception {
        Activity stores = tapTile(MILANO, "StoresList", "");
        map(stores);
        shadowOf(stores).clickMenuItem(R.id.actionSearch);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText search = dialog.findViewById(R.id.edt_tool_search);

        search.setText("xyz");
        // Lets the filter's results reach the screen before the texts are read.
        Host.idleFor(100);
        assertTrue(Host.texts(stores).contains("Nessun negozio trovato"));

        search.setText("MIL");
        Host.idleFor(100);
        List<String> texts = Host.texts(stores);
        // Search results show "name - city", and the prefix "MIL" matches regardless of case.
        assertTrue(texts.containsAll(Arrays.asList("Milano Centro - Milano", "Milano Isola - Milano")));
        assertFalse(texts.contains("Monza - Monza") || texts.contains("Nessun negozio trovato"));

        ListView results = dialog.findViewById(R.id.list_search);
        // Result 1 is Milano Isola, whose details show its Via Borsieri address.
        results.performItemClick(results.getChildAt(1), 1, 0);
        assertTrue(Host.texts(Host.next()).contains("Via Borsieri 12, Milano"));
    }

    @Test
    public void openOnTheMapShowsTheNearestStoreInAMapsApp() throws Exception {
        Activity stores = tapTile(MILANO, "StoresList", "");
        map(stores);
        ComponentName mapsApp = new ComponentName("org.example.maps", "org.example.maps.MapActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(stores.getPackageManager()).addActivityIfNotPresent(mapsApp);
        // Registers a made-up maps app for geo: VIEW intents so the app's intent resolves to an
        // activity.
        shadowOf(stores.getPackageManager()).addIntentFilterForActivity(mapsApp, geo);

        stores.findViewById(R.id.openOnTheMap).performClick();

        Intent intent = shadowOf(stores).getNextStartedActivity();
        // The query carries the store's own coordinates, not the device's fix (45.4625,9.185
        // against 45.4642,9.19), and labels it "address - city".
        assertEquals("geo:0,0?q=45.4625,9.185(Via Torino 21 - Milano)", intent.getDataString());
    }

    @Test
    public void storeWithoutPositionIsListedWithoutMarker() throws Exception {
        Activity stores = tapTile(PALERMO, "StoresList", "");
        GoogleMap map = map(stores);

        // Ordered from Palermo, the store without a position is still last.
        assertEquals(Arrays.asList("Palermo", "Napoli", "Roma", "Mercato di Lodi"), storeNames(stores));
        // Three markers for four listed stores; the one without a position gets none, and no
        // marker carries that title.
        assertEquals(3, map.getMarkers().size());
        for (Marker marker : map.getMarkers()) assertFalse(marker.getTitle().equals("Piazza della Vittoria"));
    }

    @Test
    public void unknownStoreTokenShowsTheNoDetailError() throws Exception {
        Activity stores = tapTile(MILANO, "StoresList", "");
        map(stores);
        // Renames Milano Centro's token on the server after the list has loaded, so the detail
        // request made with the list's token finds no store.
        LoyaltyServer.get().find("stores", "storeToken", "store-milano-centro", false).addProperty("storeToken", "store-closed");
        tapRow(stores, 0);

        Host.idleUntil(() -> Host.texts(stores).contains("Impossibile caricare i dettagli del negozio."));
    }

    @Test
    public void storeTileWithValueOpensThatStore() throws Exception {
        // A Store tile with a value opens that store's details directly.
        Activity detail = tapTile(MILANO, "Store", "store-roma");

        assertTrue(Host.texts(detail).containsAll(Arrays.asList("Roma", "Via del Corso 200, Roma", "Lun-Sab 9:00-20:00")));
    }

    @Test
    public void storeTileWithoutValueOpensTheStores() throws Exception {
        // An empty value opens the stores list instead.
        assertEquals(StoresActivity.class, tapTile(MILANO, "Store", "").getClass());
    }
}
