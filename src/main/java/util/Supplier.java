package util;

/**
 * Supplies instances of a type.
 */
public interface Supplier<T> {

    T get();
}
