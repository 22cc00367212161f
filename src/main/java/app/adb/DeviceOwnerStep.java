/*
 * Maps the outcome of a set-device-owner command to a callback result, as a coroutine step.
 * invokeSuspend reports DPM_ERROR when an error message exists. Otherwise it lower-cases the
 * output and tests phrases in a fixed order. A fresh success and the already-set cases count as
 * success. Known refusal phrases map to DPM_FAILED, each with its own hint.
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

public final class DeviceOwnerStep extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    /**
     * The package name is used only in the invalid-component message; it is never matched against
     * the output.
     */
    public final String $appPackage;
    public final String $errorMessage;
    public final ResultCallback $callback;
    public final String $output;

    public DeviceOwnerStep(String errorMessage, ResultCallback resultCallback, String output, String appPackage, Continuation continuation) {
        this.$errorMessage = errorMessage;
        this.$callback = resultCallback;
        this.$output = output;
        this.$appPackage = appPackage;
        super(2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((DeviceOwnerStep) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new DeviceOwnerStep(this.$errorMessage, this.$callback, this.$output, this.$appPackage, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String str = this.$errorMessage;
        // The two codes differ: DPM_ERROR means an error message was given, and DPM_FAILED means
        // the output matched no success phrase.
        if (str != null) {
            this.$callback.fail("DPM_ERROR", "set-device-owner failed: " + str, this.$output);
        } else {
            String lowerCase = this.$output.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            // Both "success" and "device owner" must appear somewhere in the text. For example,
            // "Success: Device owner set to package x" matches. Output that has only "success"
            // falls through to the later checks.
            if ((StringsKt.contains(lowerCase, "success", false) && StringsKt.contains(lowerCase, "device owner", false)) || StringsKt.contains(lowerCase, "device owner set", false)) {
                this.$callback.succeed(this.$output);
            } else if (StringsKt.contains(lowerCase, "already an admin", false) || StringsKt.contains(lowerCase, "no need to set it again", false)) {
                this.$callback.succeed("Device is already enrolled with the correct app. " + this.$output);
            } else if (StringsKt.contains(lowerCase, "already the device owner", false) || StringsKt.contains(lowerCase, "already a device owner", false)) {
                this.$callback.succeed("Device owner is already set to the correct app. " + this.$output);
            } else if (StringsKt.contains(lowerCase, "already some accounts", false)) {
                this.$callback.fail("DPM_FAILED", "Remove all Google accounts from the customer device first, then try again.", this.$output);
            } else if (StringsKt.contains(lowerCase, "users on the device", false)) {
                this.$callback.fail("DPM_FAILED", "Multiple user accounts exist. Factory reset the customer device and try again.", this.$output);
            } else if (StringsKt.contains(lowerCase, "not allowed", false)) {
                this.$callback.fail("DPM_FAILED", "Device owner was not allowed. Factory reset the customer device and try again.", this.$output);
            } else if (StringsKt.contains(lowerCase, "invalid component", false)) {
                StringBuilder sb = new StringBuilder("The app (");
                sb.append(this.$appPackage);
                sb.append(") is not installed on the customer device. Install the customer app first, then retry.");
                this.$callback.fail("DPM_FAILED", sb.toString(), this.$output);
            } else {
                // This fallback catches any output that matched nothing above, including an empty
                // string.
                this.$callback.fail("DPM_FAILED", "set-device-owner did not succeed. Make sure the customer device is freshly reset with no Google account.", this.$output);
            }
        }
        // Every branch calls the callback exactly once before the step returns.
        return Unit.INSTANCE;
    }
}
