package functional;

/**
 * Marks a type whose instances are compared by value; Labeled restates hashCode for it.
 */
public interface Equatable {
}
