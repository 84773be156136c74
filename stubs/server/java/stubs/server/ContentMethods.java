package stubs.server;

/** Stand-in loyalty server methods: news, promotions and custom pages. */
final class ContentMethods {

    private ContentMethods() {
    }

    static void register(LoyaltyServer server) {
    }
}
