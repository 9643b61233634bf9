/*
 * Declares a two-input function yielding V that is also a value source, with a builder
 * counterpart.
 */
package functional;

import functions.BiFunction;

public interface BiMapper<D, E, V> extends
    ValueSource<V>,
    BiFunction<D, E, V> {

    BiMapperBase<D, E, V> asBuilder();

    V combine(D data, E eData);

    interface BiMapperBase<D, E, V> extends
        Convertible,
        BiFunction<D, E, V> {

    }
}
