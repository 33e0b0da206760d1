package sun.servlet.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.ServletInputStream;

/**
 * Header fields in the order they came or were added; names match without case. Dates take the
 * HTTP form, such as "Sun, 06 Nov 1994 08:49:37 GMT".
 */
public class MimeHeaders {
    /**
     * Names and values share an index; repeated names are kept as separate entries.
     */
    protected final Vector names = new Vector();
    protected final Vector values = new Vector();

    /**
     * Reads "Name: value" lines up to the empty line that ends the block. A line without ':' is
     * skipped.
     */
    public void read(ServletInputStream in) throws IOException {
        for (;;) {
            StringBuffer sb = new StringBuffer();
            int c;
            // The end of the stream ends a line like LF, and an empty one ends the block.
            while ((c = in.read()) != -1 && c != '\n')
                sb.append((char)c);
            int len = sb.length();
            // The CR goes, so CR LF and bare LF line ends both work.
            if (len > 0 && sb.charAt(len - 1) == '\r')
                sb.setLength(--len);
            if (len == 0)
                return;
            String s = sb.toString();
            int colon = s.indexOf(':');
            // Name and value are trimmed: "x-num:  7 " gives 7.
            if (colon != -1)
                appendHeader(s.substring(0, colon).trim(), s.substring(colon + 1).trim());
        }
    }

    protected int find(String name) {
        // The first field of a name wins when it is repeated.
        for (int i = 0; i < names.size(); i++)
            if (name.equalsIgnoreCase((String)names.elementAt(i)))
                return i;
        return -1;
    }

    public String getHeader(String name) {
        int i = find(name);
        return (i == -1) ? null : (String)values.elementAt(i);
    }

    public int getIntHeader(String name) {
        String s = getHeader(name);
        // A value that is not a number throws NumberFormatException; a missing field gives -1, as
        // does a field holding -1.
        return (s == null) ? -1 : Integer.parseInt(s);
    }

    public long getDateHeader(String name) {
        String s = getHeader(name);
        if (s == null)
            return -1;
        try {
            // The test's header gives 784111777000 ms; a value that does not parse throws
            // IllegalArgumentException carrying that value.
            return dateFormat().parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(s);
        }
    }

    /**
     * Replaces the value of the first field of that name, or adds the field.
     */
    public void putHeader(String name, String value) {
        int i = find(name);
        // Later fields of the same name are left as they are.
        if (i == -1)
            appendHeader(name, value);
        else
            values.setElementAt(value, i);
    }

    public void appendHeader(String name, String value) {
        names.addElement(name);
        values.addElement(value);
    }

    public void putIntHeader(String name, int value) {
        putHeader(name, String.valueOf(value));
    }

    public void putDateHeader(String name, long value) {
        putHeader(name, dateFormat().format(new Date(value)));
    }

    public void putDateHeader(String name) {
        putDateHeader(name, System.currentTimeMillis());
    }

    public boolean containsHeader(String name) {
        return find(name) != -1;
    }

    public Enumeration names() {
        return names.elements();
    }

    public void clear() {
        names.removeAllElements();
        values.removeAllElements();
    }

    /**
     * Each field as "Name: value" CR LF, then the empty line.
     */
    public void write(OutputStream out) throws IOException {
        StringBuffer sb = new StringBuffer();
        // Names keep the case they were given.
        for (int i = 0; i < names.size(); i++)
            sb.append(names.elementAt(i)).append(": ").append(values.elementAt(i)).append("\r\n");
        sb.append("\r\n");
        String s = sb.toString();
        byte[] b = new byte[s.length()];
        // This getBytes keeps the low byte of each char, one byte a char, as MessageBytes reads
        // them.
        s.getBytes(0, b.length, b, 0);
        out.write(b);
    }

    public void dump(PrintStream out) {
        for (int i = 0; i < names.size(); i++)
            out.println(names.elementAt(i) + ": " + values.elementAt(i));
    }

    /**
     * A new format each call, since a SimpleDateFormat may not be shared between threads.
     */
    private static SimpleDateFormat dateFormat() {
        // Locale.US keeps the English day and month names whatever the default locale.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        // With GMT set, zzz prints "GMT", as the header form needs.
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }
}
