/*
 * Builds an HTTP response for a ServletConnection, keeping status, reason and headers in memory
 * until the output stream notifies this object. setProtocol and sendError register it as the
 * stream's observer; update then receives the stream, and writeHeaders renders the status line and
 * headers through a second HttpOutputStream into a byte buffer and hands those bytes to the main
 * stream. next resets the per-response state for each request on a connection. sendError and
 * sendRedirect write a complete HTML body with a precomputed Content-Length.
 */
package sun.servlet.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import sun.servlet.ServletConnection;

public class HttpResponse implements HttpServletResponse, Observer {
    protected int status;
    protected String reason;
    protected String protocol;

    protected final MimeHeaders headers = new MimeHeaders();

    protected HttpOutputStream out = new HttpOutputStream();
    /**
     * Scratch stream and buffer used only by writeHeaders to render the header bytes.
     */
    protected HttpOutputStream outHeader = new HttpOutputStream();

    protected ByteArrayOutputStream bufHeader = new ByteArrayOutputStream();

    protected ServletConnection con;

    /**
     * Length of the rendered header block, subtracted in getEntityBytes so that only body bytes
     * are counted.
     */
    protected int headerBytes;
    /**
     * Whether the connection stays open after this response; writeHeaders clears it when no
     * content length is known.
     */
    protected boolean keepAlive;

    /**
     * Set by setContentLength so that writeHeaders does not add Content-Length a second time.
     */
    protected boolean contentLenSet = false;

    public void init(ServletConnection con) throws IOException {
        this.con = con;
        keepAlive = true;
        out.init(con.getOutputStream());
    }

    /**
     * Called once per request: status goes back to 200 OK, protocol to null, and the headers and
     * stream state are cleared, while keepAlive keeps its earlier value.
     */
    public void next() {
        contentLenSet = false;
        status = SC_OK;
        reason = reason(SC_OK);
        protocol = null;
        headerBytes = 0;
        out.next();
        headers.clear();
    }

    public void finish() throws IOException {
        out.close();
    }

    /**
     * Unlike next, this keeps status, reason and protocol.
     */
    public void reset() {
        contentLenSet = false;
        headers.clear();
        out.resets();
    }

    public int getTotalBytes() {
        return out.getTotal();
    }

    public int getEntityBytes() {
        return out.getTotal() - headerBytes;
    }

