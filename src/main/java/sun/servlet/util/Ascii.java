package sun.servlet.util;

/**
 * Character classes of single ASCII bytes.
 */
public class Ascii {

    public static boolean isAlpha(int c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * Space, tab, CR and LF.
     */
    public static boolean isWhite(int c) {
        // Only these four; form feed and vertical tab do not count.
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }
}
