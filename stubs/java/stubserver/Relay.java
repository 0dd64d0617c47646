// Stand-in for the app's HTTP server, which can't be had here: this is its front door. It listens on the
// public port and hands every connection to the JDK HttpServer behind it, after percent-encoding the bytes
// of the request target that HttpServer would refuse (the app puts Arabic text raw into query strings, and
// HttpServer answers 400 to raw non-ASCII before any handler sees it). One request per connection.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;

class Relay {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String ILLEGAL_IN_URI = "\"<>\\^`{|}";

    private final ServerSocket socket;
    private final int backendPort;
    private final ExecutorService pool;

    Relay(int port, int backendPort, ExecutorService pool) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.backendPort = backendPort;
        this.pool = pool;
        pool.execute(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        Relay.this.pool.execute(new Runnable() {
                            public void run() {
                                serve(client);
                            }
                        });
                    } catch (IOException e) {
                        // socket closed by stop()
                    }
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        close(socket);
    }

    private void serve(Socket client) {
        Socket backend = null;
        try {
            final InputStream in = new BufferedInputStream(client.getInputStream());
            byte[] head = readHead(in);
            if (head == null) return;
            backend = new Socket(InetAddress.getByName("127.0.0.1"), backendPort);
            final OutputStream toBackend = backend.getOutputStream();
            toBackend.write(rewrite(head));
            toBackend.flush();
            pool.execute(new Runnable() { // the request body, if any
                public void run() {
                    copy(in, toBackend);
                }
            });
            copy(backend.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // client or backend went away
        } finally {
            close(client);
            close(backend);
        }
    }

    /** Request line and headers up to and including the blank line, or null if the client closed first. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        int last4 = 0;
        while ((c = in.read()) >= 0) {
            out.write(c);
            last4 = (last4 << 8) | c;
            if (last4 == 0x0d0a0d0a) return out.toByteArray();
        }
        return null;
    }

    /** Encodes the request target (everything between the first and the last space, so raw spaces survive too)
     *  and asks for "Connection: close", since this relay passes on one request per connection. */
    private static byte[] rewrite(byte[] head) {
        String text = new String(head, LATIN1);
        int lineEnd = text.indexOf("\r\n");
        String line = text.substring(0, lineEnd);
        int first = line.indexOf(' ');
        int last = line.lastIndexOf(' ');
        StringBuilder out = new StringBuilder();
        if (first > 0 && last > first) {
            String target = line.substring(first + 1, last);
            out.append(line, 0, first + 1);
            for (int i = 0; i < target.length(); i++) {
                char c = target.charAt(i);
                boolean strayPercent = c == '%' && !(i + 2 < target.length()
                        && Character.digit(target.charAt(i + 1), 16) >= 0 && Character.digit(target.charAt(i + 2), 16) >= 0);
                if (c <= ' ' || c >= 0x7f || ILLEGAL_IN_URI.indexOf(c) >= 0 || strayPercent) {
                    out.append('%').append(String.format("%02X", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append(line.substring(last));
        } else {
            out.append(line);
        }
        out.append("\r\n");
        for (String header : text.substring(lineEnd + 2).split("\r\n")) {
            String lower = header.toLowerCase();
            if (header.isEmpty() || lower.startsWith("connection:") || lower.startsWith("keep-alive:")) continue;
            out.append(header).append("\r\n");
        }
        out.append("Connection: close\r\n\r\n");
        return out.toString().getBytes(LATIN1);
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static void close(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
