package sun.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The connection a request and a response are bound to.
 */
public interface ServletConnection {
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    String getServerName();

    int getServerPort();

    String getRemoteAddr();

    String getRemoteHost();

    /**
     * Turns a request path into a file path; the tests' connection puts "/docs" in front.
     */
    String getRealPath(String path);
}
