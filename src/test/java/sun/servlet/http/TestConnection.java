/*
 * Stands in for a socket in the tests: a request is read from a fixed string, every response is
 * collected in memory, and the names and paths are fixed.
 */
package sun.servlet.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import sun.servlet.ServletConnection;

/** A connection over byte arrays, for the tests. */
class TestConnection implements ServletConnection {
    final ByteArrayInputStream in;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    TestConnection(String input) {
        in = new ByteArrayInputStream(input.getBytes());
    }

    public InputStream getInputStream() { return in; }
    public OutputStream getOutputStream() { return out; }
    public String getServerName() { return "server"; }
    public int getServerPort() { return 8080; }
    public String getRemoteAddr() { return "127.0.0.1"; }
    public String getRemoteHost() { return "client"; }
    /**
     * Adds the /docs prefix that the request tests expect from getRealPath and getPathTranslated.
     */
    public String getRealPath(String path) { return "/docs" + path; }

    /**
     * Everything written so far, across all responses, decoded with the platform charset.
     */
    String output() { return out.toString(); }
}
