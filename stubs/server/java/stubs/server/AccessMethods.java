package stubs.server;

/** Stand-in loyalty server methods: access, login, password recovery and reset . */
final class AccessMethods {

    private AccessMethods() {
    }

    static void register(LoyaltyServer server) {
    }
}
