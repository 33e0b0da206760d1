/*
 * Runs the real server on a loopback port that the system picks and talks to it over sockets: two
 * requests on one kept-alive connection get echo dumps back, and a bad request line on a second
 * connection gets a 400 page, after which the server closes that connection.
 */
package sun.servlet.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class HttpServerTest {

    /** Reads one response whose body length the Content-Length header gives. */
    static String response(InputStream in) throws Exception {
        // Reads one byte at a time until the empty line, so no body byte is taken from the stream.
        StringBuffer head = new StringBuffer();
        while (head.indexOf("\r\n\r\n") == -1)
            head.append((char)in.read());
        // +16 skips the "Content-Length: " label.
        int i = head.indexOf("Content-Length: ") + 16;
        int len = Integer.parseInt(head.substring(i, head.indexOf("\r\n", i)));
        // Reads exactly the body, leaving the stream at the start of the next response.
        return head + new String(in.readNBytes(len));
    }

    @Test
    void servesKeptAliveConnectionAndRejectsBadLine() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket server = new ServerSocket(0, 50, loopback);
        Thread t = new Thread(() -> {
            try {
                HttpServer.serve(server);
            } catch (Exception e) {
            }
        });
        // Daemon, so the accept loop cannot keep the JVM running.
        t.setDaemon(true);
        t.start();
        try (Socket s = new Socket(loopback, server.getLocalPort())) {
            OutputStream out = s.getOutputStream();
            out.write("GET /one HTTP/1.0\r\nConnection: Keep-Alive\r\n\r\n".getBytes());
            String first = response(s.getInputStream());
            assertTrue(first.startsWith("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n"), first);
            assertTrue(first.contains("Connection: Keep-Alive\r\n"), first);
            assertTrue(first.contains("line   = \"GET /one HTTP/1.0\""), first);

            out.write("GET /two?a=1&b=x&a=2 HTTP/1.0\r\nConnection: Keep-Alive\r\n\r\n".getBytes());
            String second = response(s.getInputStream());
            assertTrue(second.contains("line   = \"GET /two?a=1&b=x&a=2 HTTP/1.0\""), second);
            // The repeated "a" comes back joined by a comma, as getParameter gives it to the echo.
            assertTrue(second.contains("a = 1,2\n") && second.contains("b = x\n"), second);
        }
        try (Socket s = new Socket(loopback, server.getLocalPort())) {
            s.getOutputStream().write("1 / HTTP/1.0\r\n".getBytes());
            // Reading to the end works because the server closes the socket after the 400.
            String r = new String(s.getInputStream().readAllBytes());
            assertTrue(r.startsWith("HTTP/1.0 400 Bad Request\r\n"), r);
            assertTrue(r.endsWith("</body></html>\r\n"), r);
        }
        // Closing makes accept throw, which ends serve's loop; the thread drops the exception.
        server.close();
    }
}
