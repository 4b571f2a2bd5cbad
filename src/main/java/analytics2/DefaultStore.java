package analytics2;

/**
 * Concrete storage implementation.
 */
public class DefaultStore extends ParamMap<DefaultStore> implements Store {
}
