/*
 * Plays the POS side of the display protocol over a loopback TCP socket, where each message is a
 * four-byte big-endian length followed by that many bytes of either plain UTF-8 JSON or
 * SecureChannel ciphertext. The constructor connects, retrying while the app's server is still
 * binding, and starts a daemon reader thread that fills a queue; read drains that queue while
 * idling Robolectric's main looper so the app can answer. completePairing feeds the display's
 * public key into the same SecureChannel that sendEncrypted and read use. Static helpers build
 * request JSON, wait on conditions and free the app's server ports between tests.
 */
package com.valsalia.cds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.network.SecureChannel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.disposables.Disposable;

/** The POS side of the protocol over a loopback socket, for tests. */
public final class PosPeer implements Closeable {
    public static final String POS_ID = "pos-1";

    private final Socket socket;
    private final DataOutputStream out;
    /**
     * Frames from the reader thread; an empty array marks that the connection closed.
     */
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    /**
     * Public so tests can reach the key pair used to encrypt and decrypt.
     */
    public final SecureChannel keys;

    public PosPeer(int port) throws IOException {
        this(port, new SecureChannel());
    }

    public PosPeer(int port, SecureChannel keys) throws IOException {
        this.keys = keys;
        socket = connect(port);
        out = new DataOutputStream(socket.getOutputStream());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // Loops until readInt or readFully throws, which happens when either side closes the
        // socket, and then queues the empty marker.
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    frames.add(frame);
                }
            } catch (IOException closed) {
                frames.add(new byte[0]);
            }
        });
        // Daemon, so a reader blocked on an open socket does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** The display binds its port on a background thread, so the first tries may be refused. */
    private static Socket connect(int port) throws IOException {
        // Retries every 20 ms for up to 5 seconds, then rethrows the last refusal.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (IOException refused) {
                if (System.currentTimeMillis() > end) {
                    throw refused;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interruption surfaces as an IOException to fit the declared signature.
                    throw new IOException(e);
                }
            }
        }
    }

    public static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port; the socket closes on return, so the port is free
        // but not reserved.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static String request(String cmd, String devId, long requestId, String body) {
        // An empty body adds no comma; for example request("unpairing", "pos-1", 9, "") yields
        // {"cmd":"unpairing","devId":"pos-1","requestId":9,"ver":"1.0"}.
        return "{\"cmd\":\"" + cmd + "\",\"devId\":\"" + devId + "\",\"requestId\":" + requestId + ",\"ver\":\"1.0\""
                + (body.isEmpty() ? "" : "," + body) + "}";
    }

    public String pairingRequest(String devId) {
        // Uses request ID 7 and the key in hex; callers send it plain since no shared key exists
        // yet.
        return request("pairing", devId, 7, "\"key\":\"" + keys.getPublicKeyHex() + "\",\"name\":\"Front desk\"");
    }

    public void sendPlain(String json) throws IOException {
        write(json.getBytes(StandardCharsets.UTF_8));
    }

    public void sendEncrypted(String json) throws Exception {
        write(keys.encrypt(json));
    }

    public void write(byte[] payload) throws IOException {
        // writeInt writes the length big-endian, matching the reader's readInt.
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    /** The next frame as JSON, decrypted when it is not plain; null once the display closed the connection. */
    public JsonObject read() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        byte[] frame = null;
        while (frame == null && System.currentTimeMillis() < end) {
            // Idling the main looper between polls lets main-thread work that produces the reply
            // run on this test thread.
            shadowOf(Looper.getMainLooper()).idle();
            frame = frames.poll(10, TimeUnit.MILLISECONDS);
        }
        assertTrue("no message from the display", frame != null);
        // An empty frame, whether the close marker or a frame sent with length zero, yields null.
        if (frame.length == 0) {
            return null;
        }
        try {
            // Decryption is tried first; if it or the parse throws, the raw frame is parsed as
            // plain UTF-8 JSON.
            return JsonParser.parseString(new String(keys.decrypt(frame), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception plain) {
            return JsonParser.parseString(new String(frame, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Takes the display's key from its pairing reply. */
    public void completePairing(JsonObject reply) {
        // The display's key arrives as a hex string and is parsed in base 16.
        keys.computeSharedKey(new BigInteger(reply.get("publicKey").getAsString(), 16));
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the loop lets work queued by the last check run before the final
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Frees the ports the application's servers hold, so that the next test's application gets them. */
    public static void releaseServers(AndroidApplication app) throws Exception {
        // Each field is looked up with getDeclaredField on the runtime class, so it must be
        // declared there, and each server must be a Disposable.
        dispose(field(field(app, "service"), "server"));
        dispose(field(field(app, "deviceInfoService"), "server"));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void dispose(Object server) {
        ((Disposable) server).dispose();
    }
}
