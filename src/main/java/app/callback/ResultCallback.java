/*
 * Called on the main thread, because SetupSession runs every step there.
 */
package app.callback;

/** Receives the outcome of one adb job. */
public interface ResultCallback {
    void succeed(String result);

    void fail(String code, String message, String details);
}
