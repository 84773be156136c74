// Stand-in for the loyalty server: its methods for push notification read marks (tokens arrive at /push/register).
package stubs.server;

import com.google.gson.JsonObject;

import java.util.List;

/** Stand-in loyalty server methods: push notification read marks (tokens arrive at /push/register). */
final class PushMethods {

    private PushMethods() {
    }

    static void register(LoyaltyServer server) {
        server.register("LoyaltyApp_PushNotificationRead", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                if (server.customerByToken(LoyaltyServer.param(params, 0)) == null) {
                    return LoyaltyServer.fail("Cliente sconosciuto");
                }
                JsonObject read = new JsonObject();
                read.addProperty("customer", LoyaltyServer.param(params, 0));
                read.addProperty("notification", LoyaltyServer.param(params, 1));
                server.array("notificationsRead").add(read);
                return LoyaltyServer.ok();
            }
        });
    }
}
