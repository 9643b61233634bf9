package functional;

/**
 * Marks a type that yields values of type V; Supplier and BiMapper share it.
 */
public interface ValueSource<V> {
}
