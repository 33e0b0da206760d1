// Stand-in for the servlet API (javax.servlet, first level): only the members this project calls.
package javax.servlet;

import java.io.IOException;
import java.io.InputStream;

public abstract class ServletInputStream extends InputStream {

    /**
     * Reads bytes up to and including LF, or until len bytes. Returns the count, or -1 when the
     * stream ends before any byte.
     */
    public int readLine(byte[] b, int off, int len) throws IOException {
        int count = 0;
        while (count < len) {
            int c = read();
            if (c == -1)
                return (count == 0) ? -1 : count;
            b[off + count++] = (byte)c;
            if (c == '\n')
                break;
        }
        return count;
    }
}
