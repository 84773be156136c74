package stubs.server;

/** Stand-in loyalty server methods: stores near a point and store details. */
final class StoreMethods {

    private StoreMethods() {
    }

    static void register(LoyaltyServer server) {
    }
}
