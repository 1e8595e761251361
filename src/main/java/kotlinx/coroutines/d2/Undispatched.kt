@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("b")

package kotlinx.coroutines.d2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Runs this block with [receiver] on the current thread without dispatching and
 * resumes [completion] with its result unless the block suspended.
 */
@Suppress("UNCHECKED_CAST")
internal fun <R, T> (suspend R.() -> T).a(receiver: R, completion: Continuation<T>) {
    // Registers the coroutine with the debug probes before the block runs.
    probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // Installs the completion's context elements on this thread for the duration of the block;
        // the finally restores the previous values even when the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // An exception thrown before the first suspension goes to the completion rather than the
        // caller; the return keeps the completion from being resumed a second time.
        completion.resumeWithException(e)
        return
    }
    // On suspension the block resumes the completion itself later, so nothing is resumed here.
    if (result !== COROUTINE_SUSPENDED) {
        completion.resume(result as T)
    }
}

/**
 * Starts [block] with [receiver] in this scope coroutine without dispatching.
 * Returns [COROUTINE_SUSPENDED] if it has not completed yet, otherwise its result;
 * an exceptional completion is rethrown.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T, R> ScopeCoroutine<T>.b(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    // The served kotlinx-coroutines links a scope coroutine to its parent job when it is built
    // (initParentJob is protected there), so nothing is linked here.
    // Invoke block
    val result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        // A thrown exception becomes a completion state, so it takes the same completion path as a
        // normal result.
        CompletedExceptionally(e)
    }
    // Check if result is suspended
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // COMPLETING_WAITING_CHILDREN means children are still active; the final state is then
    // delivered through uCont once they finish.
    val state = makeCompletingOnce(result)
    // still waiting for children to complete
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    // otherwise done
    if (state is CompletedExceptionally) {
        val exception = state.cause.let {
            // recover stacktrace
            uCont.let { uCont ->
                if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame)
                    // Stack trace recovery runs only when enabled and uCont can supply a stack
                    // frame.
                    recoverStackTrace(it, uCont) else it
            }
        }
        throw exception
    }
    return state.unboxState()
}
