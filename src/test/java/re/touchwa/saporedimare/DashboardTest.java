/*
 * Tests the dashboard screen under Robolectric against a stub loyalty server. Each test starts
 * with Host.server(). Most tests then edit the server's "setup" JSON (tiles, home page type,
 * analytics flag) before dashboard() signs a customer in and waits for the tile grid to fill. Taps
 * are checked through the next started Intent or through the calls the server records. Grid
 * placement is checked by measuring the grid at the screen width and reading each child's bounds
 * in half-width units.
 */
package re.touchwa.saporedimare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import re.touchwa.saporedimare.activity.extra.PdfViewerActivity;
import re.touchwa.saporedimare.activity.main.*;
import re.touchwa.saporedimare.customclass.CirclePageIndicator;
import re.touchwa.saporedimare.util.Utils;
import stubs.host.Host;
import stubs.server.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Gson returns the member object itself, so the helpers that add to it change what the stub
     * server serves afterwards.
     */
    private static JsonObject setup(LoyaltyServer server) {
        return server.data().getAsJsonObject("setup");
    }

    /** The setup's tiles, each given as "type commandType". */
    private static void setTiles(LoyaltyServer server, String... tiles) {
        JsonArray array = new JsonArray();
        for (String tile : tiles) {
            // The space becomes ",commandType:", so "1x2 Points" turns into
            // {type:1x2,commandType:Points}; Gson's lenient parsing accepts the unquoted values.
            array.add(JsonParser.parseString("{type:" + tile.replace(" ", ",commandType:") + "}"));
        }
        // JsonObject.add replaces any existing "tiles" array, so only the given tiles remain.
        setup(server).add("tiles", array);
    }

    /** Points the PDF tile at a file of this server (8765 may be another build's). */
    private static void pdfTile(LoyaltyServer server, String file) {
        // Index 6 of the default tiles is the PDF tile, the same child the PDF tests tap; its
        // value becomes this server's endpoint plus "/repository/" and the file name.
        setup(server).getAsJsonArray("tiles").get(6).getAsJsonObject().addProperty("value", server.endpoint() + "/repository/" + file);
    }

    private static String webViewUrl(LoyaltyServer server) {
        // Index 5 is the web view tile, whose value the custom tab and observation tests compare
        // against.
        return setup(server).getAsJsonArray("tiles").get(5).getAsJsonObject().get("value").getAsString();
    }

    private static GridLayout grid(Activity activity) {
        return activity.findViewById(R.id.gridLayout);
    }

    /** Mario's dashboard once its tiles are laid out. */
    private static Activity dashboard() {
        Activity activity = Host.startAs("mario.rossi@example.com");
        // The grid is filled only after the server answers, so the helper waits for at least one
        // child before returning.
        Host.idleUntil(() -> grid(activity).getChildCount() > 0);
        return activity;
    }

    private static Intent nextStarted() {
        // Robolectric hands out each recorded start once, so consecutive calls return consecutive
        // intents, or null when none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Dialog cardDialog(Activity dashboard) {
        // Child 1 of the default grid opens the card dialog; waiting for the customer's name makes
        // sure the dialog is filled before it is returned.
        grid(dashboard).getChildAt(1).performClick();
        Host.idleUntil(() -> Host.texts(dashboard).contains("Mario Rossi"));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dashboardShowsTheServersTiles() {
        Host.server();
        Activity activity = dashboard();
        // The default setup lays out eight tiles.
        assertEquals(8, grid(activity).getChildCount());
        // The news tile's badge counts the server's news.
        assertTrue(Host.texts(activity).containsAll(Arrays.asList("Sapore di Mare", "La mia carta", "Notizie", "3", "Negozi", "Il menù")));
        ImageView tileImage = grid(activity).getChildAt(0).findViewById(R.id.background);
        ImageView background = activity.findViewById(R.id.backgroundImage);
        // Both images load asynchronously, so the test passes only once the first tile's image and
        // the screen background both have drawables.
        Host.idleUntil(() -> tileImage.getDrawable() != null && background.getDrawable() != null);
    }

    @Test
    public void sliderPagesFollowThePagerAndRunTheirAction() {
        Host.server();
        Activity activity = dashboard();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        CirclePageIndicator indicator = activity.findViewById(R.id.circleIndicator);
        // The default setup has two slider pages, and the indicator must track the pager's current
        // item.
        assertEquals(2, indicator.getPageCount());
        pager.setCurrentItem(1);
        assertEquals(1, indicator.getCurrentPage());
        Host.idleUntil(() -> Host.texts(activity).contains("Promozioni di dicembre"));
        // The pager's children need not be in page order, so the page is found by its title before
        // it is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.sliderTitle);
            if (title.getText().toString().equals("Promozioni di dicembre")) pager.getChildAt(i).performClick();
        }
        Intent intent = nextStarted();
        assertEquals(PromotionsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("promo", intent.getStringExtra("contentToken"));
    }

    @Test
    public void refreshRebuildsTheGridFromTheServer() {
        LoyaltyServer server = Host.server();
        Activity activity = dashboard();
        // Gives the customer two coupons so that the refreshed tile shows the badge "2".
        server.data().add("coupons", JsonParser.parseString("{cust-mario-rossi-0001:[{},{}]}"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Aggiorna", toolbar.getMenu().findItem(R.id.refreshDashboard).getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.refreshDashboard, 0);
        Host.idleUntil(() -> Host.texts(activity).contains("2"));
        // The count is still eight after the refresh, so the grid was rebuilt and not appended to.
        assertEquals(2, server.calls("LoyaltyApp_RefreshTile").size());
        assertEquals(8, grid(activity).getChildCount());
    }

    @Test
    public void tabsRunTheTilesActions() {
        LoyaltyServer server = Host.server();
        // "tab" switches the home page to a TabLayout whose tabs run the same actions as the
        // tiles.
        setup(server).addProperty("homePageType", "tab");
        Activity activity = dashboard();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertTrue(tabs.isShown());
        assertEquals("Negozi", tabs.getTabAt(4).getText());
        tabs.getTabAt(4).view.performClick();
        assertEquals(StoresActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void everyCommandTypeOpensItsScreen() {
        LoyaltyServer server = Host.server();
        // Pairs each commandType with the activity it must start; "Store" and "StoresList" both
        // lead to StoresActivity.
        Object[][] screens = {{"Profile", CustomerProfileActivity.class}, {"StoresList", StoresActivity.class},
                {"Points", FidelityPagerActivity.class}, {"BenefitsList", BenefitsActivity.class},
                {"CouponsList", CouponsActivity.class}, {"GiftList", GiftCardActivity.class},
                {"FriendsList", FriendsListActivity.class}, {"PurchasesList", PurchasesActivity.class},
                {"BarcodeScan", BarcodeScanActivity.class}, {"Store", StoresActivity.class},
                {"NewsList", NewsActivity.class}, {"PromotionsList", PromotionsActivity.class},
                {"CustomPages", CustomPagesActivity.class}, {"PDFView", PdfViewerActivity.class}};
        String[] tiles = new String[screens.length];
        // All tiles are 1x1, so grid child i is tile i.
        for (int i = 0; i < screens.length; i++) tiles[i] = "1x1 " + screens[i][0];
        setTiles(server, tiles);
        Activity activity = dashboard();
        for (int i = 0; i < screens.length; i++) {
            grid(activity).getChildAt(i).performClick();
            // The tile string is the assertion message, so a failure names the command that opened
            // the wrong screen.
            assertEquals(tiles[i], ((Class<?>) screens[i][1]).getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void webViewTileOpensACustomTab() {
        LoyaltyServer server = Host.server();
        grid(dashboard()).getChildAt(5).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(webViewUrl(server), intent.getDataString());
        // The session extra is what marks the view intent as a Custom Tabs launch rather than a
        // plain browser intent.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void cardDialogShowsTheCardBarcode() throws Exception {
        Host.server();
        Activity activity = dashboard();
        Dialog dialog = cardDialog(activity);
        assertTrue(Host.texts(activity).contains("Carta n. 0412345678901"));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.cardImage)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing decodes the dialog image's pixels; decode throws when it finds no barcode, which
        // fails the test.
        Result code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        // The setup's barcode type 1 is Code 128.
        assertEquals(BarcodeFormat.CODE_128, code.getBarcodeFormat());
        assertEquals("0412345678901", code.getText());
    }

    @Test
    public void pdfTileDownloadsAndShowsTheFile() {
        LoyaltyServer server = Host.server();
        pdfTile(server, "menu.pdf");
        grid(dashboard()).getChildAt(6).performClick();
        Activity viewer = Host.next();
        PDFView pdfView = viewer.findViewById(R.id.pdfView);
        // The page count reaches 1 only after the downloaded file has been opened by the viewer.
        Host.idleUntil(() -> pdfView.getPageCount() == 1);
        assertEquals(View.VISIBLE, pdfView.getVisibility());
        assertTrue(Host.texts(viewer).contains("menu.pdf"));
        // The download is also kept as a local file under its own name.
        assertNotNull(Utils.getFileFromName(viewer, "menu.pdf"));
        assertTrue(server.calls("repository").toString().contains("menu.pdf"));
    }

    @Test
    public void failedPdfDownloadShowsTheErrorAndLeaves() {
        LoyaltyServer server = Host.server();
        pdfTile(server, "assente.pdf");
        grid(dashboard()).getChildAt(6).performClick();
        Activity viewer = Host.next();
        Host.idleUntil(viewer::isFinishing);
        // A missing repository file makes the viewer toast the Volley error, whose text is its
        // class name here, and finish.
        assertEquals("com.android.volley.ClientError", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void observationArrivesAtTheServer() {
        LoyaltyServer server = Host.server();
        grid(dashboard()).getChildAt(5).performClick();
        // Tapping the web view tile sends an observation that the stub server stores.
        Host.idleUntil(() -> server.data().getAsJsonArray("observations").size() > 0);
        JsonObject observation = server.data().getAsJsonArray("observations").get(0).getAsJsonObject();
        assertEquals("cust-mario-rossi-0001", observation.get("customerToken").getAsString());
        assertEquals("WebView", observation.get("type").getAsString());
        // The observation's value is the URL as a JSON string, quotes included.
        assertEquals("\"" + webViewUrl(server) + "\"", observation.get("value").getAsString());
    }

    @Test
    public void noObservationWithAnalyticsOff() {
        LoyaltyServer server = Host.server();
        setup(server).addProperty("EnableAnalytics", "0");
        cardDialog(dashboard());
        // No call is expected, so there is no condition to wait on; a fixed idle gives a late
        // request time to show up.
        Host.idleFor(500);
        assertTrue(server.calls("LoyaltyApp_AddObservation").isEmpty());
    }

    private static GridLayout placed(String... types) {
        // Appends " Points" in place, so each size becomes a valid tile, e.g. "1x2" becomes "1x2
        // Points".
        for (int i = 0; i < types.length; i++) types[i] += " Points";
        setTiles(Host.server(), types);
        return grid(dashboard());
    }

    /** The tile's cell once laid out on the screen's width: its row, rows, column and columns. */
    private static void assertCell(GridLayout grid, int i, int row, int rows, int col, int cols) {
        // The grid has two columns, so one unit is half the screen width.
        int unit = grid.getResources().getDisplayMetrics().widthPixels / 2;
        // The width is fixed at two units and the height is left unspecified, so the grid takes as
        // many rows as its tiles need.
        grid.measure(View.MeasureSpec.makeMeasureSpec(2 * unit, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 2 * unit, grid.getMeasuredHeight());
        View tile = grid.getChildAt(i);
        // Dividing the bounds by the unit gives cell coordinates; a 1x2 tile at the top left has
        // top 0 and height 2 units, which gives row 0 and 2 rows.
        assertEquals(Arrays.asList(row, rows, col, cols), Arrays.asList(tile.getTop() / unit, tile.getHeight() / unit, tile.getLeft() / unit, tile.getWidth() / unit));
    }

    @Test
    public void oneByTwoBesideOneByOneTiles() {
        // A 1x2 tile is one column wide and two rows tall: it holds column 0 over rows 0 and 1,
        // the next two 1x1 tiles fill column 1 on those rows, and the fourth tile starts row 2.
        GridLayout grid = placed("1x2", "1x1", "1x1", "1x1");
        assertCell(grid, 0, 0, 2, 0, 1);
        assertCell(grid, 1, 0, 1, 1, 1);
        assertCell(grid, 2, 1, 1, 1, 1);
        assertCell(grid, 3, 2, 1, 0, 1);
    }

    @Test
    public void twoOneByTwoSideBySide() {
        // The two tall tiles fill both columns of rows 0 and 1, so the 1x1 tile drops to row 2,
        // column 0.
        GridLayout grid = placed("1x2", "1x2", "1x1");
        assertCell(grid, 0, 0, 2, 0, 1);
        assertCell(grid, 1, 0, 2, 1, 1);
        assertCell(grid, 2, 2, 1, 0, 1);
    }

    @Test
    public void oneByOneAfterOneByTwoTilesInBothColumns() {
        // The first 1x1 tile takes (0,0) and the first tall tile takes column 1 over rows 0 and 1.
        // The second tall tile starts at row 1 in column 0, which leaves row 2, column 1 for the
        // last tile.
        GridLayout grid = placed("1x1", "1x2", "1x2", "1x1");
        assertCell(grid, 1, 0, 2, 1, 1);
        assertCell(grid, 2, 1, 2, 0, 1);
        assertCell(grid, 3, 2, 1, 1, 1);
    }

    @Test
    public void refreshLaysTheGridOutAgainFromTheTop() {
        LoyaltyServer server = Host.server();
        setTiles(server, "1x1 Points", "1x2 Points");
        Activity activity = dashboard();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refreshDashboard, 0);
        // Waits for the second refresh call and the rebuilt grid before measuring, so the layout
        // checked is the one after the refresh.
        Host.idleUntil(() -> server.calls("LoyaltyApp_RefreshTile").size() == 2 && grid(activity).getChildCount() == 2);
        // After the refresh the tiles start again at row 0, not below the earlier layout.
        assertCell(grid(activity), 0, 0, 1, 0, 1);
        assertCell(grid(activity), 1, 0, 2, 1, 1);
    }

    @Test
    public void twoByOneAfterAPendingOneByTwo() {
        // The 2x1 tile spans both columns, so it waits until row 2, where neither column is still
        // held by the tall tile.
        GridLayout grid = placed("1x2", "1x1", "2x1");
        assertCell(grid, 0, 0, 2, 0, 1);
        assertCell(grid, 1, 0, 1, 1, 1);
        assertCell(grid, 2, 2, 1, 0, 2);
    }
}
