/*
 * Turns a suspending one-step producer into an AsyncIterator that caches at most one value ahead.
 * hasNext calls the subclass's computeNext only when nothing is cached, and computeNext must call
 * setNext or done. next then hands out the cached value and clears readiness, so the following
 * hasNext computes again.
 */
package com.cytavia.kmm.commons.platform.collections

/**
 * Base [AsyncIterator] whose values are produced one at a time by [computeNext].
 */
abstract class AbstractAsyncIterator<T> : AsyncIterator<T> {
    private var nextValue: T? = null

    private var state: State = State.NotReady


    override suspend fun hasNext(): Boolean {
        // Failed remains only when an earlier computeNext returned without calling setNext or
        // done; any later hasNext then throws IllegalArgumentException.
        require(state != State.Failed)
        return when (state) {
            State.Done -> false
            State.Ready -> true
            else -> tryToComputeNext()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        // Resetting to NotReady makes the next hasNext compute a fresh value instead of returning
        // this one again.
        state = State.NotReady
        return nextValue as T
    }

    private suspend fun tryToComputeNext(): Boolean {
        // Set to Failed first so that, unless computeNext calls setNext or done, this call reports
        // false.
        state = State.Failed
        computeNext()
        return state == State.Ready
    }

    /**
     * Computes the next iteration value.
     *
     * If the iteration is complete, then implementations should call [done].  Otherwise, the
     * implementation should call [setNext] with the next value in the iteration.
     *
     * Implementations of this method may use non-blocking suspension functions.
     */
    protected abstract suspend fun computeNext()

    /**
     * Sets the next value in the iteration and marks this [AsyncIterator] as ready for [next] to be called.
     */
    protected fun setNext(value: T) {
        nextValue = value
        state = State.Ready
    }

    /**
     * Marks this [AsyncIterator] as done, so no more values can be retrieved.
     */
    protected fun done() {
        state = State.Done
    }
}

/**
 * Represents internal state of an [AbstractAsyncIterator] implementations as its very manual state machine
 */
private enum class State {
    /** An internally known state of [AbstractAsyncIterator]  */
    Ready,

    /** An internally known state of [AbstractAsyncIterator]  */
    NotReady,

    /** An internally known state of [AbstractAsyncIterator]  */
    Done,

    /** the state of [AbstractAsyncIterator] while [AbstractAsyncIterator.computeNext] has not set a value or finished */
    Failed
}
