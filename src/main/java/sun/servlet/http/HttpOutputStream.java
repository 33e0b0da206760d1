package sun.servlet.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Observer;

import javax.servlet.ServletOutputStream;

/**
 * Writes the responses of one connection in turn. The body is held until flush(), a full buffer
 * or finish(). The first write through commits the response: the observer is called with this
 * stream, hands the header block to setHeader(), and that block goes out before any body byte.
 */
public class HttpOutputStream extends ServletOutputStream {
    protected OutputStream out;
    protected final byte[] buf = new byte[8192];
    protected int count;
    protected int total;
    protected int length;
    protected boolean committed;
    protected Observer observer;
    protected byte[] header;
    protected IOException ioException;

    public void init(OutputStream out) {
        this.out = out;
    }

    /**
     * Starts a response: nothing held or written, no observer, length unknown.
     */
    public void next() {
        count = 0;
        total = 0;
        length = -1;
        committed = false;
        observer = null;
        header = null;
        ioException = null;
    }

    /**
     * Drops the body still held and the length set for it.
     */
    public void resets() {
        // Only the held part is dropped; bytes already written through stay sent.
        count = 0;
        length = -1;
    }

    public void setObserver(Observer o) {
        observer = o;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public void setIOException(IOException e) {
        ioException = e;
    }

    public boolean isCommitted() {
        return committed;
    }

    public void setContentLength(int len) {
        length = len;
    }

    /**
     * -1 while the length is unknown.
     */
    public int getContentLength() {
        return length;
    }

    /**
     * Bytes written through for this response, the header block included.
     */
    public int getTotal() {
        return total;
    }

    public void write(int b) throws IOException {
        // A full buffer goes out and commits the response, so past 8192 bytes finish() can no
        // longer find the length.
        if (count == buf.length)
            writeHeld();
        buf[count++] = (byte)b;
    }

    protected void writeHeld() throws IOException {
        if (!committed) {
            // Set first, so even when the observer reports an error the header block is never
            // tried again.
            committed = true;
            if (observer != null) {
                // The observer gets this stream as its argument and answers through setHeader() or
                // setIOException().
                observer.update(null, this);
                // The held body is not written when the observer failed.
                if (ioException != null)
                    throw ioException;
                // No header block leaves the body alone on the wire, as a simple request needs.
                if (header != null) {
                    out.write(header);
                    // The header counts too, so getTotal() matches every byte sent.
                    total += header.length;
                }
            }
        }
        out.write(buf, 0, count);
        total += count;
        count = 0;
    }

    public void flush() throws IOException {
        writeHeld();
        out.flush();
    }

    /**
     * Ends the response. A body still held whole gives the content length.
     */
    public void finish() throws IOException {
        // Runs before flush() commits, so the observer sees it: 7 bytes held gives length 7. Once
        // committed, an unset length stays -1.
        if (!committed && length == -1)
            length = count;
        flush();
    }

    /**
     * Finishes the response but leaves the connection open.
     */
    public void close() throws IOException {
        // The underlying stream is the connection's, so it stays open for the next response.
        finish();
    }
}
