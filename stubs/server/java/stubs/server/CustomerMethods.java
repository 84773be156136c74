// Stand-in for the loyalty server: its methods for the customer's points, benefits, coupons, gift cards, purchases and friends.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/** Stand-in loyalty server methods: the customer's points, benefits, coupons, gift cards, purchases and friends. */
final class CustomerMethods {

    private CustomerMethods() {
    }

    static void register(LoyaltyServer server) {
        String[][] lists = {{"LoyaltyApp_GetBenefits", "benefits"}, {"LoyaltyApp_GetCoupons", "coupons"},
                {"LoyaltyApp_GetGiftCards", "giftCards"}, {"LoyaltyApp_GetPurchases", "purchases"}, {"LoyaltyApp_GetFriends", "friends"}};
        for (final String[] list : lists) {
            server.register(list[0], new LoyaltyServer.Handler() {
                @Override
                public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                    String token = LoyaltyServer.param(params, 0);
                    if (server.customerByToken(token) == null) return LoyaltyServer.fail("Cliente non trovato");
                    JsonObject reply = LoyaltyServer.ok();
                    reply.add(list[1], ofCustomer(server, list[1], token).deepCopy());
                    return reply;
                }
            });
        }
        server.register("LoyaltyApp_GetStatements", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                String token = LoyaltyServer.param(params, 0);
                JsonObject customer = server.customerByToken(token);
                if (customer == null) return LoyaltyServer.fail("Cliente non trovato");
                customer = customer.deepCopy();
                customer.remove("password");
                customer.add("statements", ofCustomer(server, "statements", token).deepCopy());
                JsonObject reply = LoyaltyServer.ok();
                reply.add("customer", customer);
                return reply;
            }
        });
        server.register("LoyaltyApp_AddCoupon", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                String token = LoyaltyServer.param(params, 0);
                if (server.customerByToken(token) == null) return LoyaltyServer.fail("Cliente non trovato");
                JsonObject coupon = server.find("couponCatalog", "code", LoyaltyServer.param(params, 1), false);
                if (coupon == null) return LoyaltyServer.fail("Codice coupon non riconosciuto");
                ofCustomer(server, "coupons", token).add(coupon.deepCopy());
                JsonObject reply = LoyaltyServer.ok();
                reply.addProperty("message", "Coupon aggiunto: " + LoyaltyServer.str(coupon, "description"));
                return reply;
            }
        });
    }

    /** The customer's array under key (data key → customer token → array), created empty when missing. */
    private static JsonArray ofCustomer(LoyaltyServer server, String key, String token) {
        if (!server.data().has(key)) server.data().add(key, new JsonObject());
        JsonObject byCustomer = server.data().getAsJsonObject(key);
        if (!byCustomer.has(token)) byCustomer.add(token, new JsonArray());
        return byCustomer.getAsJsonArray(token);
    }
}
