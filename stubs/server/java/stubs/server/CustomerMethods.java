package stubs.server;

/** Stand-in loyalty server methods: the customer's points, benefits, coupons, gift cards, purchases and friends. */
final class CustomerMethods {

    private CustomerMethods() {
    }

    static void register(LoyaltyServer server) {
    }
}
