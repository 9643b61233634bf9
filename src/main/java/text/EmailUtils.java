package text;

public class EmailUtils {

    /**
     * Email addresses compare without regard to case or surrounding blanks. A null address is
     * never the same as another one.
     */
    public static boolean isSameEmail(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        return first.trim().equalsIgnoreCase(second.trim());
    }
}
