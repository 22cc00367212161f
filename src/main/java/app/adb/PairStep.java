/*
 * Converts the result of an adb pairing attempt into a callback outcome, as a coroutine step.
 * invokeSuspend reports PAIR_FAILED with the error text when one is given. Otherwise it
 * lower-cases the output and treats "successfully paired" or "already paired" as success, passing
 * the raw output to succeed. Unlike ConnectStep, it changes no session state.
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

public final class PairStep extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final String $errorMessage;
    public final ResultCallback $callback;
    public final String $output;

    public PairStep(String errorMessage, ResultCallback resultCallback, String output, Continuation continuation) {
        this.$errorMessage = errorMessage;
        this.$callback = resultCallback;
        this.$output = output;
        super(2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((PairStep) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new PairStep(this.$errorMessage, this.$callback, this.$output, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String str = this.$errorMessage;
        // The error message takes priority, so matching output is ignored whenever an error is
        // present.
        if (str != null) {
            this.$callback.fail("PAIR_FAILED", "Pairing failed: " + str, this.$output);
        } else {
            // For example, "Successfully Paired to host" lower-cases to text containing
            // "successfully paired" and succeeds.
            String lowerCase = this.$output.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            // "already paired" also counts as success, so repeating the pairing against a device
            // that is already paired does not fail.
            if (StringsKt.contains(lowerCase, "successfully paired", false) || StringsKt.contains(lowerCase, "already paired", false)) {
                this.$callback.succeed(this.$output);
            } else {
                // Any other output, including an empty string, gets the re-scan hint; the raw
                // output is still passed as the third argument.
                this.$callback.fail("PAIR_FAILED", "Pairing did not succeed. Open the pairing screen again and re-scan.", this.$output);
            }
        }
        return Unit.INSTANCE;
    }
}
