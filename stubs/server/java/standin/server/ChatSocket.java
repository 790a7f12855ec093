/* Part of the stand-in server (stubs/server): the front door of the live-chat hosts (127.0.0.2 in
 * stubs/server/hosts, ports 80, 443 and 8082; 443 and 8082 with the stand-in certificate). The SignalR client
 * tries the webSockets transport first and does not fall back when it fails, so a WebSocket upgrade of
 * .../signalr/connect is served here (RFC 6455 text frames) and handed to ChatFamily's hub; every other
 * request is passed through unchanged to the stand-in's plain HTTP port on 127.0.0.1:80. */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class ChatSocket {

    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private ChatSocket() {
    }

    /** Opens the listeners; a port that cannot be had is skipped. */
    static void start(ChatFamily hub) {
        try {
            InetAddress at = InetAddress.getByName("127.0.0.2");
            listen(new ServerSocket(80, 50, at), hub);
            String store = System.getProperty("javax.net.ssl.trustStore", "target/stand-in.p12");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            listen(ctx.getServerSocketFactory().createServerSocket(443, 50, at), hub);
            listen(ctx.getServerSocketFactory().createServerSocket(8082, 50, at), hub);
        } catch (Exception e) {
            System.err.println("chat stand-in: " + e);
        }
    }

    private static void listen(ServerSocket server, ChatFamily hub) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s, hub));
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "chat-front");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket s, ChatFamily hub) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0) {
                head.write(c);
                byte[] b = head.toByteArray();
                int n = b.length;
                if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
                    break;
                }
            }
            String text = new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
            String key = header(text, "Sec-WebSocket-Key");
            if (key == null) {
                pass(s, head.toByteArray());
                return;
            }
            String target = text.substring(text.indexOf(' ') + 1, text.indexOf(" HTTP/"));
            String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
            String accept = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest((key.trim() + GUID).getBytes(StandardCharsets.ISO_8859_1)));
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            ChatFamily.Link link = new ChatFamily.Link() {
                @Override
                public synchronized void send(String message) throws IOException {
                    byte[] p = message.getBytes(StandardCharsets.UTF_8);
                    out.write(0x81);
                    if (p.length < 126) {
                        out.write(p.length);
                    } else if (p.length < 65536) {
                        out.write(126);
                        out.write(p.length >> 8);
                        out.write(p.length & 0xff);
                    } else {
                        out.write(127);
                        for (int i = 7; i >= 0; i--) {
                            out.write(i > 3 ? 0 : (p.length >> (8 * i)) & 0xff);
                        }
                    }
                    out.write(p);
                    out.flush();
                }

                @Override
                public void close() {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
            };
            String token = hub.connect(query, link);
            Thread keepAlive = new Thread(() -> {
                try {
                    while (!s.isClosed()) {
                        Thread.sleep(10000);
                        link.send("{}");
                    }
                } catch (Exception ignored) {
                }
            });
            keepAlive.setDaemon(true);
            keepAlive.start();
            try {
                String message;
                while ((message = readFrame(in)) != null) {
                    hub.receive(token, message);
                }
            } finally {
                hub.disconnect(token);
                link.close();
            }
        } catch (Exception e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The next text message from the client (frames are masked), or null at a close frame or the end. */
    private static String readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        while (true) {
            int b0 = in.read();
            int b1 = in.read();
            if (b0 < 0 || b1 < 0 || (b0 & 0x0f) == 8) {
                return null;
            }
            long len = b1 & 0x7f;
            if (len == 126) {
                len = (in.read() << 8) | in.read();
            } else if (len == 127) {
                len = 0;
                for (int i = 0; i < 8; i++) {
                    len = (len << 8) | in.read();
                }
            }
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) {
                readFully(in, mask);
            }
            byte[] p = new byte[(int) len];
            readFully(in, p);
            for (int i = 0; i < p.length; i++) {
                p[i] ^= mask[i % 4];
            }
            int op = b0 & 0x0f;
            if (op == 0 || op == 1 || op == 2) {
                msg.write(p);
                if ((b0 & 0x80) != 0) {
                    return new String(msg.toByteArray(), StandardCharsets.UTF_8);
                }
            }
        }
    }

    private static void readFully(InputStream in, byte[] b) throws IOException {
        for (int off = 0; off < b.length; ) {
            int n = in.read(b, off, b.length - off);
            if (n < 0) {
                throw new IOException("closed");
            }
            off += n;
        }
    }

    private static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** Passes a plain HTTP connection through to the stand-in's port 80, both ways, until either side closes. */
    private static void pass(Socket s, byte[] head) throws IOException {
        Socket back = new Socket(InetAddress.getByName("127.0.0.1"), 80);
        back.getOutputStream().write(head);
        Thread up = new Thread(() -> copy(s, back));
        up.setDaemon(true);
        up.start();
        copy(back, s);
    }

    private static void copy(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }
}
