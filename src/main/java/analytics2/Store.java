/*
 * Key/value persistence the tracker uses to keep the generated client id.
 */
package analytics2;

public interface Store<T extends Store> {

    public T put(String key, String val);

    public String get(String key);

}
