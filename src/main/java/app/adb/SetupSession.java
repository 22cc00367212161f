/*
 * Each public job builds an adb argument list and hands it to run with a factory for its step. run
 * starts adb on the IO dispatcher and captures its combined output and any IOException message. It
 * then switches to the main dispatcher and executes the step the factory builds from those two
 * values. The step judges the output and calls the job's callback. The connect step also stores
 * the serial that later set-device-owner and disconnect jobs reuse.
 */
package app.adb;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.callback.ResultCallback;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Runs the adb shipped in the APK for each job and hands its output to the job's step on the main
 * thread.
 */
public final class SetupSession {
    public final Context context;
    /**
     * Null until a connect step succeeds, which sets it to the connect address (StepsTest shows
     * "d:1" stored only on success).
     */
    public String serial;
    /**
     * Each lazy file is built on the first job that needs it and reused afterwards, so the context
     * must be usable by then.
     */
    public final Lazy adbFile = LazyKt.lazy(new AdbFileFactory(this, 0));
    public final Lazy adbHome = LazyKt.lazy(new AdbFileFactory(this, 1));
    public final Lazy adbTmp = LazyKt.lazy(new AdbFileFactory(this, 2));
    /**
     * MainScope dispatches to the main thread with a supervisor job, so one failing job does not
     * cancel the others.
     */
    public final CoroutineScope scope = CoroutineScopeKt.MainScope();

    public SetupSession(Context context) {
        this.context = context;
    }

    public final void pair(String address, String code, ResultCallback callback) {
        run(CollectionsKt.listOf(new String[]{"pair", address, code}), (errorMessage, output) -> new PairStep(errorMessage, callback, output, null));
    }

    public final void connect(String address, ResultCallback callback) {
        run(CollectionsKt.listOf(new String[]{"connect", address}), (errorMessage, output) -> new ConnectStep(errorMessage, callback, output, this, address, null));
    }

    public final void setDeviceOwner(String appPackage, String receiver, ResultCallback callback) {
        ArrayList<String> args = new ArrayList<>();
        // With no stored serial, adb picks its default device, which fails if several devices are
        // attached.
        if (this.serial != null) {
            CollectionsKt.addAll(args, new String[]{"-s", this.serial});
        }
        // Joined as package/receiver; a receiver starting with a dot is relative to the package,
        // e.g. com.example.customer/.AdminReceiver.
        CollectionsKt.addAll(args, new String[]{"shell", "dpm", "set-device-owner", appPackage + "/" + receiver});
        run(args, (errorMessage, output) -> new DeviceOwnerStep(errorMessage, callback, output, appPackage, null));
    }

    public final void disconnect(ResultCallback callback) {
        // listOfNotNull drops a null serial, so before any connect this runs a bare "adb
        // disconnect"; the step receives neither the error message nor the output.
        run(CollectionsKt.listOfNotNull(new String[]{"disconnect", this.serial}), (errorMessage, output) -> new DisconnectStep(callback, null));
    }

    /** Runs adb off the main thread, then the step that {@code stepFactory} makes of (error message, output) on it. */
    private void run(List<String> args, Function2<String, String, Function2<CoroutineScope, Continuation<? super Unit>, Object>> stepFactory) {
        BuildersKt.launch(this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (coroutineScope, continuation) -> {
            String errorMessage = null;
            String output = "";
            try {
                ArrayList<String> command = new ArrayList<>();
                command.add(((File) this.adbFile.getValue()).getAbsolutePath());
                command.addAll(args);
                // Merging stderr into stdout lets one read drain both, so adb cannot stall on a
                // full error pipe, and its error text reaches the step as output.
                ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
                // adb keeps its keys under HOME, so pinning HOME and TMPDIR to app-owned locations
                // keeps the same pairing for every job.
                builder.environment().put("HOME", ((File) this.adbHome.getValue()).getAbsolutePath());
                builder.environment().put("TMPDIR", ((File) this.adbTmp.getValue()).getAbsolutePath());
                Process process = builder.start();
                // readAllBytes blocks until adb closes its output. The exit code is never read, so
                // each step judges success from this text alone.
                output = StringsKt.trim(new String(process.getInputStream().readAllBytes(), Charsets.UTF_8)).toString();
            } catch (IOException e) {
                errorMessage = e.getMessage();
            }
            // withContext suspends until the step finishes on the main thread, so callbacks always
            // touch views there.
            return BuildersKt.withContext(Dispatchers.getMain(), stepFactory.invoke(errorMessage, output), continuation);
        });
    }
}
