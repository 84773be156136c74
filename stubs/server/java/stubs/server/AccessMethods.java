// Stand-in for the loyalty server: its methods for access, login, password recovery and reset.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.List;

import static stubs.server.LoyaltyServer.fail;
import static stubs.server.LoyaltyServer.ok;
import static stubs.server.LoyaltyServer.param;
import static stubs.server.LoyaltyServer.str;

/**
 * Stand-in loyalty server methods: access, login, password recovery and reset. Mails are recorded
 * in data "mails"; "cardHolders" (data/Access.json) are shop customers with a card but no app
 * account, kept under the registration form's field names; "resetTokens" are the reset links sent.
 */
final class AccessMethods {

    private AccessMethods() {
    }

    private static void mail(LoyaltyServer s, String to, String type, String token) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("type", type);
        if (token != null) mail.addProperty("token", token);
        s.array("mails").add(mail);
    }

    /** The entry of arrayKey whose field holds the form's value and whose name matches: params [surname, name, key, value]. */
    private static JsonObject matching(LoyaltyServer s, String arrayKey, String field, List<String> p) {
        JsonObject o = s.find(arrayKey, field, param(p, 3), field.equals("email") || field.equals("eMailAddress"));
        boolean named = o != null && str(o, arrayKey.equals("customers") ? "surname" : "Surname").equalsIgnoreCase(param(p, 0).trim())
                && str(o, arrayKey.equals("customers") ? "name" : "Name").equalsIgnoreCase(param(p, 1).trim());
        return named ? o : null;
    }

    static void register(LoyaltyServer server) {
        server.register("LoyaltyApp_CustomerLogin", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer s) {
                String email = str(body, "userId");
                if (email.isEmpty() || str(body, "password").isEmpty()) return fail("Inserisci e-mail e password.");
                JsonObject c = s.customerByEmail(email);
                if (c == null || !str(c, "password").equals(str(body, "password"))) return fail("E-mail o password non corretti.");
                if (!c.get("activated").getAsBoolean()) {
                    return fail("Il tuo account non è ancora attivo: apri il link della mail di attivazione o chiedine un nuovo invio.");
                }
                JsonObject customer = new JsonObject();
                for (String key : new String[]{"token", "name", "surname", "email", "cardCode"}) customer.add(key, c.get(key));
                JsonObject reply = ok();
                reply.add("customer", customer);
                return reply;
            }
        });
        server.register("LoyaltyApp_CustomerRegisterNotificationToken", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer s) {
                JsonObject c = s.customerByToken(param(params, 0));
                if (c == null) return fail("Cliente non trovato");
                c.addProperty("notificationToken", param(params, 1));
                return ok();
            }
        });
        server.register("LoyaltyApp_ResendActivationMail", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer s) {
                if (param(params, 0).isEmpty()) return fail("Inserisci l'indirizzo e-mail.");
                JsonObject c = s.customerByEmail(param(params, 0));
                if (c == null) return fail("Nessun account con questo indirizzo e-mail.");
                if (c.get("activated").getAsBoolean()) return fail("Il tuo account è già attivo.");
                mail(s, str(c, "email"), "activation", null);
                return ok();
            }
        });
        server.register("LoyaltyApp_SendPasswordReset", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer s) {
                if (param(params, 0).isEmpty()) return fail("Inserisci l'indirizzo e-mail.");
                JsonObject c = s.customerByEmail(param(params, 0));
                if (c == null) return fail("Nessun account con questo indirizzo e-mail.");
                JsonObject link = new JsonObject();
                link.addProperty("token", LoyaltyServer.newToken());
                link.addProperty("email", str(c, "email"));
                s.array("resetTokens").add(link);
                mail(s, str(c, "email"), "passwordReset", str(link, "token"));
                return ok();
            }
        });
        server.register("LoyaltyApp_ResetPasswordByToken", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer s) {
                JsonObject link = s.find("resetTokens", "token", str(body, "token"), false);
                if (link == null) return fail("Il link per reimpostare la password non è più valido.");
                if (str(body, "password").isEmpty()) return fail("Inserisci la nuova password.");
                if (!str(body, "password").equals(str(body, "passwordConfirmation"))) return fail("Le due password non coincidono.");
                s.customerByEmail(str(link, "email")).addProperty("password", str(body, "password"));
                s.array("resetTokens").remove(link);
                return ok();
            }
        });
        server.register("LoyaltyApp_ResetPassword", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer s) {
                // twitterId is what the phone sign-in verified: the customer's mobile number.
                JsonObject c = s.find("customers", "phone", str(body, "twitterId"), false);
                if (c == null || str(body, "password").isEmpty()) return fail("Impossibile reimpostare la password.");
                c.addProperty("password", str(body, "password"));
                return ok();
            }
        });
        server.register("LoyaltyApp_CheckEnrollmentExistingCustomer", new LoyaltyServer.Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer s) {
                String key = param(params, 2);
                String field = key.equals("eMailAddress") ? "email" : key.equals("MobileNumber") ? "phone" : "cardCode";
                JsonObject account = matching(s, "customers", field, params);
                if (account != null) {
                    if (account.get("activated").getAsBoolean()) return fail("Sei già registrato: accedi con la tua e-mail e la tua password.");
                    mail(s, str(account, "email"), "activation", null);
                    return true;
                }
                return matching(s, "cardHolders", key, params) != null ? ok() : Boolean.FALSE;
            }
        });
        for (final String[] by : new String[][]{{"LoyaltyApp_GetCustomerDataByCardCode", "CardCode"}, {"LoyaltyApp_GetCustomerDataByMail", "eMailAddress"}}) {
            server.register(by[0], new LoyaltyServer.Handler() {
                @Override
                public Object handle(List<String> params, JsonObject body, LoyaltyServer s) {
                    JsonObject holder = s.find("cardHolders", by[1], param(params, 0), by[1].equals("eMailAddress"));
                    if (holder == null) return fail("Cliente non trovato.");
                    JsonObject reply = ok();
                    reply.add("record", holder.deepCopy());
                    return reply;
                }
            });
        }
    }
}
