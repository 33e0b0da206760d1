/*
 * Tests the response writer over an in-memory connection: the status line and header block, when a
 * held body yields Content-Length and keep-alive, the body-only answer to a simple request, and
 * the escaped error and redirect pages.
 */
package sun.servlet.http;

import static org.junit.jupiter.api.Assertions.*;

import javax.servlet.ServletOutputStream;

import org.junit.jupiter.api.Test;

class HttpResponseTest {
    TestConnection con = new TestConnection("");
    HttpResponse res = new HttpResponse();

    /**
     * Sets up a full HTTP/1.0 response that asks for keep-alive; the tests call this before they
     * write.
     */
    void start() throws Exception {
        res.init(con);
        res.next();
        res.setProtocol("HTTP/1.0");
        res.setKeepAlive(true);
    }

    static String head(String out) {
        // Keeps the CR LF of the last header line but not the empty line after it, hence +2.
        return out.substring(0, out.indexOf("\r\n\r\n") + 2);
    }

    static String body(String out) {
        // +4 steps over the CR LF CR LF that ends the head.
        return out.substring(out.indexOf("\r\n\r\n") + 4);
    }

    static int contentLength(String out) {
        String h = head(out);
        // +16 skips the "Content-Length: " label itself.
        int i = h.indexOf("Content-Length: ") + 16;
        return Integer.parseInt(h.substring(i, h.indexOf("\r\n", i)));
    }

    @Test
    void writesStatusHeadersAndHeldBody() throws Exception {
        start();
        res.setContentType("text/plain");
        res.setStatus(HttpResponse.SC_CREATED);
        ServletOutputStream out = res.getOutputStream();
        out.println("hello");
        res.finish();
        String s = con.output();
        // println ends the line with CR LF, so the held body "hello" plus two is 7 bytes.
        assertTrue(s.startsWith("HTTP/1.0 201 Created\r\nContent-Type: text/plain\r\n"
            + "Content-Length: 7\r\nConnection: Keep-Alive\r\nDate: "), s);
        assertTrue(head(s).matches("(?s).*Date: \\w{3}, \\d\\d \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d GMT\r\n"), s);
        assertEquals("hello\r\n", body(s));
        assertTrue(res.getKeepAlive());
        // The total counts the head too, so it equals the whole output, while the entity bytes are
        // the body's 7.
        assertEquals(s.length(), res.getTotalBytes());
        assertEquals(7, res.getEntityBytes());

        // the next response on the connection starts afresh
        res.next();
        res.setProtocol("HTTP/1.0");
        res.finish();
        // The second response holds no body, so its length is taken from a count of 0.
        assertTrue(con.output().substring(s.length()).startsWith("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n"));
    }

    @Test
    void flushedBodyOfUnknownLengthEndsKeepAlive() throws Exception {
        // Flushing commits the response before its length is known, so no Content-Length is sent
        // and keep-alive is dropped.
        start();
        res.getOutputStream().print(42);
        res.getOutputStream().flush();
        res.getOutputStream().print("x");
        res.finish();
        String s = con.output();
        assertFalse(s.contains("Content-Length"), s);
        assertFalse(s.contains("Keep-Alive"), s);
        assertFalse(res.getKeepAlive());
        assertEquals("42x", body(s));
    }

    @Test
    void setLengthKeepsAliveAcrossFullBuffer() throws Exception {
        start();
        // 10000 bytes overflow the 8192-byte buffer, so the head goes out early and must carry the
        // length set here, exactly once.
        res.setContentLength(10000);
        for (int i = 0; i < 10000; i++)
            res.getOutputStream().write('a');
        res.finish();
        String s = con.output();
        assertEquals(10000, contentLength(s));
        assertEquals(1, head(s).split("Content-Length").length - 1);
        assertTrue(s.contains("Connection: Keep-Alive"), s);
        assertEquals(10000, body(s).length());
    }

    @Test
    void simpleRequestGetsBodyOnly() throws Exception {
        // Without setProtocol, no status line or headers are written, only the body.
        res.init(con);
        res.next();
        res.getOutputStream().print("plain");
        res.finish();
        assertEquals("plain", con.output());
    }

    @Test
    void sendErrorWritesEscapedPage() throws Exception {
        start();
        res.setHeader("Server", "test/1");
        res.setHeader("X-Gone", "1");
        // The held "dropped" and the X-Gone header are discarded by sendError, while Server is
        // kept.
        res.getOutputStream().print("dropped");
        res.sendError(HttpResponse.SC_NOT_FOUND, "<a & 'b'>");
        res.finish();
        String s = con.output();
        assertTrue(s.startsWith("HTTP/1.0 404 Not Found\r\n"), s);
        assertTrue(s.contains("Server: test/1\r\n"), s);
        assertTrue(s.contains("Content-Type: text/html\r\n"), s);
        assertFalse(s.contains("X-Gone") || s.contains("dropped") || s.contains("Keep-Alive"), s);
        assertTrue(body(s).contains("<h1>404 Not Found</h1>"), s);
        // The message is HTML-escaped: <, >, & and ' become entities.
        assertTrue(body(s).contains("&lt;a &amp; &#39;b&#39;&gt;<p>"), s);
        assertEquals(body(s).length(), contentLength(s));
        assertFalse(res.getKeepAlive());

        // once committed, nothing more is written
        res.sendError(HttpResponse.SC_INTERNAL_SERVER_ERROR);
        assertEquals(s, con.output());
    }

    @Test
    void sendErrorWithoutMessage() throws Exception {
        start();
        res.sendError(HttpResponse.SC_BAD_REQUEST);
        String s = con.output();
        assertTrue(s.startsWith("HTTP/1.0 400 Bad Request\r\n"), s);
        assertEquals(body(s).length(), contentLength(s));
    }

    @Test
    void sendRedirect() throws Exception {
        start();
        // The quotes stay raw in Location but are escaped to &quot; inside the page's href.
        res.sendRedirect("http://h/a?b=\"c\"");
        String s = con.output();
        assertTrue(s.startsWith("HTTP/1.0 302 Moved Temporarily\r\n"), s);
        assertTrue(s.contains("Location: http://h/a?b=\"c\"\r\n"), s);
        assertTrue(body(s).contains("<a href=\"http://h/a?b=&quot;c&quot;\">here</a>"), s);
        assertEquals(body(s).length(), contentLength(s));
        assertEquals(contentLength(s), res.getEntityBytes());
    }
}
