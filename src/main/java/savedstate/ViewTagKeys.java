/*
 * Holds the resource ID that serves as the view tag key for the owner.
 */
package savedstate;

public final class ViewTagKeys {
    public static int viewTagId = 2131296894;
}
