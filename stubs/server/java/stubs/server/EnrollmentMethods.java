// Stand-in for the loyalty server: its methods for enrollment form, validation, registration and profile.
package stubs.server;

import static stubs.server.LoyaltyServer.param;
import static stubs.server.LoyaltyServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/** Stand-in loyalty server methods: enrollment form, validation, registration and profile. */
final class EnrollmentMethods {

    private EnrollmentMethods() {
    }

    static void register(LoyaltyServer server) {
        value(server, "LoyaltyApp_GetEnrollmentFields", "enrollmentFields");
        value(server, "LoyaltyApp_GetEducations", "educations");
        value(server, "LoyaltyApp_GetOccupations", "occupations");
        value(server, "LoyaltyApp_GetFavoriteStores", "favoriteStores");
        server.register("LoyaltyApp_GetStateprovince", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                JsonElement list = server.data().getAsJsonObject("stateProvinces").get(param(params, 0));
                return list != null ? list : new JsonArray();
            }
        });
        server.register("LoyaltyApp_ValidateEnrollment", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                JsonArray detail = new JsonArray();
                for (JsonElement section : server.data().getAsJsonObject("enrollmentFields").getAsJsonArray("sections")) {
                    for (JsonElement property : section.getAsJsonObject().getAsJsonArray("properties")) {
                        String name = str(property.getAsJsonObject(), "name");
                        if (str(property.getAsJsonObject(), "mandatory").equals("true") && str(body, name).isEmpty()) detail.add(detail(name, "campo obbligatorio"));
                    }
                }
                // Registering (no customer token) needs a password.
                if (param(params, 0).isEmpty() && str(body, "Password").isEmpty()) detail.add(detail("Password", "campo obbligatorio"));
                JsonObject owner = server.customerByEmail(str(body, "eMailAddress"));
                if (owner != null && !str(owner, "token").equals(param(params, 0))) detail.add(detail("eMailAddress", "indirizzo già registrato"));
                JsonObject reply = new JsonObject();
                reply.addProperty("status", detail.size() == 0 ? "success" : "fail");
                reply.add("detail", detail);
                return reply;
            }
        });
        server.register("LoyaltyApp_CustomerEnrollment", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                if (server.customerByEmail(str(body, "eMailAddress")) != null) return LoyaltyServer.fail("Indirizzo e-mail già registrato");
                JsonArray customers = server.array("customers");
                JsonObject customer = new JsonObject();
                customer.addProperty("token", "cust-" + LoyaltyServer.newToken());
                customer.addProperty("password", str(body, "Password"));
                customer.addProperty("cardCode", String.format("04%011d", 12345678901L + customers.size() * 9L));
                customer.addProperty("points", 0);
                customer.addProperty("activated", true);
                update(customer, body);
                customers.add(customer);
                JsonObject reply = LoyaltyServer.ok();
                reply.add("cardCode", customer.get("cardCode"));
                return reply;
            }
        });
        server.register("LoyaltyApp_GetCustomerProfile", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                return profile(server.customerByToken(param(params, 0)));
            }
        });
        server.register("LoyaltyApp_UpdateCustomerProfile", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                JsonObject customer = server.customerByToken(param(params, 0));
                if (customer != null) update(customer, body);
                return profile(customer);
            }
        });
    }

    /** A method replying with the data's value under key. */
    private static void value(LoyaltyServer server, String method, final String key) {
        server.register(method, new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                return server.data().get(key);
            }
        });
    }

    private static JsonObject detail(String ref, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("ref", ref);
        o.addProperty("info", info);
        return o;
    }

    /** The form's values become the customer's enrollment data; its own fields follow them. */
    private static void update(JsonObject customer, JsonObject body) {
        JsonObject enrollment = body.deepCopy();
        enrollment.remove("Password");
        enrollment.remove("PasswordConfirmation");
        customer.add("enrollment", enrollment);
        customer.addProperty("name", str(body, "Name"));
        customer.addProperty("surname", str(body, "Surname"));
        customer.addProperty("email", str(body, "eMailAddress"));
        customer.addProperty("phone", str(body, "MobilePhone"));
        customer.addProperty("birthDate", str(body, "BirthDate").replaceAll("T.*", ""));
        customer.addProperty("gender", str(body, "Gender").equals("2") ? "F" : "M");
    }

    /** The customer's enrollment data with the fields kept on the customer itself. */
    private static JsonObject profile(JsonObject customer) {
        if (customer == null) return LoyaltyServer.fail("Cliente non trovato");
        JsonObject enrollment = customer.getAsJsonObject("enrollment").deepCopy();
        enrollment.addProperty("Name", str(customer, "name"));
        enrollment.addProperty("Surname", str(customer, "surname"));
        enrollment.addProperty("eMailAddress", str(customer, "email"));
        enrollment.addProperty("MobilePhone", str(customer, "phone"));
        enrollment.addProperty("BirthDate", str(customer, "birthDate"));
        enrollment.addProperty("Gender", str(customer, "gender").equals("F") ? 2 : 1);
        JsonObject reply = LoyaltyServer.ok();
        reply.add("enrollment", enrollment);
        return reply;
    }
}
