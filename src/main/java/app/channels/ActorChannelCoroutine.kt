/*
 * Runs an actor block as a coroutine that is created unstarted at construction and started through
 * start() by whichever channel operation comes first. Each of send, offer, trySendInternal,
 * closeChannel and registerSelectSend calls start() and then hands off to the base channel logic.
 * closeChannel is the one exception to that order: it closes first and starts afterwards.
 * Cancellation completion hands the stored continuation to CoroutineStarts.startCancellable.
 */
package app.channels

import app.intrinsics.CoroutineStarts
import app.select.ParamSelectClause
import app.select.SelectRegistrar
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

internal class ActorChannelCoroutine<E>(
    parentContext: CoroutineContext,
    channel: MailboxChannel<E>,
    block: suspend MailboxScope<E>.() -> Unit
) : ActorCoroutineBase<E>(
    parentContext,
    channel,
    false
),
ParamSelectClause<E, SendPort<E>> {

    override suspend fun send(element: E) {
        start()
        super.send(element)
    }

    override fun offer(element: E): Boolean {
        start()
        return super.offer(element)
    }

    override fun trySendInternal(element: E): Any {
        start()
        return super.trySendInternal(element)
    }

    override fun closeChannel(cause: Throwable?): Boolean {
        // Closing happens before start(), so a block started by this call already sees the channel
        // closed.
        val closed = super.closeChannel(cause)
        start()
        return closed
    }

    override fun onCancelCompletion() {
        CoroutineStarts.startCancellable(continuation, this)
    }

    /**
     * Returning this sends select registrations through the override below, so a select send also
     * starts the coroutine.
     */
    override fun asSendChannel(): ParamSelectClause<E, SendPort<E>> = this

    override fun <R> registerSelectSend(select: SelectRegistrar<in R>, element: E, block: suspend (SendPort<E>) -> R) {
        start()
        // super.asSendChannel() gives the base clause; calling this.asSendChannel() here would
        // land back in this method.
        super.asSendChannel().registerSelectSend<R>(select, element, block)
    }

    /**
     * createCoroutineUnintercepted builds the continuation without running it, with this as both
     * the receiver scope and the completion.
     */
    private var continuation: Continuation<Unit> = block.createCoroutineUnintercepted(this, this)
}
