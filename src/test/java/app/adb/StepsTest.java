/*
 * Builds each step directly with the error message and output that SetupSession.run would pass,
 * invokes it synchronously, and reads what the shared Recorder captured. The expected strings
 * document each step's rules. An error message always beats the output, which then becomes the
 * details. The connect step stores the serial only on success. The device-owner step maps dpm
 * phrases to specific hints, and any output it does not recognise falls back to a generic failure.
 */
package app.adb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.callback.ResultCallback;

import kotlin.jvm.functions.Function2;

import org.junit.Test;

/** How each step judges adb's output, run as the session runs it, through invoke. */
public class StepsTest {
    /**
     * Keeps only the latest call, formatted so one string shows which method ran and with what,
     * e.g. "PAIR_FAILED msg | details".
     */
    private static final class Recorder implements ResultCallback {
        String call;

        @Override
        public void succeed(String result) {
            call = "succeed " + result;
        }

        @Override
        public void fail(String code, String message, String details) {
            call = code + " " + message + " | " + details;
        }
    }

    /**
     * JUnit makes a new test instance per test method, so a recorder never carries calls over from
     * another test.
     */
    private final Recorder callback = new Recorder();

    private String run(Function2 step) {
        // Null scope and continuation are enough because the step completes and calls back before
        // invoke returns, which the immediate read of callback.call relies on.
        step.invoke(null, null);
        return callback.call;
    }

    private String pair(String errorMessage, String output) {
        return run(new PairStep(errorMessage, callback, output, null));
    }

    private String deviceOwner(String errorMessage, String output) {
        return run(new DeviceOwnerStep(errorMessage, callback, output, "com.example.customer", null));
    }

    @Test
    public void pairStep() {
        // The error wins even though the output reports success, and that output becomes the
        // details.
        assertEquals("PAIR_FAILED Pairing failed: boom | Successfully paired to x", pair("boom", "Successfully paired to x"));
        assertEquals("succeed Successfully paired to x", pair(null, "Successfully paired to x"));
        assertEquals("succeed ALREADY PAIRED", pair(null, "ALREADY PAIRED"));
        assertEquals("PAIR_FAILED Pairing did not succeed. Open the pairing screen again and re-scan. | Failed: Wrong password",
                pair(null, "Failed: Wrong password"));
    }

    @Test
    public void connectStepStoresTheSerialOnlyOnSuccess() {
        // A null context is enough here, because no job runs, so the lazy adb files are never
        // resolved.
        SetupSession session = new SetupSession(null);
        assertEquals("CONNECT_FAILED Connection failed: boom | connected to d:1",
                run(new ConnectStep("boom", callback, "connected to d:1", session, "d:1", null)));
        assertEquals("CONNECT_FAILED Could not connect. Ensure both devices are on the same Wi-Fi and Wireless Debugging is on."
                + " | failed to connect to 'd:1'", run(new ConnectStep(null, callback, "failed to connect to 'd:1'", session, "d:1", null)));
        // Neither the error case nor the failed connect leaves a serial behind.
        assertNull(session.serial);
        assertEquals("succeed Already connected to d:1", run(new ConnectStep(null, callback, "Already connected to d:1", session, "d:1", null)));
        // Only the successful connect stored the address given to the step.
        assertEquals("d:1", session.serial);
    }

    @Test
    public void deviceOwnerStepBranches() {
        // As with pairing, the error message decides the outcome regardless of what dpm printed.
        assertEquals("DPM_ERROR set-device-owner failed: boom | Success: Device owner set", deviceOwner("boom", "Success: Device owner set"));
        assertEquals("succeed Success: Device owner set to package x", deviceOwner(null, "Success: Device owner set to package x"));
        // Accepted outcomes get a fixed explanation put in front of dpm's own text.
        assertEquals("succeed Device is already enrolled with the correct app. Already an admin",
                deviceOwner(null, "Already an admin"));
        assertEquals("succeed Device owner is already set to the correct app. x is already the device owner",
                deviceOwner(null, "x is already the device owner"));
        // This hint names the package handed to the step, not anything parsed from the output.
        assertEquals("DPM_FAILED The app (com.example.customer) is not installed on the customer device. Install the customer app first,"
                + " then retry. | Invalid component x", deviceOwner(null, "Invalid component x"));
        assertEquals("DPM_FAILED Device owner was not allowed. Factory reset the customer device and try again. | Not allowed",
                deviceOwner(null, "Not allowed"));
        // Empty output matches nothing, so it gets the generic failure with empty details.
        assertEquals("DPM_FAILED set-device-owner did not succeed. Make sure the customer device is freshly reset with no Google account. | ",
                deviceOwner(null, ""));
    }

    @Test
    public void deviceOwnerStepChecksPhrasesInOrder() {
        // "success" needs "device owner" beside it.
        assertEquals("DPM_FAILED set-device-owner did not succeed. Make sure the customer device is freshly reset with no Google account."
                + " | Success", deviceOwner(null, "Success"));
        // Android's refusals say "Not allowed" too; the more precise phrase decides the hint.
        assertEquals("DPM_FAILED Remove all Google accounts from the customer device first, then try again."
                + " | Not allowed to set the device owner because there are already some accounts on the device",
                deviceOwner(null, "Not allowed to set the device owner because there are already some accounts on the device"));
        // "several users" gets its own hint, although the sentence otherwise matches the accounts
        // refusal.
        assertEquals("DPM_FAILED Multiple user accounts exist. Factory reset the customer device and try again."
                + " | Not allowed to set the device owner because there are already several users on the device",
                deviceOwner(null, "Not allowed to set the device owner because there are already several users on the device"));
    }
}
