/*
 * Exercises the customer-area screens opened by dashboard tiles against the loyalty server stub:
 * points and card, benefits, coupons, gift cards, purchases, friends and barcode scanning. The
 * first tile() call in a test starts the stub and logs in, and keeps the dashboard in a field so
 * later calls, as in the scan test, open more tiles from the same session. Checks go through
 * visible texts, the bitmaps shown, the Intents started for links, and the stub's recorded calls.
 */
package re.touchwa.saporedimare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.client.android.Intents;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import re.touchwa.saporedimare.activity.extra.LaunchWebView;
import re.touchwa.saporedimare.activity.extra.ShowCoupon;
import re.touchwa.saporedimare.activity.extra.SingleGiftCardActivity;
import re.touchwa.saporedimare.model.Tile;
import re.touchwa.saporedimare.request.TWRTileRequests;
import re.touchwa.saporedimare.util.Utils;
import stubs.host.Host;
import stubs.server.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class CustomerTest {

    /**
     * Null until the first tile() call; JUnit 4 creates a new instance per test, so each test logs
     * in once.
     */
    private FragmentActivity dashboard;

    /** Mario's dashboard (first call) runs the tile's action; the screen it opens. */
    private Activity tile(String commandType) throws Exception {
        if (dashboard == null) {
            Host.server();
            dashboard = (FragmentActivity) Host.startAs("mario.rossi@example.com");
            // The dashboard's own loading ends first, so its dialogs come before the screen's.
            Host.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                    .noneMatch(d -> d.isShowing() && d instanceof MaterialDialog && ((MaterialDialog) d).getProgressBar() != null));
        }
        Tile tile = new Tile();
        // Only commandType is set on the tile, with no type or value.
        tile.setTile(new JSONObject().put("commandType", commandType));
        new TWRTileRequests(dashboard, dashboard.getSupportFragmentManager().findFragmentById(R.id.detail_container), tile, Utils.getInstance(dashboard));
        return Host.next();
    }

    private static void waitFor(final Activity screen, final String text) {
        Host.idleUntil(() -> Host.texts(screen).contains(text));
    }

    private static ListView list(Activity screen) {
        // The list view may not exist yet when the screen opens, so the lookup waits for it.
        Host.idleUntil(() -> screen.findViewById(android.R.id.list) != null);
        return screen.findViewById(android.R.id.list);
    }

    private static void tapRow(ListView list, int position) {
        // Child index equals position only while the list is not scrolled.
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    private static Intent started() {
        // Takes the next started Intent off the application's queue, or null when there is none;
        // unlike the AccessTest helper it does not wait.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pointsShowTheCardAndSignedDatedStatements() throws Exception {
        Activity points = tile("Points");
        waitFor(points, "Premio: tagliere in legno");
        List<String> texts = Host.texts(points);
        // Dates appear as dd-MM-yyyy and point movements carry their sign, one statement per +500,
        // -300 and +250 line.
        assertTrue(texts.toString(), texts.containsAll(List.of("Mario Rossi", "Carta n. 0412345678901", "1250 punti",
                "+500", "14-09-2026", "Sapore di Mare Napoli", "-300", "20-11-2026", "Premio: tagliere in legno", "+250", "02-12-2026")));
        points.findViewById(R.id.card).performClick();
        // Tapping the card shows a dialog; the test waits until the latest dialog has the
        // cardImage view, then checks the number and that the image is a bitmap.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cardImage) != null);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("Carta n. 0412345678901", ((TextView) card.findViewById(R.id.cardNumber)).getText().toString());
        assertTrue(((ImageView) card.findViewById(R.id.cardImage)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void benefitsOpenTheirPageInACustomTab() throws Exception {
        Activity benefits = tile("BenefitsList");
        ListView list = list(benefits);
        waitFor(benefits, "Consegna a domicilio gratuita");
        tapRow(list, 0);
        assertEquals(LaunchWebView.class, Host.next().getClass());
        Intent tab = started();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // LaunchWebView opens first and then starts a VIEW intent for the benefit's page address.
        assertEquals("http://127.0.0.1:8765/repository/page.html", tab.getDataString());
    }

    @Test
    public void couponsShowTheirCodeQrSquareOthersThirtyPercentHigh() throws Exception {
        Activity coupons = tile("CouponsList");
        ListView list = list(coupons);
        waitFor(coupons, "Antipasto di mare in omaggio");
        // The first coupon's code bitmap is 820 wide and 30% of that high (820 × 0.3 = 246); the
        // second coupon's, a QR code, is square at 820 × 820.
        int[][] sizes = {{820, 246}, {820, 820}};
        String[] names = {"5 € di sconto sul pesce fresco", "Antipasto di mare in omaggio"};
        for (int i = 0; i < 2; i++) {
            // Each pass taps row i of the same list and checks the ShowCoupon screen it opens.
            tapRow(list, i);
            Activity coupon = Host.next();
            assertEquals(ShowCoupon.class, coupon.getClass());
            assertTrue(Host.texts(coupon).contains(names[i]));
            Bitmap code = ((BitmapDrawable) ((ImageView) coupon.findViewById(R.id.cardImage)).getDrawable()).getBitmap();
            assertEquals(sizes[i][0] + "x" + sizes[i][1], code.getWidth() + "x" + code.getHeight());
        }
    }

    @Test
    public void giftCardsShowCodeBalanceTransactionsAndOpenAlone() throws Exception {
        Activity gifts = tile("GiftList");
        waitFor(gifts, "GC-2026-0001");
        // The balance of 35.5 € is the 50.0 € load minus the 14.5 € transaction.
        assertTrue(Host.texts(gifts).containsAll(List.of("Saldo: 35.5 €", "50.0 €", "01-10-2026", "-14.5 €", "Sapore di Mare Salerno")));
        gifts.findViewById(R.id.giftCard).performClick();
        Activity single = Host.next();
        assertEquals(SingleGiftCardActivity.class, single.getClass());
        waitFor(single, "Saldo: 35.5 €");
        assertTrue(Host.texts(single).contains("GC-2026-0001"));
    }

    @Test
    public void purchasesOpenProductAndRecipeLinks() throws Exception {
        Activity purchases = tile("PurchasesList");
        ListView list = list(purchases);
        waitFor(purchases, "Filetto di orata");
        assertTrue(Host.texts(purchases).contains("Acquistato il 10/12/2026"));
        // Row 0's top area opens the product link and its recipe area the recipe link; each is
        // started as an Intent whose query names the item.
        list.getChildAt(0).findViewById(R.id.topContainer).performClick();
        assertEquals("http://127.0.0.1:8765/repository/page.html?prodotto=vongole", started().getDataString());
        list.getChildAt(0).findViewById(R.id.recipeContainer).performClick();
        assertEquals("http://127.0.0.1:8765/repository/page.html?ricetta=vongole", started().getDataString());
    }

    @Test
    public void friendsListShowsTheCustomersFriends() throws Exception {
        Activity friends = tile("FriendsList");
        waitFor(friends, "Luca Verdi");
        assertTrue(Host.texts(friends).contains("Anna Bianchi"));
    }

    private Activity scan(String code) throws Exception {
        Activity scanner = tile("BarcodeScan");
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        // The scanner starts an activity for result; the test answers it with RESULT_OK and the
        // code in the ZXing result extra instead of a real scan.
        shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        return scanner;
    }

    @Test
    public void scannedCouponIsAddedAndListed() throws Exception {
        Activity scanner = scan("CPN-CROSTACEI-15");
        waitFor(scanner, "Coupon aggiunto: Sconto del 15% sui crostacei");
        // The scanned code is the second parameter of the stub's recorded LoyaltyApp_AddCoupon
        // call.
        assertEquals("CPN-CROSTACEI-15", LoyaltyServer.get().calls("LoyaltyApp_AddCoupon").get(0).getAsJsonArray("params").get(1).getAsString());
        // A second tile() call reuses the same dashboard and stub, so the coupons list now
        // includes the added coupon.
        waitFor(tile("CouponsList"), "Sconto del 15% sui crostacei");
    }

    @Test
    public void unknownScannedCodeShowsTheServersError() throws Exception {
        // For a code the stub does not know, its error text is shown on the scanner screen.
        waitFor(scan("CPN-SCONOSCIUTO"), "Codice coupon non riconosciuto");
    }
}
