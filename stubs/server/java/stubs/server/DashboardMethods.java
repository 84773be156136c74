// Stand-in for the loyalty server: its methods for tiles refresh and observations.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/** Stand-in loyalty server methods: tiles refresh and observations. */
final class DashboardMethods {

    private DashboardMethods() {
    }

    static void register(LoyaltyServer server) {
        server.register("LoyaltyApp_RefreshTile", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                String token = LoyaltyServer.param(params, 0);
                if (server.customerByToken(token) == null) return LoyaltyServer.fail("Cliente non trovato");
                JsonObject setup = server.data().getAsJsonObject("setup");
                JsonObject reply = new JsonObject();
                reply.add("tiles", counted(setup.get("tiles").deepCopy(), token, server.data()));
                reply.add("sliderTiles", counted(setup.get("sliderTiles").deepCopy(), token, server.data()));
                reply.addProperty("showSlider", LoyaltyServer.str(setup, "showSlider"));
                return reply;
            }
        });
        server.register("LoyaltyApp_AddObservation", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                JsonObject observation = new JsonObject();
                observation.addProperty("customerToken", LoyaltyServer.param(params, 0));
                observation.addProperty("type", LoyaltyServer.param(params, 1));
                observation.addProperty("value", LoyaltyServer.param(params, 2));
                server.array("observations").add(observation);
                return LoyaltyServer.ok();
            }
        });
    }

    /** Badge counts: a CouponsList tile counts the customer's coupons, another list tile the contents it names. */
    private static JsonElement counted(JsonElement tiles, String token, JsonObject data) {
        for (JsonElement element : tiles.getAsJsonArray()) {
            JsonObject tile = element.getAsJsonObject();
            String command = LoyaltyServer.str(tile, "commandType");
            JsonElement items = null;
            if (command.equals("CouponsList")) {
                items = data.has("coupons") ? data.getAsJsonObject("coupons").get(token) : null;
            } else if (command.endsWith("List")) {
                items = data.getAsJsonObject("contents").get(LoyaltyServer.str(tile, "value"));
            }
            if (items != null) {
                int count = items.getAsJsonArray().size();
                tile.addProperty("numberOfItems", String.valueOf(count));
                tile.addProperty("showNumberOfItems", count > 0);
            }
        }
        return tiles;
    }
}
