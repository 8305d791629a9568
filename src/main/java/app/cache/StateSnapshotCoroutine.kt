/*
 * Wraps a two-argument suspend body that works on a CacheState, so it can be started as an
 * ordinary function and resumed as a coroutine. Each invoke goes through create, which makes a new
 * instance holding the given state, and then starts it with a successful Unit result.
 * invokeSuspend is a label-driven state machine: label 0 runs the body, and label 1 handles a
 * resume after the body suspended. The kind field picks one of two post-processing paths and is
 * carried into every instance that create makes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.cache

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

class StateSnapshotCoroutine(val body: Function2<CacheState, Continuation<Unit>, Any?>,
                             completion: Continuation<Any?>?,
                             val kind: Int) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Holds the state given to create; in kind 1 it is replaced by the new copy, so a resume at
     * label 1 returns that copy.
     */
    var state: Any? = null

    var label = 0

    override fun invoke(value: Any?, completion: Any?): Any? =
        (create(value as CacheState, completion as Continuation<*>) as StateSnapshotCoroutine).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        StateSnapshotCoroutine(body, completion as Continuation<Any?>, kind).also { it.state = value }

    // Kind 0 sets the guard flag on the state the body returns; kind 1 runs the body on a fresh copy of the state.
    override fun invokeSuspend(result: Result<Any?>): Any? {

        if (kind == 0) {
            val outcome = when (label) {
                0 -> {
                    result.getOrThrow()
                    // Label is set before the body runs, so a resume after suspension takes branch
                    // 1 and does not run the body again.
                    label = 1
                    val value = body.invoke(state as CacheState, this)
                    if (value === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    value
                }
                // On resume the body's outcome arrives as the result; getOrThrow rethrows a
                // failure, so the flag is then never set.
                1 -> result.getOrThrow()
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
            (outcome as CacheState).guard.flag.set(true)
            return outcome
        } else {
            return when (label) {
                0 -> {
                    result.getOrThrow()
                    val copy = (state as CacheState).snapshot()
                    // The body gets a new state built on a fresh mutable map, so replacing entries
                    // does not touch the original state's map.
                    val next = CacheState(copy.toMutableMap(), false)
                    state = next
                    label = 1
                    // The body's own return value is discarded; the caller always receives the
                    // copy the body worked on.
                    if (body.invoke(next, this) === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else next
                }
                1 -> (state as CacheState).also { result.getOrThrow() }
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }
}
