/*
 * Holds either a String or a byte view, never both: setString clears the bytes, setBytes and reset
 * clear the String, and toString prefers the String.
 */
package sun.servlet.http;

/**
 * A MessageBytes that can also hold a String.
 */
public class MessageString extends MessageBytes {
    protected String str;

    public void setString(String s) {
        super.reset();
        str = s;
    }

    public void setBytes(byte[] b, int off, int len) {
        str = null;
        super.setBytes(b, off, len);
    }

    public void reset() {
        str = null;
        super.reset();
    }

    public String toString() {
        return (str != null) ? str : super.toString();
    }
}
