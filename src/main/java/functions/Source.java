package functions;

/**
 * Marks a type that produces a value of type V from no input.
 */
public interface Source<V> {
}
