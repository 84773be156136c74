/*
 * Debug logging under the single tag TWRLog; the two-argument form prefixes the message with its
 * own tag.
 */
package re.touchwa.saporedimare.util;

import android.util.Log;

public class TWRLog {

    public static void d(String message) {
        Log.d("TWRLog", message);
    }

    public static void d(String tag, String message) {
        Log.d("TWRLog", tag + ": " + message);
    }
}
