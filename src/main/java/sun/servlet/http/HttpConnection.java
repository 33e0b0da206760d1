package sun.servlet.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Enumeration;

import sun.servlet.ServletConnection;

/**
 * One client connection: what its request and response are bound to, and the loop that answers
 * each request in turn while the connection is kept alive.
 */
class HttpConnection implements ServletConnection, Runnable {
    protected final Socket socket;

    HttpConnection(Socket socket) {
        this.socket = socket;
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public String getServerName() {
        return socket.getLocalAddress().getHostName();
    }

    public int getServerPort() {
        return socket.getLocalPort();
    }

    public String getRemoteAddr() {
        return socket.getInetAddress().getHostAddress();
    }

    public String getRemoteHost() {
        return socket.getInetAddress().getHostName();
    }

    /**
     * Maps the path onto the server's working directory.
     */
    public String getRealPath(String path) {
        return new File(System.getProperty("user.dir"), path).getPath();
    }

    public void run() {
        HttpRequest req = new HttpRequest();
        HttpResponse res = new HttpResponse();
        try {
            req.init(this);
            res.init(this);
            // Each pass answers one request; the loop ends when the stream ends, the line is bad,
            // or keep-alive is off.
            do {
                try {
                    // False means the input ended before a request line, so the socket just
                    // closes.
                    if (!req.next())
                        break;
                } catch (InvalidRequestException e) {
                    // The line did not parse, so its protocol is unknown; HTTP/1.0 still gives the
                    // 400 a status line and headers.
                    res.setProtocol("HTTP/1.0");
                    res.sendError(HttpResponse.SC_BAD_REQUEST);
                    break;
                }
                res.next();
                // Left unset for a simple request, whose answer is then the body alone.
                if (req.isFullRequest())
                    res.setProtocol(req.getProtocol());
                res.setKeepAlive(req.getKeepAlive());
                service(req, res);
                // Skips the unread body so the next request starts at its request line.
                req.finish();
                // finish() may turn keep-alive off when the body length is unknown, so the loop
                // test must come after it.
                res.finish();
            } while (res.getKeepAlive());
        } catch (IOException e) {
            // the client went away; the socket closes below
        } finally {
            try {
                // Runs on every exit, the 400 and a lost client included.
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Answers with the request's dump, then "name = value" for each parameter. The body is not
     * flushed, so that its held length gives the Content-Length.
     */
    protected void service(HttpRequest req, HttpResponse res) throws IOException {
        res.setContentType("text/plain");
        PrintStream out = new PrintStream(res.getOutputStream());
        req.dump(out);
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            // A repeated name gives its values joined with commas, such as "a = 1,2".
            out.println(name + " = " + req.getParameter(name));
        }
    }
}
