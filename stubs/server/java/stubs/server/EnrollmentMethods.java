package stubs.server;

/** Stand-in loyalty server methods: enrollment form, validation, registration and profile. */
final class EnrollmentMethods {

    private EnrollmentMethods() {
    }

    static void register(LoyaltyServer server) {
    }
}
