package sun.servlet.http;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * The program's start: listens on the port given as the first argument (8080 when none) and
 * serves each connection on a thread of its own.
 */
public class HttpServer {

    public static void main(String[] args) throws IOException {
        // A port that is not a number throws NumberFormatException before any socket opens.
        serve(new ServerSocket((args.length > 0) ? Integer.parseInt(args[0]) : 8080));
    }

    /**
     * Accepts connections until the server socket closes.
     */
    public static void serve(ServerSocket server) throws IOException {
        // accept() throws once the server socket closes, which ends the loop; each thread closes
        // its own socket.
        for (;;)
            new Thread(new HttpConnection(server.accept())).start();
    }
}
