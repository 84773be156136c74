/*
 * Checks the content screens that dashboard tiles open (news list and detail, the promotions pager
 * and detail, custom pages) plus two news-list edge cases, against the loyalty server stub.
 * tapTile starts the stub, logs in through Host.startAs, builds a tile from a JSON object and
 * hands it to TWRTileRequests, whose action opens the screen Host.next() returns. Screens are
 * checked through their visible texts, the HTML last loaded into their WebView, and the stub's
 * recorded calls.
 */
package re.touchwa.saporedimare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import re.touchwa.saporedimare.activity.main.CustomPagesActivity;
import re.touchwa.saporedimare.activity.main.NewsActivity;
import re.touchwa.saporedimare.activity.main.NewsDetailActivity;
import re.touchwa.saporedimare.activity.main.PromotionDetailActivity;
import re.touchwa.saporedimare.activity.main.PromotionsActivity;
import re.touchwa.saporedimare.customclass.CirclePageIndicator;
import re.touchwa.saporedimare.model.Tile;
import re.touchwa.saporedimare.request.TWRTileRequests;
import re.touchwa.saporedimare.util.Utils;
import stubs.host.Host;
import stubs.server.LoyaltyServer;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /** Mario's dashboard, then a tap on a tile with this command and value: the screen it opens. */
    private static Activity tapTile(String commandType, String value) throws Exception {
        // Each call starts a fresh stub and dashboard, so a test taps one tile.
        Host.server();
        FragmentActivity dashboard = (FragmentActivity) Host.startAs("mario.rossi@example.com");
        Fragment fragment = dashboard.getSupportFragmentManager().findFragmentById(R.id.detail_container);
        Tile tile = new Tile();
        // commandType picks the screen, and value is the content token or item id it is given, as
        // the tests below pair them.
        tile.setTile(new JSONObject().put("type", "2x1").put("commandType", commandType).put("value", value));
        // The constructor alone runs the tile's action; the object is not kept.
        new TWRTileRequests(dashboard, fragment, tile, Utils.getInstance(dashboard));
        return Host.next();
    }

    private static String html(Activity activity) {
        // Reads the HTML last passed to loadDataWithBaseURL on the textContent WebView, as
        // recorded by its Robolectric shadow.
        return shadowOf((WebView) activity.findViewById(R.id.textContent)).getLastLoadDataWithBaseURL().data;
    }

    private static void waitForText(final Activity activity, final String text) {
        // The anonymous Callable does the same as the lambdas used elsewhere: it is true once the
        // text is on screen.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.texts(activity).contains(text);
            }
        });
    }

    @Test
    public void newsListShowsTheServersNewsAndOpensOne() throws Exception {
        Activity news = tapTile("NewsList", "news");
        assertEquals(NewsActivity.class, news.getClass());
        waitForText(news, "Il pescato del giorno");
        List<String> texts = Host.texts(news);
        // The texts are passed as the failure message, so a miss prints everything the screen
        // shows.
        assertTrue(texts.toString(), texts.contains("Notizie") && texts.contains("Apre il nuovo negozio di Napoli"));

        ListView list = news.findViewById(R.id.newsList);
        // Position 1 is the second news item; child index equals position only while the list is
        // not scrolled.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity detail = Host.next();
        assertEquals(NewsDetailActivity.class, detail.getClass());
        assertTrue(Host.texts(detail).contains("Orari delle feste"));
        assertTrue(html(detail).contains("aperti fino alle 18:00"));
    }

    @Test
    public void promotionsPagerShowsOnePagePerPromotion() throws Exception {
        final Activity promotions = tapTile("PromotionsList", "promo");
        assertEquals(PromotionsActivity.class, promotions.getClass());
        waitForText(promotions, "Punti doppi sul pesce fresco");
        CirclePageIndicator indicator = promotions.findViewById(R.id.circleIndicator);
        // The stub holds two promotions, which gives two indicator pages.
        assertEquals(2, indicator.getPageCount());

        ViewPager pager = promotions.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        // The indicator updates from the pager's page change; 50 ms of idle lets that change
        // through before the check.
        Host.idleFor(50);
        assertEquals(1, indicator.getCurrentPage());
        ((FragmentActivity) promotions).getSupportFragmentManager().getFragments().get(1).getView().performClick();
        // The fragment at index 1 is the second promotion's page, and tapping it opens that
        // promotion's detail.
        Activity detail = Host.next();
        assertEquals(PromotionDetailActivity.class, detail.getClass());
        assertTrue(Host.texts(detail).contains("Sconto del 20% sui crostacei"));
    }

    @Test
    public void newsTileOpensItsNews() throws Exception {
        Activity detail = tapTile("News", "news-1");
        assertEquals(NewsDetailActivity.class, detail.getClass());
        // The first parameter of the first LoyaltyApp_Getpage call equals the tile's value, so the
        // value is sent as the page id.
        assertEquals("news-1", LoyaltyServer.get().calls("LoyaltyApp_Getpage").get(0).getAsJsonArray("params").get(0).getAsString());
        assertTrue(Host.texts(detail).contains("Apre il nuovo negozio di Napoli"));
        assertTrue(html(detail).contains("via Caracciolo 12"));
    }

    @Test
    public void promotionTileOpensItsPromotion() throws Exception {
        Activity detail = tapTile("Promotion", "promo-2");
        assertEquals(PromotionDetailActivity.class, detail.getClass());
        assertTrue(Host.texts(detail).containsAll(Arrays.asList("Promozioni", "Sconto del 20% sui crostacei")));
        assertTrue(html(detail).contains("sconto del 20%"));
    }

    @Test
    public void customPageShowsItsText() throws Exception {
        final Activity page = tapTile("CustomPages", "page-chi-siamo");
        assertEquals(CustomPagesActivity.class, page.getClass());
        waitForText(page, "Chi siamo");
        // The markup survives, so the page body is loaded as HTML and not flattened to text.
        assertTrue(html(page).contains("<b>pesce fresco</b>"));
    }

    @Test
    public void recycledNewsRowWithoutImageShowsNone() {
        // Blanking item 1's listImageUrl in the stub data before the screen opens gives one row
        // with an image and one without.
        Host.server().data().getAsJsonObject("contents").getAsJsonArray("news").get(1).getAsJsonObject().addProperty("listImageUrl", "");
        // Opens the news list directly with its content token, with no login or dashboard.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("contentToken", "news");
        Activity news = Host.launch(NewsActivity.class, intent);
        ListView list = news.findViewById(R.id.newsList);
        // Volley's image loader hands its images over 100 ms later.
        Host.idleUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return list.getChildCount() > 1 && ((ImageView) list.getChildAt(0).findViewById(R.id.newsImage)).getDrawable() != null;
        });
        // The list hands row 0's view over for item 1, as it does when scrolling.
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        // Row 0's view still holds its image, so the assertion passes only if the adapter clears
        // the image for an item that has none.
        assertNull(((ImageView) row.findViewById(R.id.newsImage)).getDrawable());
    }

    @Test
    public void unknownContentTokenShowsTheServersError() {
        Host.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("contentToken", "nessuna");
        Activity news = Host.launch(NewsActivity.class, intent);
        // An unknown token makes the stub return an error, and the screen shows its text under an
        // error title.
        waitForText(news, "Contenuto non trovato");
        assertTrue(Host.texts(news).contains("Errore"));
    }
}
