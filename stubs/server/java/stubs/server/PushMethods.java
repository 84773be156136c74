package stubs.server;

/** Stand-in loyalty server methods: push notification tokens and read marks. */
final class PushMethods {

    private PushMethods() {
    }

    static void register(LoyaltyServer server) {
    }
}
