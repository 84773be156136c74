// Stand-in for the loyalty server: its methods for news, promotions and custom pages.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** Stand-in loyalty server methods: news, promotions and custom pages. */
final class ContentMethods {

    private ContentMethods() {
    }

    static void register(LoyaltyServer server) {
        server.register("LoyaltyApp_Getpage", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                String token = LoyaltyServer.param(params, 0);
                JsonObject page = server.find("customPages", "contentToken", token, false);
                for (Map.Entry<String, JsonElement> list : server.data().getAsJsonObject("contents").entrySet()) {
                    for (JsonElement item : list.getValue().getAsJsonArray()) {
                        if (token.equals(LoyaltyServer.str(item.getAsJsonObject(), "contentToken"))) page = item.getAsJsonObject();
                    }
                }
                return page != null ? page.deepCopy() : LoyaltyServer.fail("Contenuto non trovato");
            }
        });
    }
}
