// Stand-in for the servlet API (javax.servlet, first level): only the members this project calls.
package javax.servlet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one byte a char; a line ends in CR LF.
 */
public abstract class ServletOutputStream extends OutputStream {

    /**
     * Null throws here; the servlet API prints "null".
     */
    public void print(String s) throws IOException {
        for (int i = 0; i < s.length(); i++)
            write(s.charAt(i));
    }

    public void print(int i) throws IOException {
        print(String.valueOf(i));
    }

    public void println() throws IOException {
        write('\r');
        write('\n');
    }

    public void println(String s) throws IOException {
        print(s);
        println();
    }
}
