package app.res2;

// Raw resource id values.
public final class ResourceIdsTriple {
    /**
     * Not final. The three values are consecutive integers, each one greater than the previous.
     */
    public static int firstId = 2131165334;

    public static int secondId = 2131165335;

    public static int thirdId = 2131165336;
}
