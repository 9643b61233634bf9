package functions;

/**
 * Marks a type that produces a value of type V from two inputs of types D and E.
 */
public interface BiFunction<D, E, V> {
}
