/*
 * Point-of-sale stand-in: plays the POS side of the customer display protocol on this machine, one
 * command per action. Plain Java on the JDK alone:
 *
 *   java stubs/pos/PosStandIn.java scan | pair | receipt FILE | client FILE | unpair
 *       [--host 127.0.0.1] [--port 11226] [--scan-port 11225] [--state pos-state.properties]
 *       [--name "Front desk POS"] [--wait SECONDS]
 *
 * Frames are a 4-byte big-endian length and the payload; pairing goes as plain JSON, the rest is
 * AES/CBC encrypted with the key both sides derive by Diffie-Hellman. After its reply, each
 * command keeps listening for --wait seconds (3 by default) and prints what the display sends:
 * applyTips and updateClient, which it acknowledges.
 */

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps its pairing in a properties file between runs: run loads it and adds a random devId when
 * none is stored. A successful pair writes back its own private key and the display's public key.
 * cipher reads both again on every encrypted send or read to rebuild the AES key, and throws
 * before pairing, in which case readMessage falls back to plain text. Each command except scan
 * opens one connection, sends one frame and reads the reply. listen then answers updateClient
 * requests with the same requestId, and unpair deletes the state file afterwards.
 */
public class PosStandIn {
    // The 2048-bit MODP group with generator 2 that the display uses.
    static final BigInteger P = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDE"
            + "F9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE3"
            + "86BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655"
            + "D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772"
            + "C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510157"
            + "28E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
    static final BigInteger G = BigInteger.valueOf(2);
    static final byte[] IV = "PLACEHOLDER_IV16".getBytes(StandardCharsets.UTF_8);
    static final String VERSION = "1.0";

    final Map<String, String> options = new HashMap<>();
    final Properties state = new Properties();
    Socket socket;
    DataInputStream in;
    DataOutputStream out;

    public static void main(String[] args) throws Exception {
        PosStandIn pos = new PosStandIn();
        String command = null;
        String file = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                pos.options.put(args[i].substring(2), args[++i]);
            } else if (command == null) {
                command = args[i];
            } else {
                file = args[i];
            }
        }
        if (command == null) {
            System.err.println("usage: PosStandIn scan|pair|receipt FILE|client FILE|unpair [--host H] [--port N] [--scan-port N] [--state FILE] [--name NAME] [--wait S]");
            System.exit(2);
        }
        pos.run(command, file);
    }

    String option(String name, String fallback) {
        return options.getOrDefault(name, fallback);
    }

    void run(String command, String file) throws Exception {
        Path statePath = Path.of(option("state", "pos-state.properties"));
        if (Files.exists(statePath)) {
            try (Reader reader = Files.newBufferedReader(statePath)) {
                state.load(reader);
            }
        }
        state.putIfAbsent("devId", "pos-" + Long.toHexString(new SecureRandom().nextLong()));
        if (command.equals("scan")) {
            scan();
            return;
        }
        connect();
        switch (command) {
            case "pair":
                BigInteger privateKey = new BigInteger(256, new SecureRandom());
                sendPlain(header("pairing") + ",\"key\":\"" + G.modPow(privateKey, P).toString(16)
                        + "\",\"name\":" + quote(option("name", "Front desk POS")) + "}");
                String reply = readPlain();
                System.out.println("reply: " + reply);
                String displayKey = field(reply, "publicKey");
                if (displayKey != null && "ok".equals(field(reply, "result"))) {
                    state.setProperty("privateKey", privateKey.toString(16));
                    state.setProperty("displayKey", displayKey);
                    save(statePath);
                    System.out.println("paired with " + field(reply, "deviceId"));
                }
                break;
            case "receipt":
                sendEncrypted(withHeader("updateReceipt", Files.readString(Path.of(file))));
                break;
            case "client":
                sendEncrypted(withHeader("updateClient", Files.readString(Path.of(file))));
                break;
            case "unpair":
                sendEncrypted(header("unpairing") + "}");
                break;
            default:
                throw new IllegalArgumentException("unknown command " + command);
        }
        if (!command.equals("pair")) {
            System.out.println("reply: " + readMessage());
        }
        if (command.equals("unpair")) {
            Files.deleteIfExists(statePath);
        }
        listen(Integer.parseInt(option("wait", "3")));
        socket.close();
    }

    void scan() throws IOException {
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.setSoTimeout(3000);
            byte[] data = "LV_CUSTOMER_DISPLAY_SCAN".getBytes(StandardCharsets.UTF_8);
            udp.send(new DatagramPacket(data, data.length, InetAddress.getByName(option("host", "127.0.0.1")),
                    Integer.parseInt(option("scan-port", "11225"))));
            DatagramPacket reply = new DatagramPacket(new byte[2048], 2048);
            udp.receive(reply);
            System.out.println("display: " + new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8));
        }
    }

    void connect() throws IOException {
        socket = new Socket(option("host", "127.0.0.1"), Integer.parseInt(option("port", "11226")));
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /** Prints what the display sends until the wait is over or it closes the connection. */
    void listen(int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
            String message;
            try {
                message = readMessage();
            } catch (SocketTimeoutException | java.io.EOFException e) {
                return;
            }
            System.out.println("display: " + message);
            if ("updateClient".equals(field(message, "cmd"))) {
                sendEncrypted(header("updateClient").replaceFirst("\"requestId\":\\d+", "\"requestId\":" + field(message, "requestId"))
                        + ",\"result\":\"ok\"}");
            }
        }
    }

    String header(String cmd) {
        return "{\"cmd\":\"" + cmd + "\",\"devId\":" + quote(state.getProperty("devId")) + ",\"requestId\":"
                + System.currentTimeMillis() + ",\"ver\":\"" + VERSION + "\"";
    }

    String withHeader(String cmd, String json) {
        String body = json.trim();
        return header(cmd) + (body.equals("{}") ? "}" : "," + body.substring(1));
    }

    void sendPlain(String json) throws IOException {
        write(json.getBytes(StandardCharsets.UTF_8));
    }

    void sendEncrypted(String json) throws Exception {
        write(cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    void write(byte[] payload) throws IOException {
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    byte[] readFrame() throws IOException {
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return frame;
    }

    String readPlain() throws IOException {
        return new String(readFrame(), StandardCharsets.UTF_8);
    }

    /** A frame that the shared key does not decrypt is plain JSON. */
    String readMessage() throws Exception {
        byte[] frame = readFrame();
        try {
            String text = new String(cipher(Cipher.DECRYPT_MODE).doFinal(frame), StandardCharsets.UTF_8);
            if (text.startsWith("{")) {
                return text;
            }
        } catch (Exception plain) {
            // not encrypted with the shared key
        }
        return new String(frame, StandardCharsets.UTF_8);
    }

    /** AES with the SHA-256 of the shared secret's hex text, as the display derives it. */
    Cipher cipher(int mode) throws Exception {
        if (!state.containsKey("privateKey")) {
            throw new IllegalStateException("not paired: run the pair command first");
        }
        BigInteger shared = new BigInteger(state.getProperty("displayKey"), 16)
                .modPow(new BigInteger(state.getProperty("privateKey"), 16), P);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(shared.toString(16).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    void save(Path path) throws IOException {
        try (Writer writer = Files.newBufferedWriter(path)) {
            state.store(writer, "point-of-sale stand-in");
        }
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\w.]+)").matcher(json);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
