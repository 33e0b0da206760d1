/*
 * Tests request parsing over in-memory connections: the request line and headers, simple and proxy
 * forms, rejection of bad or overlong lines, parameters from the query or a form body, body limits
 * and keep-alive across several requests on one connection, paths and attributes, and the dump.
 */
package sun.servlet.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class HttpRequestTest {

    /**
     * Binds a request to the connection without reading anything; first() also reads one request
     * and asserts one was there.
     */
    static HttpRequest request(TestConnection con) throws Exception {
        HttpRequest req = new HttpRequest();
        req.init(con);
        return req;
    }

    static HttpRequest first(String input) throws Exception {
        HttpRequest req = request(new TestConnection(input));
        assertTrue(req.next());
        return req;
    }

    @Test
    void readsRequestLineAndHeaders() throws Exception {
        // Header names are looked up without case, and the value "  7 " is trimmed before it is
        // parsed as 7.
        HttpRequest req = request(new TestConnection("GET /a/b?x=1 HTTP/1.0\r\nHost: h\r\n"
            + "x-num:  7 \r\nIf-Modified-Since: Sun, 06 Nov 1994 08:49:37 GMT\r\n\r\n"));
        assertTrue(req.next());
        assertEquals("GET", req.getMethod());
        assertEquals("/a/b?x=1", req.getRequestURI());
        assertEquals("/a/b", req.getRequestPath().toString());
        assertEquals("x=1", req.getQueryString());
        assertEquals("HTTP/1.0", req.getProtocol());
        assertTrue(req.isFullRequest());
        assertFalse(req.isProxyRequest());
        assertEquals("h", req.getHeader("HOST"));
        assertEquals(7, req.getIntHeader("X-Num"));
        assertEquals(-1, req.getIntHeader("Missing"));
        // The header's time in milliseconds since the epoch, read as GMT.
        assertEquals(784111777000L, req.getDateHeader("If-Modified-Since"));
        assertEquals(-1, req.getDateHeader("Missing"));
        // The input ends after the empty line, so no second request is found.
        assertFalse(req.next());
    }

    @Test
    void simpleAndProxyRequests() throws Exception {
        // A line without a protocol is a simple request: it is not full and gets no keep-alive.
        HttpRequest req = first("DELETE /x\r\n");
        assertFalse(req.isFullRequest());
        assertEquals("DELETE", req.getMethod());
        assertNull(req.getQueryString());
        assertFalse(req.getKeepAlive());

        // Bare LF line ends are accepted, an absolute URI marks a proxy request, and the flag is
        // cleared for the next request.
        req = first("GET http://example.org/p HTTP/1.0\nConnection: Keep-Alive\n\nGET / HTTP/1.0\n\n");
        assertTrue(req.isProxyRequest());
        assertEquals("http://example.org/p", req.getRequestURI());
        assertTrue(req.next());
        assertFalse(req.isProxyRequest());
    }

    @Test
    void malformedOrOverlongLineIsInvalid() throws Exception {
        // A method that starts with a digit, or a method alone, is rejected.
        HttpRequest req = request(new TestConnection("1GET / HTTP/1.0\r\n"));
        assertThrows(InvalidRequestException.class, req::next);
        req = request(new TestConnection("GET\r\n"));
        assertThrows(InvalidRequestException.class, req::next);
        // A 40000-char line is rejected, while a 20000-char one fits; its URI is '/' plus 20000
        // chars, so 20001.
        req = request(new TestConnection("GET /" + "a".repeat(40000) + " HTTP/1.0\r\n\r\n"));
        assertThrows(InvalidRequestException.class, req::next);
        // a line that just fits once the buffer has grown still parses
        req = first("GET /" + "a".repeat(20000) + " HTTP/1.0\r\n\r\n");
        assertEquals(20001, req.getRequestURI().length());
    }

    @Test
    void parametersFromQueryString() throws Exception {
        // getParameter joins repeated names with a comma, while getParameterValues keeps them
        // apart; '+' decodes to a space and %21 to '!'.
        HttpRequest req = first("GET /?a=1&b=x+y%21&a=2 HTTP/1.0\r\n\r\n");
        assertEquals("1,2", req.getParameter("a"));
        assertArrayEquals(new String[] {"1", "2"}, req.getParameterValues("a"));
        assertEquals("x y!", req.getParameter("b"));
        assertNull(req.getParameter("c"));

        // A pair without '=' leaves no parameters at all, not even a=1, and a HEAD request gets
        // none from its query.
        req = first("GET /?a=1&b HTTP/1.0\r\n\r\n");
        assertFalse(req.getParameterNames().hasMoreElements());
        req = first("HEAD /?a=1 HTTP/1.0\r\n\r\n");
        assertNull(req.getParameter("a"));
    }

    @Test
    void parametersFromPostBody() throws Exception {
        // A form-encoded body replaces the query as the source, so q is absent; with another
        // content type the query is used instead.
        HttpRequest req = first("POST /?q=1 HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n"
            + "Content-Length: 7\r\n\r\nn=v&n=w");
        assertEquals("v,w", req.getParameter("n"));
        assertNull(req.getParameter("q"));

        req = first("POST /?q=1 HTTP/1.0\r\nContent-Type: text/plain\r\nContent-Length: 3\r\n\r\nn=v");
        assertEquals("1", req.getParameter("q"));

        // Content-Length says 9 but only 3 bytes follow, and the short body gives no parameters.
        req = first("POST / HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\n"
            + "Content-Length: 9\r\n\r\nn=v");
        assertFalse(req.getParameterNames().hasMoreElements());
    }

    @Test
    void bodyThenNextRequestOnKeptAliveConnection() throws Exception {
        HttpRequest req = request(new TestConnection(
            "PUT /f HTTP/1.0\r\nConnection: keep-alive\r\nContent-Length: 5\r\n\r\nhello"
            + "GET / HTTP/1.0\r\nConnection: Keep-Alive\r\nContent-Length: 3\r\n\r\n"
            + "GET /2 HTTP/1.0\r\n\r\n"
            + "GET /3 HTTP/1.0\r\nConnection: Keep-Alive\r\n\r\n"));
        assertTrue(req.next());
        assertEquals(5, req.getContentLength());
        assertTrue(req.getKeepAlive());
        // Only one body byte is read; finish() must skip the other four so the next request line
        // is found.
        assertEquals('h', req.getInputStream().read());
        req.finish();

        assertTrue(req.next());
        assertEquals("/", req.getRequestURI());
        // A GET's Content-Length of 3 is not used: the length stays -1 and nothing is skipped,
        // since skipping 3 bytes would eat the "GET" of the /2 request.
        assertEquals(-1, req.getContentLength());
        assertTrue(req.getKeepAlive());
        req.finish();

        assertTrue(req.next());
        // Without a Connection header there is no keep-alive.
        assertFalse(req.getKeepAlive());
        req.finish();
        // once off, keep-alive stays off for the connection
        assertTrue(req.next());
        assertEquals("/3", req.getRequestURI());
        assertFalse(req.getKeepAlive());
    }

    @Test
    void postEndsKeepAlive() throws Exception {
        // A POST gets no keep-alive even when asked; readLine returns both body bytes, and the
        // limit then gives -1.
        HttpRequest req = first("POST / HTTP/1.0\r\nConnection: Keep-Alive\r\nContent-Length: 2\r\n\r\nab");
        assertFalse(req.getKeepAlive());
        byte[] b = new byte[10];
        assertEquals(2, req.getInputStream().readLine(b, 0, 10));
        assertEquals(-1, req.getInputStream().read());
    }

    @Test
    void pathsUsersAndAttributes() throws Exception {
        TestConnection con = new TestConnection("GET /s/a%20b HTTP/1.0\r\n\r\nGET / HTTP/1.0\r\n\r\n");
        HttpRequest req = request(con);
        assertTrue(req.next());
        // A servlet path set as a String is kept as given, while path info set from bytes (offset
        // 2, length 6 gives "/a%20b") is decoded.
        req.setServletPath("/s%20");
        byte[] b = "/s/a%20b".getBytes();
        req.setPathInfo(b, 2, 6);
        assertEquals("/s%20", req.getServletPath());
        assertEquals("/a b", req.getPathInfo());
        // The translated path is the connection's real path for the decoded path info.
        assertEquals("/docs/a b", req.getPathTranslated());
        assertEquals("/docs/x", req.getRealPath("/x"));
        // a '%' without two hex digits after it is kept, not a crash
        req.setPathInfo("/%zz%41%2");
        // "%zz" and a trailing "%2" stay as they are, and %41 decodes to 'A'.
        assertEquals("/%zzA%2", req.getPathInfo());
        assertEquals("server", req.getServerName());
        assertEquals("client", req.getRemoteHost());
        req.setRemoteUser("bob");
        req.setAuthType("Basic");
        assertEquals("bob", req.getRemoteUser());
        assertEquals("Basic", req.getAuthType());

        Hashtable first = new Hashtable();
        first.put("k", "1");
        Hashtable second = new Hashtable();
        second.put("k", "2");
        second.put("j", "3");
        // Dictionaries are searched in the order added: "k" comes from the first, and "j" only the
        // second has.
        req.addAttributeDictionary(first);
        req.addAttributeDictionary(second);
        assertEquals("1", req.getAttribute("k"));
        assertEquals("3", req.getAttribute("j"));
        assertNull(req.getAttribute("z"));

        // Reading the next request clears the servlet path, path info, user and auth type.
        req.finish();
        assertTrue(req.next());
        assertNull(req.getServletPath());
        assertNull(req.getPathInfo());
        assertNull(req.getPathTranslated());
        assertNull(req.getRemoteUser());
        assertNull(req.getAuthType());
    }

    @Test
    void dumpsLineAndHeaders() throws Exception {
        HttpRequest req = first("GET /p?q HTTP/1.0\r\nHost: h\r\n\r\n");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        req.dump(new PrintStream(bytes, true));
        String dump = bytes.toString();
        assertTrue(dump.contains("line   = \"GET /p?q HTTP/1.0\""), dump);
        assertTrue(dump.contains("query  = \"q\""), dump);
        assertTrue(dump.contains("Host: h"), dump);
        // Header names come back in the order they were received.
        assertEquals(Collections.list(req.getHeaderNames()), java.util.List.of("Host"));
    }
}
