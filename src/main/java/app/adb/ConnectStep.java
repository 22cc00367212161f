/*
 * Turns the result of an adb connect attempt into a callback outcome, run as a coroutine step.
 * invoke builds a fresh instance through create, bound to the given continuation, and runs
 * invokeSuspend on it. invokeSuspend reports CONNECT_FAILED when an error message is present.
 * Otherwise it looks for a connected phrase in the lower-cased output. On success it writes the
 * serial into the SetupSession before calling succeed.
 */
package app.adb;

import java.util.Locale;

import app.callback.ResultCallback;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reports the outcome of a connect attempt to the callback. The text held in $output is both
 * matched and passed to the callback.
 */
public final class ConnectStep extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final String $output;
    public final String $errorMessage;
    public final ResultCallback $callback;
    public final String $serial;
    /**
     * The session whose serial field is overwritten, but only when the connect succeeds.
     */
    public final SetupSession this$0;

    public ConnectStep(String errorMessage, ResultCallback resultCallback, String output, SetupSession setupSession, String serial, Continuation continuation) {
        this.$errorMessage = errorMessage;
        this.$callback = resultCallback;
        this.$output = output;
        this.this$0 = setupSession;
        this.$serial = serial;
        super(2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((ConnectStep) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new ConnectStep(this.$errorMessage, this.$callback, this.$output, this.this$0, this.$serial, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        // invoke passes Unit, which is not a failed result, so this throws only when the step is
        // resumed with a failure.
        ResultKt.throwOnFailure(obj);
        String str = this.$errorMessage;
        // A non-null error message wins over the output, so even output that says "connected to"
        // is reported as CONNECT_FAILED.
        if (str != null) {
            this.$callback.fail("CONNECT_FAILED", "Connection failed: " + str, this.$output);
            return Unit.INSTANCE;
        }
        // Locale.ROOT keeps the lower-casing independent of the device language. For example,
        // "Already Connected" becomes "already connected" and matches the second phrase.
        String lowerCase = this.$output.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        if (StringsKt.contains(lowerCase, "connected to", false) || StringsKt.contains(lowerCase, "already connected", false)) {
            // The serial is stored before succeed runs, so code reached from the callback already
            // reads the new value.
            this.this$0.serial = this.$serial;
            this.$callback.succeed(this.$output);
            return Unit.INSTANCE;
        }
        // Any other output, including an empty string, lands here and leaves the session serial
        // unchanged.
        this.$callback.fail("CONNECT_FAILED", "Could not connect. Ensure both devices are on the same Wi-Fi and Wireless Debugging is on.", this.$output);
        return Unit.INSTANCE;
    }
}
