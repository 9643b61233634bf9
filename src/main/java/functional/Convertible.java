/*
 * Joins Mapper and core.Function for one R without adding any members.
 */
package functional;

public interface Convertible<R>
    extends
    Mapper<R>,
    core.Function<R> {

}
