// Stand-in for the loyalty server: its methods for stores near a point and store details.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Stand-in loyalty server methods: stores near a point and store details. */
final class StoreMethods {

    private StoreMethods() {
    }

    static void register(LoyaltyServer server) {
        server.register("LoyaltyApp_GetProximityStores", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer s) {
                if (s.customerByToken(LoyaltyServer.param(params, 3)) == null) return LoyaltyServer.fail("Cliente non trovato");
                final double lat = Double.parseDouble(LoyaltyServer.param(params, 0));
                final double lng = Double.parseDouble(LoyaltyServer.param(params, 1));
                double radius = Double.parseDouble(LoyaltyServer.param(params, 2));
                List<JsonObject> near = new ArrayList<>();
                List<JsonObject> unplaced = new ArrayList<>();
                for (JsonElement e : s.array("stores")) {
                    JsonObject store = e.getAsJsonObject();
                    // Latitude 0 means the store has no position: it is listed after the measured ones.
                    if (store.get("lat").getAsDouble() == 0) unplaced.add(store);
                    else if (distance(lat, lng, store) <= radius) near.add(store);
                }
                Collections.sort(near, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Double.compare(distance(lat, lng, a), distance(lat, lng, b));
                    }
                });
                near.addAll(unplaced);
                JsonArray stores = new JsonArray();
                for (JsonObject store : near) stores.add(summary(store));
                JsonObject reply = LoyaltyServer.ok();
                reply.add("stores", stores);
                return reply;
            }
        });
        server.register("LoyaltyApp_GetStoreDetails", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer s) {
                if (s.customerByToken(LoyaltyServer.param(params, 1)) == null) return LoyaltyServer.fail("Cliente non trovato");
                JsonObject store = s.find("stores", "storeToken", LoyaltyServer.param(params, 0), false);
                if (store == null) return LoyaltyServer.fail("Negozio non trovato");
                JsonObject reply = LoyaltyServer.ok();
                reply.add("store", summary(store));
                reply.add("storeDetail", store.get("detail").deepCopy());
                return reply;
            }
        });
    }

    /** The store as the app lists it: without its detail, open when today is one of its opening days (1 = Monday). */
    private static JsonObject summary(JsonObject store) {
        JsonObject out = store.deepCopy();
        out.remove("detail");
        out.remove("openingDays");
        boolean open = false;
        for (JsonElement day : store.getAsJsonArray("openingDays"))
            open |= day.getAsInt() == LocalDate.now().getDayOfWeek().getValue();
        out.addProperty("open", open);
        return out;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat, double lng, JsonObject store) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(store.get("lat").getAsDouble());
        double dp = p2 - p1, dl = Math.toRadians(store.get("lng").getAsDouble() - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
