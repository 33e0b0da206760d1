// Stand-in for the servlet API (javax.servlet, first level): only the members this project calls.
package javax.servlet.http;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;

/**
 * Parses "name=value&..." into a table of name -> String[] of every value in order, with '+' and
 * %XX decoded. A pair without '=', or a bad escape, throws IllegalArgumentException.
 */
public class HttpUtils {

    public static Hashtable parseQueryString(String s) {
        Hashtable table = new Hashtable();
        StringTokenizer st = new StringTokenizer(s, "&");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            if (eq == -1)
                throw new IllegalArgumentException("no '=' in " + pair);
            String name = decode(pair.substring(0, eq));
            String value = decode(pair.substring(eq + 1));
            String[] old = (String[])table.get(name);
            String[] values;
            if (old == null) {
                values = new String[1];
            } else {
                values = new String[old.length + 1];
                System.arraycopy(old, 0, values, 0, old.length);
            }
            values[values.length - 1] = value;
            table.put(name, values);
        }
        return table;
    }

    /**
     * Reads len bytes of form data; a body shorter than len throws IllegalArgumentException.
     */
    public static Hashtable parsePostData(int len, ServletInputStream in) {
        // A negative len throws here; the servlet API returns an empty table.
        byte[] buf = new byte[len];
        try {
            if (in.readNBytes(buf, 0, len) < len)
                throw new IllegalArgumentException("short post data");
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return parseQueryString(new String(buf, 0, 0, len));
    }

    private static String decode(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                sb.append(' ');
            } else if (c == '%') {
                // A short trailing escape throws here; the servlet API keeps it as literal text.
                if (i + 2 >= s.length())
                    throw new IllegalArgumentException("short escape in " + s);
                sb.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
