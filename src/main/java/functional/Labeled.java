/*
 * An Equatable item with a key, label and acceptance test, redeclaring hashCode.
 */
package functional;

public interface Labeled<T> extends Equatable {

    String getKey();

    String getLabel();

    boolean accepts(Object object);

    @Override
    int hashCode();
}
