package stubs.phone;

/**
 * Stand-in for the phone sign-in: an outside service that checks a mobile number by SMS and
 * answers with the id of the number it verified. It cannot be had here, so this one sends no SMS
 * and answers at once with the number it is given as the verified id.
 */
public class PhoneSignIn {

    public interface Callback {
        void verified(String id);
    }

    public static void verify(String phoneNumber, Callback callback) {
        callback.verified(phoneNumber);
    }
}
