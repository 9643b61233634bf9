package app.res2;

// Raw resource id value.
public final class ResourceIdsSingle {
    /**
     * Public and not final, so any code can reassign this value.
     */
    public static int resourceId = 2130969597;
}
