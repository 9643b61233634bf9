package core;

/**
 * Marks a function type whose result is of type R.
 */
public interface Function<R> {
}
