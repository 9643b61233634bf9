package functional;

/**
 * Marks a type that maps its input to a result of type R.
 */
public interface Mapper<R> {
}
