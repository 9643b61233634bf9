/*
 * A ValueSource that is also a functions.Source, yielding its value through get().
 */
package functional;

public interface Supplier<V>
    extends
    ValueSource<V>,
    functions.Source<V> {

    V get();
}
