package sun.servlet.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A view over part of a byte array, one char a byte. It is not set until setBytes().
 */
public class MessageBytes {
    protected byte[] bytes;
    protected int offset;
    protected int length;

    public void setBytes(byte[] b, int off, int len) {
        bytes = b;
        offset = off;
        length = len;
    }

    public void reset() {
        // Offset and length are left as they were; only the array decides whether the view is set.
        bytes = null;
    }

    public boolean isSet() {
        return bytes != null;
    }

    public boolean equals(String s) {
        // Compares byte to char with no case folding; a byte above 127 is negative and never
        // matches.
        if (bytes == null || s.length() != length)
            return false;
        for (int i = 0; i < length; i++)
            if (bytes[offset + i] != s.charAt(i))
                return false;
        return true;
    }

    /**
     * Null when not set.
     */
    public String toString() {
        if (bytes == null)
            return null;
        // The hibyte form with 0 maps each byte to the char of the same value, 0 to 255.
        return new String(bytes, 0, offset, length);
    }

    public void write(OutputStream out) throws IOException {
        if (bytes != null)
            out.write(bytes, offset, length);
    }
}
