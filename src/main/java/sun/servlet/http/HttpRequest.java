/*
 * Presents one HTTP request read from a ServletConnection through the HttpServletRequest
 * interface, and the same object is reused for each request on that connection. init binds the
 * connection and its input stream. next then reads one request line through HttpRequestLine and
 * the headers into MimeHeaders, clears what the previous request left behind, and decides the body
 * length and keep-alive. Getters read from the parsed line, the headers or the connection.
 * Parameters are parsed lazily on first use and cached until the next request, while servlet path,
 * path info, remote user and auth type are filled in by callers through the setters.
 */
package sun.servlet.http;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

import sun.servlet.ServletConnection;

public class HttpRequest implements HttpServletRequest {
    protected HttpRequestLine line;
    protected final MessageString servletPath = new MessageString();
    protected final MessageString pathInfo = new MessageString();
    protected final MessageString remoteUser = new MessageString();
    protected final MessageString authType = new MessageString();
    protected MimeHeaders headers = new MimeHeaders();

    protected HttpInputStream in = new HttpInputStream();
    protected ServletConnection con;

    /**
     * Body length of the current request, -1 when there is none to read: forced to -1 for GET,
     * HEAD and simple requests, otherwise taken from Content-Length.
     */
    protected int length;
    /**
     * True while the connection may carry another request; next can only clear it, so once false
     * it stays false until init runs again.
     */
    protected boolean keepAlive;

    /**
     * Parameters of the current request, null until first asked for; next and reset null it so
     * each request parses its own.
     */
    protected Dictionary params;

    /**
     * Dictionaries searched in insertion order by getAttribute, so the first one added takes
     * precedence.
     */
    private Vector attributeDictionaries = new Vector();

    private static final String METHOD_STRING_GET  = "GET";
    private static final String METHOD_STRING_POST = "POST";

    /**
     * Shared empty table used as params when there are no parameters or parsing fails, so lookups
     * give null instead of throwing.
     */
    private Hashtable nullHashtable = new Hashtable();

    public HttpRequest() {
        line = new HttpRequestLine();
    }

    /**
     * Must run before next; each connection starts with keep-alive on, and next may then turn it
     * off.
     */
    public void init(ServletConnection con) throws IOException {
        this.con = con;
        keepAlive = true;
        in.init(con.getInputStream());
    }

    public boolean next() throws IOException, InvalidRequestException {

        in.next();

        try{
        // parse returns false at end of stream, telling the caller no more requests follow; a
        // malformed or over-long request line throws IllegalArgumentException, which is turned
        // into InvalidRequestException here.
        if (!line.parse(in)) {
            return false;
        }
        }catch(IllegalArgumentException e){
            System.out.println("Invalid request exception thrown");
            throw new InvalidRequestException();
        }

        // Per-request values are cleared only after a line was read, so at end of stream the
        // previous request's state is left as it was.
        params = null;
        servletPath.reset();
        remoteUser.reset();
        authType.reset();
        pathInfo.reset();
        headers.clear();

        if (line.isFullRequest()) {
            // Only a request line with a protocol is followed by a header block; a simple request
            // ends after its line.
            headers.read(in);

            MessageBytes method = line.getMethod();
            // GET and HEAD are treated as bodiless whatever their headers say; every other method
            // takes its length from Content-Length.
            if (method.equals(METHOD_STRING_GET) || method.equals("HEAD"))
                length = -1;
            else
                length = headers.getIntHeader("Content-Length");
            if (length != -1)
                in.setContentLength(length);
            // Keep-alive survives only if the client sent Connection: Keep-Alive, compared without
            // case, and the method is not POST; a GET with Connection: close, for example, ends
            // it.
            if (keepAlive) {
                String val = getHeader("Connection");
                if ((val == null)
                    || !val.equalsIgnoreCase("Keep-Alive")
                    || method.equals(METHOD_STRING_POST))

                    keepAlive = false;
            }
        }
        else {
            // A request without a protocol cannot keep the connection open and has no body.
            keepAlive = false;
            length = -1;
        }

        return true;
    }

