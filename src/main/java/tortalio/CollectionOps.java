/*
 * Each method wraps a Buffer in one decorator and returns the wrapper, so calls can be nested to
 * combine behaviours. Each wrapper delegates to the buffer passed in, so changes made through
 * either one show through the other. EMPTY_STACK is the only state the class holds.
 */
package tortalio;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.commons.collections.buffer.BoundedBuffer;
import org.apache.commons.collections.buffer.TransformedBuffer;
import org.apache.commons.collections.buffer.PredicatedBuffer;
import org.apache.commons.collections.buffer.UnmodifiableBuffer;
import org.apache.commons.collections.buffer.SynchronizedBuffer;
import org.apache.commons.collections.buffer.TypedBuffer;

/**
 * Static shortcuts, each delegating to one class in commons-collections' buffer package.
 */
public class CollectionOps {

    /**
     * One instance shared by every caller: a capacity-one ObjectStack passed through
     * SynchronizedBuffer.decorate, then made unmodifiable.
     */
    public static final Buffer EMPTY_STACK = UnmodifiableBuffer.decorate(SynchronizedBuffer.decorate(new ObjectStack(1)));

    /**
     * Returns a blocking view of the same buffer, not a copy: get and remove on it wait while the
     * buffer is empty.
     */
    public static Buffer copy(Buffer collection) {
        return BlockingBuffer.decorate(collection);
    }

    /**
     * Works like copy, except that a wait ends after timeout milliseconds with
     * BufferUnderflowException.
     */
    public static Buffer withTimeout(Buffer collection, long timeout) {
        return BlockingBuffer.decorate(collection, timeout);
    }

    public static Buffer withCount(Buffer collection, int count) {
        // Caps the size at count; an add to a full buffer fails at once with
        // BufferOverflowException instead of waiting.
        return BoundedBuffer.decorate(collection, count);
    }

    /**
     * Applies both limits in one BoundedBuffer call, not by stacking withCount and withTimeout.
     */
    public static Buffer withCountAndTimeout(Buffer collection, int count, long timeout) {
        // Here timeout is how long an add waits for space when the buffer is full.
        return BoundedBuffer.decorate(collection, count, timeout);
    }

    public static Buffer withPredicate(Buffer collection, Predicate predicate) {
        // An add whose element fails the predicate is rejected with IllegalArgumentException.
        return PredicatedBuffer.decorate(collection, predicate);
    }

    public static Buffer unmodifiable(Buffer collection) {
        return UnmodifiableBuffer.decorate(collection);
    }

    public static Buffer withMapper(Buffer collection, Transformer mapper) {
        // The mapper is applied to elements as they are added; elements already in the buffer are
        // left as they are.
        return TransformedBuffer.decorate(collection, mapper);
    }

    public static Buffer filterByType(Buffer collection, Class type) {
        // Rejects, rather than skips, an add of any object that is not an instance of type.
        return TypedBuffer.decorate(collection, type);
    }

    public static Buffer synchronizedView(Buffer collection) {
        // Calls are synchronized on the wrapper, but iterating still needs the caller to hold that
        // lock.
        return SynchronizedBuffer.decorate(collection);
    }

}
