/*
 * Drives the real activity end to end. Each test points nativeLibraryDir at a directory, fills
 * fields and clicks buttons found by hint or label, then pumps the main looper until a step writes
 * a result. The stubs directory supplies the adb whose canned replies the assertions match. An
 * empty temp directory exercises the IOException path. Tests that set the device owner or
 * disconnect pair and connect first, so the session holds a serial.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts MainActivity as Android would, with stubs/libadb_exec.so as adb and the customer device. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PAIRING = "127.0.0.1:37001";
    private static final String DEVICE = "127.0.0.1:5555";

    /** Android extracts the APK's native libraries into nativeLibraryDir; here they are stubs/. */
    private static MainActivity start(String nativeLibraryDir) {
        // This must be set before the first job runs, because the session resolves adb's path
        // lazily from this directory.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = nativeLibraryDir;
        // setup() drives the activity through create, start and resume, so onCreate has built the
        // layout before any view is looked up.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity start() {
        return start(new File("stubs").getAbsolutePath());
    }

    /** Types each (hint, text) pair into its field, clicks the button and waits for the result. */
    private static String run(MainActivity activity, String button, String... hintsAndTexts) throws InterruptedException {
        // Arguments alternate hint then text, so an odd count throws
        // ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < hintsAndTexts.length; i += 2) {
            ((TextView) find(activity, hintsAndTexts[i])).setText(hintsAndTexts[i + 1]);
        }
        // Clearing first lets the wait loop tell the new result from the previous job's.
        activity.result.setText("");
        find(activity, button).performClick();
        // Waits up to 1000 passes of 10 ms, about 10 s. Each idle runs the step that withContext
        // posted to the main looper from the IO thread. On timeout the empty text is returned, and
        // the assertion fails.
        for (int i = 0; i < 1000 && activity.result.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.result.getText().toString();
    }

    private static TextView find(MainActivity activity, String hintOrLabel) {
        for (int i = 0; i < activity.layout.getChildCount(); i++) {
            // Every child is an EditText, a Button or the result TextView, all of them TextViews,
            // so the cast holds.
            TextView view = (TextView) activity.layout.getChildAt(i);
            // Fields match on their hint and buttons on their text; String.valueOf turns a missing
            // hint into "null", so no null check is needed.
            if (hintOrLabel.equals(String.valueOf(view.getHint())) || hintOrLabel.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no view " + hintOrLabel);
    }

    /** Pairs, then connects, and returns what the connect shows. */
    private static String pairAndConnect(MainActivity activity) throws InterruptedException {
        run(activity, "Pair", "Pairing address (IP:port)", PAIRING, "Pairing code", "123456");
        return run(activity, "Connect", "Connect address (IP:port)", DEVICE);
    }

    @Test
    public void pair() throws InterruptedException {
        // The padded address checks that input is trimmed before it reaches adb.
        assertEquals("Successfully paired to " + PAIRING + " [guid=adb-stand-in]",
                run(start(), "Pair", "Pairing address (IP:port)", " " + PAIRING + " ", "Pairing code", "123456"));
    }

    @Test
    public void pairWithWrongCodeFails() throws InterruptedException {
        // With the wrong code, the stub's "Failed: ..." reply becomes the details under the pair
        // step's hint.
        assertEquals("PAIR_FAILED: Pairing did not succeed. Open the pairing screen again and re-scan.\n"
                        + "Failed: Wrong password or connection was dropped.",
                run(start(), "Pair", "Pairing address (IP:port)", PAIRING, "Pairing code", "654321"));
    }

    @Test
    public void pairWithoutAdbReportsWhyItCouldNotRun() throws Exception {
        // A fresh directory holds no libadb_exec.so, so ProcessBuilder.start throws and its
        // message reaches the result.
        File empty = Files.createTempDirectory("native").toFile();
        String shown = run(start(empty.getPath()), "Pair", "Pairing address (IP:port)", PAIRING, "Pairing code", "123456");
        // The shown text is passed as the assertion message, so a failure prints what actually
        // appeared.
        assertTrue(shown, shown.startsWith("PAIR_FAILED: Pairing failed: Cannot run program \"" + new File(empty, "libadb_exec.so")));
    }

    @Test
    public void connectAfterPairing() throws InterruptedException {
        assertEquals("connected to " + DEVICE, pairAndConnect(start()));
    }

    @Test
    public void setDeviceOwner() throws InterruptedException {
        MainActivity activity = start();
        // Connecting first stores the serial, so the dpm command gets "-s" with the device
        // address.
        pairAndConnect(activity);
        assertEquals("Success: Device owner set to package ComponentInfo{com.example.customer/.AdminReceiver}",
                run(activity, "Set device owner", "App package", "com.example.customer", "Admin receiver", ".AdminReceiver"));
    }

    @Test
    public void disconnectLetsTheNextConnectConnectAgain() throws InterruptedException {
        MainActivity activity = start();
        pairAndConnect(activity);
        assertEquals("Disconnected", run(activity, "Disconnect"));
        // The connect field still holds the device address, so this reconnects without typing it
        // again.
        assertEquals("connected to " + DEVICE, run(activity, "Connect"));
    }
}
