/*
 * Sends request frames to one telegram server over a socket and hands every frame the server sends
 * back to a Listener. connect must run first: it opens the socket and starts a daemon reader
 * thread, and write throws IOException while the connection is not open. The volatile open flag is
 * shared by the writer, the reader loop and close. The first close path that finds the connection
 * open reports onClosed. Frames and the close report arrive on the reader thread, not on the
 * caller's thread.
 */
package com.drateto.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One socket to a telegram server.
 *
 * Frames, client to server: int requestId, UTF channel, int length, request bytes.
 * Server to client: byte kind (KIND_RESPONSE, KIND_PUSH, KIND_STATUS), int requestId, UTF channel,
 * UTF header ("KEY=value" lines), int length, body bytes.
 */
public class TelegramConnection {
    public static final int KIND_RESPONSE = 1;
    public static final int KIND_PUSH = 2;
    public static final int KIND_STATUS = 3;

    public interface Listener {
        void onFrame(TelegramConnection connection, int kind, int requestId, String channel,
                     Map<String, String> header, byte[] body);

        void onClosed(TelegramConnection connection, String reason);
    }

    private final InetSocketAddress address;
    private final Listener listener;
    private Socket socket;
    private DataOutputStream out;
    private DataInputStream input;
    private volatile boolean open;

    public TelegramConnection(InetSocketAddress address, Listener listener) {
        this.address = address;
        this.listener = listener;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Returns at once when already open, so a second connect keeps the current socket and reader.
     */
    public synchronized void connect(int timeoutMillis) throws IOException {
        if (open) {
            return;
        }
        Socket s = new Socket();
        s.setTcpNoDelay(true);
        s.connect(address, timeoutMillis);
        socket = s;
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        // open is set before the reader starts because readLoop's while test checks it and would
        // otherwise exit at once.
        open = true;
        final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        input = in;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(in);
            }
        }, "telegram-reader-" + address.getPort());
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Synchronized so that two senders never interleave their frame bytes. Example: channel "S"
     * with a 3-byte request gives 4 + (2 + 1) + 4 + 3 = 14 bytes.
     */
    public synchronized void write(int requestId, String channel, byte[] request) throws IOException {
        if (!open) {
            throw new IOException("not connected to " + address);
        }
        out.writeInt(requestId);
        out.writeUTF(channel == null ? "" : channel);
        out.writeInt(request.length);
        out.write(request);
        out.flush();
    }

    public void close() {
        closeWith("closed");
    }

    private void readLoop(DataInputStream in) {
        String reason = "closed by server";
        try {
            // The reads block until a whole frame has arrived. End of stream or close() raises an
            // IOException, whose message becomes the close reason.
            while (open) {
                int kind = in.readByte();
                int id = in.readInt();
                String channel = in.readUTF();
                Map<String, String> header = parseHeader(in.readUTF());
                int len = in.readInt();
                byte[] body = new byte[len];
                in.readFully(body);
                listener.onFrame(this, kind, id, channel, header, body);
            }
        } catch (IOException e) {
            reason = e.getMessage() == null ? e.toString() : e.getMessage();
        }
        closeWith(reason, in);
    }

    private void closeWith(String reason) {
        closeWith(reason, null);
    }

    /**
     * A reader left over from an earlier connection passes its own stream. When that stream is no
     * longer input, the call returns without touching the current socket.
     */
    private void closeWith(String reason, DataInputStream from) {
        boolean wasOpen;
        synchronized (this) {
            if (from != null && from != input) {
                return;
            }
            wasOpen = open;
            open = false;
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
                // already closed
            }
        }
        // The listener is called after the lock is released, and only by the call that changed
        // open from true to false.
        if (wasOpen) {
            listener.onClosed(this, reason);
        }
    }

    /**
     * Keeps lines with a key before '=' and splits at the first '=', so "RC=0\nMSG=a=b" gives RC
     * "0" and MSG "a=b". A repeated key keeps its last value.
     */
    public static Map<String, String> parseHeader(String header) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String line : header.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        return map;
    }

    public static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