    public void finish() throws IOException {
        in.finish();
    }

    /**
     * Unlike next, this also clears the request line itself.
     */
    public void reset() throws IOException {
        in.resets();
        line.reset();
        servletPath.reset();
        remoteUser.reset();
        authType.reset();
        pathInfo.reset();
        headers.clear();
        params = null;
    }

    public boolean isFullRequest() {
        return line.isFullRequest();
    }

    public boolean isProxyRequest() {
        return line.isProxyRequest();
    }

    public int getTotalBytes() {
        return in.getTotal();
    }

    public MimeHeaders getHeaders() {
        return headers;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean getKeepAlive() {
        return keepAlive;
    }

    public MessageBytes getRequestPath() {
        return line.getRequestPath();
    }

    public MessageBytes getRequestLine() {
        return line.getRequestLine();
    }

    public void setServletPath(String val) {
        servletPath.setString(val);
    }

    public void setServletPath(byte[] buf, int ofs, int len) {
        servletPath.setBytes(buf, ofs, len);
    }

    public void setPathInfo(String val) {
        pathInfo.setString(val);
    }

    public void setPathInfo(byte[] buf, int ofs, int len) {
        pathInfo.setBytes(buf, ofs, len);
    }

    public int getContentLength() {
        return length;
    }

    public String getContentType() {
        return headers.getHeader("Content-Type");
    }

    public String getProtocol() {
        return line.getProtocol().toString();
    }

    public String getScheme() {
        return "http";
    }

    public String getServerName() {
        return con.getServerName();
    }

    public int getServerPort() {
        return con.getServerPort();
    }

    public String getRemoteAddr() {
        return con.getRemoteAddr();
    }

    public String getRemoteHost() {
        return con.getRemoteHost();
    }

    public ServletInputStream getInputStream() throws IOException {
        return in;
    }

    /**
     * Multiple values are joined with commas, so a=1&a=2 gives "1,2"; a name that is absent gives
     * null.
     */
    public String getParameter(String name) {
        if (params == null)
            params = getParametersFromRequest();
        String values[] = (String[])params.get(name);
        if (values == null)
            return null;
        String value = values[0];
        for (int i = 1; i < values.length; i++)
            value += "," + values[i];
        return value;
    }

    public String[] getParameterValues(String name) {
        if (params == null)
            params = getParametersFromRequest();
        return (String[])params.get(name);
    }

    public Enumeration getParameterNames() {
        if (params == null)
            params = getParametersFromRequest();
        return params.keys();
    }

    /**
     * GET and POST return the shared constants rather than building a new string.
     */
    public String getMethod() {
        MessageBytes m = line.getMethod();
        if (m.equals(METHOD_STRING_GET)){
            return METHOD_STRING_GET;
        }
        if (m.equals(METHOD_STRING_POST)){
            return METHOD_STRING_POST;
        }
        return m.toString();
    }

    public String getRequestURI() {
        return line.getURI().toString();
    }

    public String getServletPath() {
        return servletPath.toString();
    }

    public String getPathInfo() {
        // Path info is returned percent-decoded, unlike the servlet path.
        return decode(pathInfo.toString());
    }

    /**
     * Maps the decoded path info, not the raw bytes, through the connection; null when getPathInfo
     * gives null.
     */
    public String getPathTranslated() {
        String info = getPathInfo();
        if (info != null)
            return con.getRealPath(info);
        return null;
    }

    public String getRealPath(String path) {
        return con.getRealPath(path);
    }

    public String getQueryString() {
        return line.getQueryString().toString();
    }

    public void setRemoteUser(String val) {
        remoteUser.setString(val);
    }

    public void setRemoteUser(byte[] buf, int ofs, int len) {
        remoteUser.setBytes(buf, ofs, len);
    }

    public String getRemoteUser() {
        return remoteUser.toString();
    }

    public void setAuthType(String val) {
        authType.setString(val);
    }

    public void setAuthType(byte[] buf, int ofs, int len) {
        authType.setBytes(buf, ofs, len);
    }

    public String getAuthType() {
        return authType.toString();
    }

    public String getHeader(String key) {
        return headers.getHeader(key);
    }

    public void setHeader(String key, String val) {
        headers.putHeader(key, val);
    }

    public int getIntHeader(String key) {
        return headers.getIntHeader(key);
    }

    public long getDateHeader(String key) {
        return headers.getDateHeader(key);
    }

    public Enumeration getHeaderNames() {
        return headers.names();
    }

    /**
     * The first non-null value wins, so a null value in an earlier dictionary cannot be told apart
     * from a missing key.
     */
    public Object getAttribute(String key) {
        for (int i = 0; i < attributeDictionaries.size(); ++i) {
            Object value = ((Dictionary)attributeDictionaries.elementAt(i)).get(key);
            if (value != null)
                return value;
        }
        return null;
    }

    public void addAttributeDictionary(Dictionary d) {
        attributeDictionaries.addElement(d);
    }

    public void dump(PrintStream out) {
        out.println(">> REQUEST LINE INFO");
        line.dump(out);
        out.println(">> HEADERS");
        headers.dump(out);
        out.println();
    }

    /**
     * Each "%XX" becomes one byte, and every other char keeps only its low byte, a '%' without two
     * hex digits after it included. For example, "a%20b" gives "a b". The array can be s.length()
     * long because each char yields at most one byte.
     */
    private String decode(String s) {
        if (s == null)
            return null;

        // Returns the same string when there is nothing to decode, skipping the byte copy.
        if (s.indexOf('%') == -1) {
            return s;
        }

        byte[] bytes = new byte[s.length()];
        int bytesIndex = 0;

        for (int i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            if (ch != '%' || i + 2 >= s.length()
                    || Character.digit(s.charAt(i + 1), 16) < 0 || Character.digit(s.charAt(i + 2), 16) < 0) {
                bytes[bytesIndex++] = (byte) s.charAt(i);
            } else {
                bytes[bytesIndex++] = (byte)Integer.parseInt(s.substring(i + 1, i + 3), 16);
                i += 2;
            }
        }
        // The deprecated constructor with high byte 0 turns each byte into one char from 0 to 255,
        // so "%C3%A9" gives two chars rather than one.
        return new String(bytes, 0, 0, bytesIndex);
    }

    private Hashtable getParametersFromRequest() {
        Hashtable params = null;

        // Only GET and POST get parameters; any other method ends with the empty table.
        if (line.getMethod().equals(METHOD_STRING_GET)) {
            String queryString = line.getQueryString().toString();
            if (queryString != null) {
                try {
                    params = HttpUtils.parseQueryString(queryString);
                } catch (IllegalArgumentException iae) {
                    params = null;
                }
            }
        } else if (line.getMethod().equals(METHOD_STRING_POST)) {
            // The Content-Type must match exactly, so a value with a charset suffix falls to the
            // query-string branch; parsePostData reads the body from the same stream
            // getInputStream returns, which consumes it, and any failure leaves the empty table.
            if ("application/x-www-form-urlencoded".equals(getContentType())) {
                try {
                    params = HttpUtils.parsePostData(getContentLength(), getInputStream());
                } catch (Exception ex) {
                    params = null;
                }
            }
            else {
                // Other POST bodies are left untouched and only the query string is parsed.
                try {
                    String queryString = line.getQueryString().toString();
                    if (queryString != null) {
                        params = HttpUtils.parseQueryString(queryString);
                    }
                } catch (Exception ex) {
                    params = null;
                }
            }
        }
        if (params == null) {
            params = nullHashtable;
        }
        return params;
    }

    /**
     * Shares rather than copies the other request's line object, so later parses through either
     * request change what both see.
     */
    protected void setRequest(HttpRequest req){
        this.line = req.line;
    }

}
