package util;

/**
 * Receives the result of an asynchronous request, or the error that ended it.
 */
public interface ResultCallback<T> {

    void onResult(T result);

    void onError(Throwable error);
}
