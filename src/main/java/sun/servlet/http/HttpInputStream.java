package sun.servlet.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * Reads the requests of one connection in turn. Once setContentLength() is called, reads end with
 * the body, so the next request is left in place for next().
 */
public class HttpInputStream extends ServletInputStream {
    protected InputStream in;
    protected int total;
    /** The total at which the body ends, or -1 when there is no limit. */
    protected int limit;

    public void init(InputStream in) {
        this.in = new BufferedInputStream(in);
    }

    /**
     * Starts a request: no limit, and the count starts from 0.
     */
    public void next() {
        total = 0;
        limit = -1;
    }

    public void resets() {
        next();
    }

    public void setContentLength(int len) {
        // Counts from what is already read; with 40 bytes of line and headers and len 5, reads
        // stop at 45.
        limit = total + len;
    }

    /**
     * Bytes read for this request, request line and headers included.
     */
    public int getTotal() {
        return total;
    }

    public int read() throws IOException {
        // At the limit the underlying stream is not read, leaving the next request's bytes in
        // place.
        if (limit != -1 && total >= limit)
            return -1;
        int c = in.read();
        if (c != -1)
            total++;
        return c;
    }

    /**
     * Skips what is left of the body.
     */
    public void finish() throws IOException {
        // Without a limit nothing is skipped, since reading on would eat the next request.
        if (limit != -1)
            while (read() != -1)
                ;
    }
}
