/*
 * Wraps a raw coroutine result so callers can ask for its exception; exceptionOf unwraps a
 * Result.Failure and returns null for anything else, including null.
 */
package core;

import kotlin.Result;

/**
 * The boxed outcome of a finished coroutine: the value itself, or a kotlin.Result.Failure.
 */
public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }

    // The exception held by a failure, or null for a value.
    public static Throwable exceptionOf(Object value) {
        return value instanceof Result.Failure ? ((Result.Failure) value).exception : null;
    }
}
