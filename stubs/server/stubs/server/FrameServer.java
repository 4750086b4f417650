// Stand-in server support (test scope, JDK only): the telegram socket protocol of the app's
// quote and trade services (see com.drateto.network.TelegramConnection).
package stubs.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A telegram server on 127.0.0.1. Client frames: int requestId, UTF channel, int length, request
 * ("|>FUN=..|>KEY=value|>"). Server frames: byte kind (1 answer, 2 push, 3 status), int
 * requestId, UTF channel, UTF header ("KEY=value" lines: FUN, RC, EC, MSG, ...), int length,
 * body. Subclasses answer each request in handle().
 */
public abstract class FrameServer {
    public static final int KIND_RESPONSE = 1;
    public static final int KIND_PUSH = 2;
    public static final int KIND_STATUS = 3;

    /** Answers one function; register() adds functions to a server or replaces built-in ones. */
    public interface Handler {
        Reply handle(Client client, String channel, Map<String, String> fields);
    }

    private final String name;
    private final Map<String, Handler> handlers = new java.util.concurrent.ConcurrentHashMap<String, Handler>();
    private ServerSocket serverSocket;
    protected final Set<Client> clients = new CopyOnWriteArraySet<Client>();

    /** One answer: header fields and body. */
    public static final class Reply {
        public final Map<String, String> header = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];

        public Reply(String fun, int rc, int ec, String msg) {
            header.put("FUN", fun);
            header.put("RC", String.valueOf(rc));
            header.put("EC", String.valueOf(ec));
            header.put("MSG", msg == null ? "" : msg);
        }

        public Reply body(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
            return this;
        }

        public Reply body(byte[] bytes) {
            body = bytes;
            return this;
        }

        public Reply put(String key, String value) {
            header.put(key, value == null ? "" : value.replace('\n', ' '));
            return this;
        }
    }

    /** One connected app; subclasses keep their per-connection state in attributes. */
    public final class Client {
        final Socket socket;
        final DataOutputStream out;
        public final Map<String, Object> attributes = new java.util.concurrent.ConcurrentHashMap<String, Object>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        public synchronized void send(int kind, int id, String channel, Map<String, String> header, byte[] body)
                throws IOException {
            StringBuilder h = new StringBuilder();
            for (Map.Entry<String, String> e : header.entrySet()) {
                h.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
            out.writeByte(kind);
            out.writeInt(id);
            out.writeUTF(channel);
            out.writeUTF(h.toString());
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    protected FrameServer(String name) {
        this.name = name;
    }

    /** Answers the function fun with handler, ahead of the server's own functions. */
    public void register(String fun, Handler handler) {
        handlers.put(fun, handler);
    }

    /** Listens on 127.0.0.1:port (0 picks a free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, name + "-accept");
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Client c : clients) {
            c.close();
        }
        clients.clear();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                final Client client = new Client(s);
                clients.add(client);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, name + "-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println(name + ": accept failed: " + e);
                }
            }
        }
    }

    private void serve(Client client) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.socket.getInputStream()));
            while (true) {
                int id = in.readInt();
                String channel = in.readUTF();
                byte[] request = new byte[in.readInt()];
                in.readFully(request);
                Map<String, String> fields = parseFields(new String(request, StandardCharsets.UTF_8));
                Reply reply;
                try {
                    Handler h = fields.get("FUN") == null ? null : handlers.get(fields.get("FUN"));
                    reply = h != null ? h.handle(client, channel, fields) : handle(client, channel, fields);
                } catch (RuntimeException e) {
                    reply = new Reply(fields.get("FUN"), 0, 98, "server error: " + e);
                }
                if (id != 0 && reply != null) {
                    client.send(KIND_RESPONSE, id, channel, reply.header, reply.body);
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            clients.remove(client);
            disconnected(client);
            client.close();
        }
    }

    /** Answers one request; requestId 0 (a resent subscription) gets no answer. */
    protected abstract Reply handle(Client client, String channel, Map<String, String> fields);

    protected void disconnected(Client client) {
    }

    /**
     * "|>K1=v1|>K2=v2|>" into an ordered map. The company-data pages also send query strings:
     * "NAME?k1=v1&k2=v2" (FUN=NAME) and the older "FUN=GFQS;QS=NAME;k1=v1;k2=v2&k3=v3" (FUN=NAME).
     */
    public static Map<String, String> parseFields(String telegram) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (!telegram.contains("|>")) {
            String t = telegram.trim();
            int q = t.indexOf('?');
            if (q > 0 && t.indexOf('=') > q) {
                map.put("FUN", t.substring(0, q));
                t = t.substring(q + 1);
            }
            for (String field : t.split("[;&]")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    map.put(field.substring(0, eq).trim(), field.substring(eq + 1));
                }
            }
            if ("GFQS".equals(map.get("FUN")) && map.get("QS") != null) {
                map.put("FUN", map.get("QS"));
            }
            return map;
        }
        for (String field : telegram.split("\\|>")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                map.put(field.substring(0, eq).trim(), field.substring(eq + 1));
            }
        }
        return map;
    }

    static int toInt(String s, int def) {
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
