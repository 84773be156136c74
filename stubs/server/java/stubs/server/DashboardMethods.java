package stubs.server;

/** Stand-in loyalty server methods: tiles refresh and observations. */
final class DashboardMethods {

    private DashboardMethods() {
    }

    static void register(LoyaltyServer server) {
    }
}
