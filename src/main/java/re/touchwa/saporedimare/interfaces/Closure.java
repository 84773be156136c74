package re.touchwa.saporedimare.interfaces;

import org.json.JSONException;

/**
 * Callback handed to TWRAsyncTask and the other requests: exec receives the outcome on the main
 * thread.
 */
public interface Closure {
    void exec(Object result) throws JSONException;
}
