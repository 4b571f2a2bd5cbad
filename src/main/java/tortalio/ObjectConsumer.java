/*
 * A callback that takes one object and returns nothing.
 */
package tortalio;

public interface ObjectConsumer {
    void accept(Object obj);
}
