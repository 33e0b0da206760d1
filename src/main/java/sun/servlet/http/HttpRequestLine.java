/*
 * Reads one request line from a servlet input stream into a growable byte buffer and splits it in
 * place into method, path, query, URI and protocol, each held as a MessageBytes over that buffer.
 * parse(ServletInputStream) fills the buffer with readLine and then scans it with
 * parse(byte[],int,int). A line with no protocol marks a simple request, and a colon before any
 * '?' marks a proxy request.
 */
package sun.servlet.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.servlet.ServletInputStream;

import sun.servlet.util.Ascii;

class HttpRequestLine extends Ascii {
    /**
     * Upper bound on the buffer, 32 KiB; a line that fills it without ending is rejected.
     */
    protected static final int MAXLINE = 32*1024;

    /**
     * Holds the current line; it starts at size bytes and doubles as needed, never past MAXLINE.
     */
    protected byte[] buf;
    protected int size;

    protected final MessageBytes line = new MessageBytes();
    protected final MessageBytes method = new MessageBytes();
    protected final MessageBytes uri = new MessageBytes();
    protected final MessageBytes path = new MessageBytes();
    protected final MessageBytes query = new MessageBytes();
    protected final MessageBytes protocol = new MessageBytes();

    protected Hashtable params;

    protected boolean proxy;

    public HttpRequestLine(int initialSize) {
        size = initialSize;
        buf = new byte[size];
    }

    public HttpRequestLine() {
        this(128);
    }

    public void reset() {
        line.reset();
        method.reset();
        uri.reset();
        path.reset();
        query.reset();
        protocol.reset();
        params = null;
        proxy = false;
    }

    public boolean parse(ServletInputStream in) throws IOException, IllegalArgumentException {
        int len = readLine(in);
        if (len == -1)
            return false;
        if (buf == null)
            buf = new byte[size];
        // len - 1 leaves out the final LF, which stays in buf right after the line so the scans in
        // parse meet it as a terminator.
        parse(buf, 0, len - 1);
        params = null;
        return true;
    }

    private int readLine(ServletInputStream in) throws IOException, IllegalArgumentException {
        int len = 0;
        byte buf[] = this.buf;

        for (;;) {
            int l = in.readLine(buf, len, buf.length - len);
            if (l == -1)
                return -1;
            len += l;

            // ServletInputStream.readLine stops after a newline, so a last byte of LF means the
            // whole line is in.
            if (buf[len - 1] == 0x0a) {
                // turn a trailing CRLF into a single LF
                if ((len > 1) && (buf[len - 2] == 0x0d))
                    buf[--len - 1] = 0x0a;
                return len;
            }

            // The buffer is full with no LF yet: grow it to twice its size, capped at MAXLINE (128
            // becomes 256, for example), copy what was read and keep reading.
            if (len == buf.length) {
                // At MAXLINE there is no room left, so the line is rejected.
                if (len == MAXLINE)
                    throw new IllegalArgumentException("request line too long");
                this.buf = new byte[Math.min(buf.length*2, MAXLINE)];
                System.arraycopy(buf, 0, this.buf, 0, buf.length);
                buf = this.buf;
            }
        }
    }

    /**
     * Splits, for example, "GET /a/b?x=1 HTTP/1.0" into method "GET", path "/a/b", query "x=1",
     * uri "/a/b?x=1" and protocol "HTTP/1.0".
     */
    protected void parse(byte[] buf, int ofs, int len)
        throws IllegalArgumentException
    {
        line.setBytes(buf, ofs, len);
        proxy = false;

        int head = ofs;
        int tail = head;
        byte c = buf[tail++];
        if (!isAlpha(c))
            throw new IllegalArgumentException("invalid request line");

        // The method is the run of letters; the byte after it must be a space, and any further
        // spaces are skipped next.
        while (isAlpha(c = buf[tail++]))
            ;
        method.setBytes(buf, 0, tail - 1);

        if (c != 0x20)
            throw new IllegalArgumentException("invalid request line");

        while ((c = buf[tail++]) == 0x20)
            ;
        head = tail - 1;

        while ((c != '?') && !isWhite(c)) {
            if (c == ':')
                proxy = true;
            c = buf[tail++];
        }
        path.setBytes(buf, head, tail - head - 1);

        if (c == '?') {
            int queryStart = tail;
            while (!isWhite(c = buf[tail++]))
                ;
            query.setBytes(buf, queryStart, tail - queryStart - 1);
        }
        else
            query.reset();

        // The URI spans from the start of the path to the end of the query, if there is one.
        uri.setBytes(buf, head, tail - head - 1);

        while (c == 0x20)
            c = buf[tail++];

        // Reaching the LF right after the URI means no protocol, which makes isFullRequest false.
        if (c == 0x0a) {
            protocol.reset();
        }
        else {
            head = tail - 1;
            while (!isWhite(c = buf[tail++]))
                ;
            protocol.setBytes(buf, head, tail - head - 1);
        }
    }

    public MessageBytes getMethod() {
        return method;
    }

    public MessageBytes getProtocol() {
        return protocol;
    }

    public MessageBytes getQueryString() {
        return query;
    }

    public MessageBytes getURI() {
        return uri;
    }

    public MessageBytes getRequestPath() {
        return path;
    }

    public MessageBytes getRequestLine() {
        return line;
    }

    public boolean isFullRequest() {
        return protocol.isSet();
    }

    public boolean isProxyRequest() {
        return proxy;
    }

    public String toString() {
        return line.toString();
    }

    public void write(OutputStream out) throws IOException {
        line.write(out);
    }

    public void dump(PrintStream out) {
        out.println("line   = \"" + line + '"');
        out.println("method = \"" + method + '"');
        out.println("path   = \"" + path + '"');
        out.println("uri    = \"" + uri + '"');
        out.println("query  = \"" + query + '"');
        out.println("protocol = \"" + protocol + '"');
    }
}
