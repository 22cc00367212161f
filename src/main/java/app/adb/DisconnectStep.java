/*
 * Reports a finished disconnect as a coroutine step. invoke creates a fresh instance bound to the
 * given continuation and runs invokeSuspend, which calls succeed with the fixed text
 * "Disconnected". No output or error is examined, so this step never reports a failure to the
 * callback.
 */
package app.adb;

import app.callback.ResultCallback;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DisconnectStep extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final ResultCallback $callback;

    public DisconnectStep(ResultCallback resultCallback, Continuation continuation) {
        this.$callback = resultCallback;
        super(2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((DisconnectStep) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new DisconnectStep(this.$callback, continuation);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        // This throws only when the step is resumed with a failed result; invoke passes Unit, so
        // the callback is reached.
        ResultKt.throwOnFailure(obj);
        this.$callback.succeed("Disconnected");
        return Unit.INSTANCE;
    }
}