    /**
     * Registering as observer is what lets the stream reach writeHeaders through update; the
     * protocol becomes the first token of the status line.
     */
    public void setProtocol(String val) {
        protocol = val;
        out.setObserver(this);
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean getKeepAlive() {
        return keepAlive;
    }

    /**
     * Sets the header, marks it as set and gives the stream the body length, which writeHeaders
     * reads back to decide keep-alive.
     */
    public void setContentLength(int len) {
    	contentLenSet = true;
        setIntHeader("Content-Length", len);
        out.setContentLength(len);
    }

    public void setContentType(String s) {
        setHeader("Content-Type", s);
    }

    public ServletOutputStream getOutputStream() {
        return out;
    }

    /**
     * The given message becomes the reason phrase as is; setStatus(int) looks it up instead.
     */
    public void setStatus(int sc,String sm) {
        this.status = sc;
        reason=sm;
    }

    public void setStatus(int sc) {
        setStatus(sc, reason(sc));
    }

    public int getStatus() {
        return status;
    }

    void appendHeader(String name, String val) {
        headers.appendHeader(name, val);
    }

    public void setHeader(String name, String val) {
        headers.putHeader(name, val);
    }

    public void setIntHeader(String name, int val) {
        headers.putIntHeader(name, val);
    }

    public void setDateHeader(String name, long val) {
        headers.putDateHeader(name, val);
    }

    public void setDateHeader(String name) {
        headers.putDateHeader(name);
    }

    public boolean containsHeader(String name) {
        return headers.containsHeader(name);
    }

    public MimeHeaders getHeaders() {
        return headers;
    }

    /**
     * Codes not listed give "Unknown".
     */
    protected String reason(int sc) {
        switch (sc) {
          case SC_OK:
            return "OK";
          case SC_NO_CONTENT:
            return "No Content";
          case SC_NOT_MODIFIED:
            return "Not Modified";
          case SC_MOVED_PERMANENTLY:
            return "Moved Permanently";
          case SC_MOVED_TEMPORARILY:
            return "Moved Temporarily";
          case SC_NOT_FOUND:
            return "Not Found";
          case SC_BAD_REQUEST:
            return "Bad Request";
          case SC_FORBIDDEN:
            return "Forbidden";
          case SC_UNAUTHORIZED:
            return "Unauthorized";
          case SC_INTERNAL_SERVER_ERROR:
            return "Internal Server Error";
          case SC_NOT_IMPLEMENTED:
            return "Not Implemented";
          case SC_CREATED:
            return "Created";
          case SC_ACCEPTED:
            return "Accepted";
          case SC_BAD_GATEWAY:
            return "Bad Gateway";
          case SC_SERVICE_UNAVAILABLE:
            return "Service Unavailable";
        }
        return "Unknown";
    }

    public void sendError(int sc,String msg) throws IOException {
        // An error response always closes the connection; with keepAlive false, writeHeaders adds
        // no Connection header.
        keepAlive = false;

        HttpOutputStream out = this.out;

        // Nothing happens once the response is committed. Otherwise the Server header is kept and
        // every other header dropped, and the stream is restarted, observed again and cleared of
        // any stored header-writing error.
        if (!out.isCommitted()) {
            String server = headers.getHeader("Server");
            headers.clear();
            out.next();
            out.setObserver(this);
            out.setIOException(null);
            setStatus(sc);
            if (server != null)
                setHeader("Server", server);
            setContentType("text/html");

            String smsg = sc + " " + reason;

            // The message is escaped so markup in it shows as text, and its escaped length is the
            // one counted.
            String text = (msg != null) ? escapeHtml(msg) : null;

            // byte count of the HTML body written below
            int len = 0;
            // Counts one byte per char and two for each println line end; for 404 with no message,
            // smsg "404 Not Found" is 13 chars, so 13*2+19 = 45, then 17, then 33, for 95 in all.
            len += smsg.length() * 2 + 19;
            len += 15 + 2;
            if (text != null)
                len += text.length() + 3 + 2;
            len += 4 + 11 + 2 + 14 + 2;

            setContentLength(len);

            out.print("<html><head><title>");
            out.print(smsg);
            out.println("</title></head>");
            out.print("<h1>");
            out.print(smsg);
            out.println("</h1><body>");

            if (text != null) {
                out.print(text);
                out.println("<p>");
            }
            out.println("</body></html>");

            out.flush();
            out.finish();
        }
    }

    public void sendError(int sc) throws IOException {
        sendError(sc,null);
    }

    public void sendRedirect(String loc) throws IOException {
        HttpOutputStream out = this.out;

        // Acts only if nothing has been written yet; the body links to the escaped location, while
        // the Location header carries it unescaped.
        if (out.getTotal() == 0) {
            setStatus(SC_MOVED_TEMPORARILY);
            setContentType("text/html");
            setHeader("Location", loc);

            String href = escapeHtml(loc);

            // The declared length is the escaped href length plus fixed counts for the literal
            // text around it.
            int len = 0;

            len += 110;
            len += href.length() + 16 + 7;

            setContentLength(len);

            out.println("<head><title>Document moved</title></head>");
            out.println("<body><h1>Document moved</h1>");
            out.print("This document has moved <a href=\"");
            out.print(href);
            out.println("\">here</a>.<p>");
            out.println("</body>");
            out.finish();
        }
    }

    private static String escapeHtml(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
              case '<': sb.append("&lt;"); break;
              case '>': sb.append("&gt;"); break;
              case '&': sb.append("&amp;"); break;
              case '"': sb.append("&quot;"); break;
              case '\'': sb.append("&#39;"); break;
              default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The stream passes itself as the argument; update cannot throw IOException, so a failure
     * while writing headers is stored on that stream instead.
     */
    public void update(Observable observable, Object arg) {
        HttpOutputStream out;
        try {
            out = (HttpOutputStream)arg;
        }
        catch (ClassCastException e) {
            throw new InternalError("update called with invalid argument type");
        }

        try {
            writeHeaders();
        }
        catch (IOException e) {
            out.setIOException(e);
        }
    }

    protected void writeHeaders() throws IOException {
        bufHeader.reset();
        outHeader.next();
        outHeader.init(bufHeader);

        HttpOutputStream out = outHeader;

        out.print(protocol);
        out.write(' ');
        out.print(status);
        out.write(' ');

        // Keep-alive needs a known content length: Content-Length is added if the servlet did not
        // set it, along with Connection: Keep-Alive; with no length the connection is marked to
        // close.
        if (keepAlive) {
            int length;
            if ((length = this.out.getContentLength()) != -1) {
            	if(!contentLenSet)
					headers.putIntHeader("Content-Length", length);
                headers.putHeader("Connection", "Keep-Alive");
            }
            else
                keepAlive = false;
        }
        // A Date header is put on every response just before the headers are written.
        headers.putDateHeader("Date");
        out.println(reason);
        headers.write(out);
        out.flush();

        // The rendered bytes go to the main stream, and their count is kept for getEntityBytes.
        byte[] c = bufHeader.toByteArray();
        headerBytes = c.length;
        this.out.setHeader(c);
    }
}
