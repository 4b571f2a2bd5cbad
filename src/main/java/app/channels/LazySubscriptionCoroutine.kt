/*
 * Wraps a producer block in an unstarted continuation and starts it when a receiver is requested.
 * Each asReceiveChannel call subscribes to the channel before start(), so the subscription is in
 * place before the block is started.
 */
package app.channels

import app.intrinsics.CoroutineStarts
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

internal class LazySubscriptionCoroutine<E>(
    parentContext: CoroutineContext,
    channel: SubscribableChannel<E>,
    block: suspend ProducerBlockScope<E>.() -> Unit
) : BroadcastCoroutineBase<E>(parentContext, channel, false) {

    override fun asReceiveChannel(): ReceivePort<E> {
        val result = delegateChannel().subscribe()
        start()
        return result
    }

    override fun onCancelCompletion() {
        // Hands the continuation, created without being run, to CoroutineStarts.startCancellable
        // once cancellation completes.
        CoroutineStarts.startCancellable(continuation, this)
    }

    private val continuation: Continuation<Unit> = block.createCoroutineUnintercepted(this, this)

}
