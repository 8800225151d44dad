/*
 * Builds the display side from a RequestService and a PairingManager that share one SecureChannel
 * and one CredentialsRepository, then talks to it through PosPeer over loopback TCP, plus raw UDP
 * for scans. The tests cover the scan reply, pairing and its refusals, and encrypted receipt
 * updates with merging by syncId. They also cover client, email and tip messages in both
 * directions, unpairing, and decryption with stored credentials after the display is rebuilt.
 * Published receipts and pairing requests collect in lists that the tests poll with waitUntil.
 */
package com.valsalia.cds;

import static com.valsalia.cds.PosPeer.POS_ID;
import static com.valsalia.cds.PosPeer.request;
import static com.valsalia.cds.PosPeer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import app.data.CredentialsRepository;
import app.network.BroadcastServer;
import app.network.PairingManager;
import app.network.RequestService;
import app.network.SecureChannel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valsalia.cds.core.entity.Client;
import com.valsalia.cds.entity.Receipt;
import com.valsalia.cds.entity.ReceiptItem;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receipt.ui.MoneyFormatter;

/** The POS link over real loopback sockets, through RequestService and PairingManager joined as the application joins them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final AndroidApplication app = ApplicationProvider.getApplicationContext();
    /**
     * One repository serves the whole test, so a display rebuilt by display() reads the
     * credentials stored by the earlier one.
     */
    private final CredentialsRepository repository = new CredentialsRepository(app);
    private final MoneyFormatter formatter = new MoneyFormatter();
    private final List<Receipt> receipts = new ArrayList<>();
    private final List<String> pairRequests = new ArrayList<>();
    /**
     * Chosen in startDisplay, and chosen again when a test rebuilds the display.
     */
    private int port;
    private PairingManager manager;

    @Before
    public void startDisplay() throws Exception {
        port = PosPeer.freePort();
        manager = display();
    }

    private PairingManager display() {
        // The service and the manager are given the same SecureChannel.
        SecureChannel channel = new SecureChannel();
        RequestService service = new RequestService(channel, new Gson(), "display-1", "1.0", port);
        PairingManager display = new PairingManager(service, repository, "display-1", channel, formatter);
        // Both subscriptions are made before any peer connects, so every published receipt and
        // pairing request is recorded.
        display.receiptObservable().subscribe(receipts::add);
        display.pairingRequestObservable().subscribe(pairRequests::add);
        return display;
    }

    @After
    public void release() throws Exception {
        PosPeer.releaseServers(app);
    }

    private PosPeer pairedPos() throws Exception {
        PosPeer pos = new PosPeer(port);
        // Counts the requests already seen, so an earlier request, such as a refused one, does not
        // end the wait.
        int asked = pairRequests.size();
        pos.sendPlain(pos.pairingRequest(POS_ID));
        waitUntil(() -> pairRequests.size() > asked);
        manager.handlePairingConfirmation(true);
        JsonObject reply = pos.read();
        assertEquals("ok", reply.get("result").getAsString());
        // The reply to the pairing request is expected to carry result ok and request id 7.
        assertEquals(7, reply.get("requestId").getAsLong());
        pos.completePairing(reply);
        // Pairing counts as done only once the repository holds POS_ID as the remote device.
        waitUntil(() -> POS_ID.equals(repository.credentials().getRemoteDeviceID()));
        return pos;
    }

    private static List<Long> syncIds(Receipt receipt) {
        return receipt.getReceiptItems().stream().map(ReceiptItem::getSyncId).collect(Collectors.toList());
    }

    @Test
    public void scanBroadcastGetsTheDisplaysReply() throws Exception {
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.setSoTimeout(500);
            byte[] scan = "LV_CUSTOMER_DISPLAY_SCAN".getBytes(StandardCharsets.UTF_8);
            DatagramPacket reply = new DatagramPacket(new byte[2048], 2048);
            // The display binds its port on a background thread: the scan is sent again until it answers.
            for (int tries = 0; ; tries++) {
                // Sent to port 11225 on loopback. With a 500 ms receive timeout the loop sends up
                // to 11 times and fails on the eleventh timeout.
                udp.send(new DatagramPacket(scan, scan.length, InetAddress.getLoopbackAddress(), 11225));
                try {
                    udp.receive(reply);
                    break;
                } catch (java.net.SocketTimeoutException e) {
                    assertTrue("no scan reply", tries < 10);
                }
            }
            // Only the received length of the 2048-byte buffer is decoded.
            JsonObject json = new Gson().fromJson(new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8), JsonObject.class);
            assertEquals("scan", json.get("cmd").getAsString());
            assertEquals("lv_customer_display", json.get("type").getAsString());
            assertEquals("robolectric-display", json.get("devId").getAsString());
        }
    }

    @Test
    public void aBroadcastIsAnsweredToItsOwnSenderWhenAnotherFollows() throws Exception {
        int scanPort = PosPeer.freePort();
        BroadcastServer server = new BroadcastServer(scanPort);
        List<BroadcastServer.BroadcastRequest> requests = new CopyOnWriteArrayList<>();
        // Requests are added from an io thread, hence the copy-on-write list.
        server.subscribeOn(Schedulers.io()).subscribe(requests::add);
        try (DatagramSocket first = new DatagramSocket(); DatagramSocket second = new DatagramSocket()) {
            // The server binds on a background thread: the first sender repeats until it is heard.
            while (requests.isEmpty()) {
                first.send(new DatagramPacket(new byte[]{'A'}, 1, InetAddress.getLoopbackAddress(), scanPort));
                Thread.sleep(20);
            }
            // The second request arrives before the first one is answered.
            second.send(new DatagramPacket(new byte[]{'B'}, 1, InetAddress.getLoopbackAddress(), scanPort));
            waitUntil(() -> requests.stream().anyMatch(r -> r.getRequest()[0] == 'B'));
            // The answer given through the first request's helper must reach the first socket, not
            // the later sender. The 2 s timeout fails the test if it does not arrive.
            requests.get(0).getHelper().sendReply(new byte[]{'a'});
            first.setSoTimeout(2000);
            DatagramPacket reply = new DatagramPacket(new byte[8], 8);
            first.receive(reply);
            assertEquals('a', reply.getData()[0]);
        } finally {
            server.dispose();
        }
    }

    @Test
    public void pairedPosUpdatesTheReceiptEncrypted() throws Exception {
        try (PosPeer pos = pairedPos()) {
            // Pairing stored a positive remote public key.
            assertTrue(repository.credentials().getRemotePublicKey().signum() > 0);
            // A 2048-bit group needs a private exponent of twice its 112-bit strength at least.
            assertTrue(repository.credentials().getPrivateKey().bitLength() > 224);
            // Request id 9 with items 11 and 12. The reply echoes the id and lists the item ids in
            // order.
            pos.sendEncrypted(request("updateReceipt", POS_ID, 9,
                    Pos.receipt(1, "receiptBuilding", "dark", "", Pos.item(11, "Tea", 1000, 250), Pos.item(12, "Cake", 2000, 400))));
            JsonObject reply = pos.read();
            assertEquals("[11,12]", reply.get("itemIds").toString());
            assertEquals(9, reply.get("requestId").getAsLong());
            assertEquals("updateReceipt", reply.get("cmd").getAsString());
            // Waits for the second published receipt, then checks the outlet name on it.
            waitUntil(() -> receipts.size() == 2);
            assertEquals("Main street", receipts.get(1).getOutletName());
            // 123456 cents format as 1 234,56 €, with a space as the group separator and a comma
            // as the decimal mark.
            assertEquals("1 234,56 €", formatter.formatAmountOrBlank(123456L, false, false));
        }
    }

    @Test
    public void refusalsAndUnreadableMessages() throws Exception {
        try (PosPeer refused = new PosPeer(port)) {
            // This first pairing request is denied. After that, the same connection gets
            // access_denied for three raw bytes.
            refused.sendPlain(refused.pairingRequest("pos-0"));
            waitUntil(() -> pairRequests.size() == 1);
            manager.handlePairingConfirmation(false);
            assertEquals("pairing_denied", refused.read().get("result").getAsString());
            refused.write(new byte[]{1, 2, 3});
            assertEquals("access_denied", refused.read().get("result").getAsString());
        }
        try (PosPeer plain = new PosPeer(port)) {
            // An unpaired peer sending a receipt in plain gets unknown_command, and read then
            // returns null.
            plain.sendPlain(request("updateReceipt", POS_ID, 1, ""));
            assertEquals("unknown_command", plain.read().get("result").getAsString());
            assertNull(plain.read());
        }
        try (PosPeer pos = pairedPos(); PosPeer other = new PosPeer(port)) {
            // Once paired, the same POS asking again gets already_paired, and a different id gets
            // pairing_denied.
            pos.sendPlain(pos.pairingRequest(POS_ID));
            assertEquals("already_paired", pos.read().get("result").getAsString());
            other.sendPlain(other.pairingRequest("pos-2"));
            assertEquals("pairing_denied", other.read().get("result").getAsString());
            // A plain pairing request that claims the paired id does not take over the paired channel.
            try (PosPeer impostor = new PosPeer(port)) {
                impostor.sendPlain(impostor.pairingRequest(POS_ID));
                assertEquals("already_paired", impostor.read().get("result").getAsString());
            }
            // processReceipt pushes an applyTips command to the paired POS without any request
            // from it.
            manager.processReceipt(100);
            assertEquals("applyTips", pos.read().get("cmd").getAsString());
            // 32 zero bytes cannot be decrypted and get decryption_error. Changing the version
            // field from 1.0 to 2.0 gets version_not_supported, since the display was built with
            // 1.0.
            pos.write(new byte[32]);
            assertEquals("decryption_error", pos.read().get("result").getAsString());
            pos.sendEncrypted(request("updateReceipt", POS_ID, 1, "").replace("\"1.0\"", "\"2.0\""));
            assertEquals("version_not_supported", pos.read().get("result").getAsString());
        }
    }

    @Test
    public void receiptsMergeBySyncId() throws Exception {
        try (PosPeer pos = pairedPos()) {
            pos.sendEncrypted(request("updateReceipt", POS_ID, 1,
                    Pos.receipt(1, "", "light", "", Pos.item(11, "Tea", 1000, 250), Pos.item(12, "Cake", 1000, 400))));
            pos.read();
            // 11 is replaced in place, 13 is appended, and 12 is deleted after the upserts even though it is sent.
            pos.sendEncrypted(request("updateReceipt", POS_ID, 2, Pos.receipt(1, "", "light", "\"deletedReceiptItemsIds\":[12],",
                    Pos.item(11, "Green tea", 1000, 300), Pos.item(12, "Cake", 1000, 400), Pos.item(13, "Pie", 1000, 500))));
            assertEquals("[11,13]", pos.read().get("itemIds").toString());
            Receipt merged = receipts.get(receipts.size() - 1);
            assertEquals(List.of(11L, 13L), syncIds(merged));
            assertEquals("Green tea", merged.getReceiptItems().get(0).getName());
            // A new syncId replaces the receipt.
            pos.sendEncrypted(request("updateReceipt", POS_ID, 3, Pos.receipt(2, "", "light", "", Pos.item(21, "Soup", 1000, 700))));
            // Receipt syncId 2 differs from 1, so only item 21 remains.
            assertEquals("[21]", pos.read().get("itemIds").toString());
            assertEquals(List.of(21L), syncIds(receipts.get(receipts.size() - 1)));
        }
    }

    @Test
    public void clientUpdatesTipsAndEmailGoBothWays() throws Exception {
        List<Client> clients = new ArrayList<>();
        manager.stateObservable().subscribe(clients::add);
        try (PosPeer pos = pairedPos()) {
            // A balance of 12.5 becomes 1250 points, a factor of 100. The ack echoes request id 5.
            pos.sendEncrypted(request("updateClient", POS_ID, 5, "\"client\":{\"id\":42,\"name\":\"Maria\",\"balance\":12.5,\"avatar\":\"AAAA\"}"));
            JsonObject ack = pos.read();
            assertEquals(5, ack.get("requestId").getAsLong());
            assertEquals("ok", ack.get("result").getAsString());
            Client client = clients.get(clients.size() - 1);
            assertEquals(42, client.getClientId());
            assertEquals(1250, client.getPoints());
            assertEquals("AAAA", client.getAvatar());

            // processReceipt(500) marks the last published receipt receiptProcessing and sends
            // applyTips with amount 500.
            manager.processReceipt(500);
            assertEquals("receiptProcessing", receipts.get(receipts.size() - 1).getPaymentState());
            JsonObject tips = pos.read();
            assertEquals("applyTips", tips.get("cmd").getAsString());
            assertEquals(500, tips.get("amount").getAsLong());

            // The email goes to the POS in an updateClient carrying client id 42, and the
            // published client state gets it too.
            manager.updateClientEmail("maria@example.com");
            JsonObject update = pos.read();
            assertEquals("updateClient", update.get("cmd").getAsString());
            assertEquals("maria@example.com", update.getAsJsonObject("client").get("email").getAsString());
            assertEquals(42, update.getAsJsonObject("client").get("clientId").getAsLong());
            assertEquals("maria@example.com", clients.get(clients.size() - 1).getEmail());
        }
    }

    @Test
    public void emailTypedWhileThePosIsAwayGoesOutOnItsNextConnection() throws Exception {
        PosPeer pos = pairedPos();
        pos.close();
        // The email is set while no POS is connected.
        manager.updateClientEmail("maria@example.com");
        // A new connection reusing the old peer's keys first receives the pending updateClient,
        // and only then the reply to its updateReceipt.
        try (PosPeer again = new PosPeer(port, pos.keys)) {
            again.sendEncrypted(request("updateReceipt", POS_ID, 4, Pos.receipt(3, "", "light", "")));
            JsonObject update = again.read();
            assertEquals("updateClient", update.get("cmd").getAsString());
            assertEquals("maria@example.com", update.getAsJsonObject("client").get("email").getAsString());
            assertEquals("updateReceipt", again.read().get("cmd").getAsString());
        }
    }

    @Test
    public void unpairingWipesTheCredentials() throws Exception {
        try (PosPeer pos = pairedPos()) {
            pos.sendEncrypted(request("unpairing", POS_ID, 8, ""));
            JsonObject ack = pos.read();
            assertEquals("ok", ack.get("result").getAsString());
            assertEquals(8, ack.get("requestId").getAsLong());
            // Unpairing resets the remote public key to zero and clears the remote device id.
            assertEquals(BigInteger.ZERO, repository.credentials().getRemotePublicKey());
            assertEquals("", repository.credentials().getRemoteDeviceID());
        }
    }

    @Test
    public void storedCredentialsDecryptAfterARestart() throws Exception {
        PosPeer pos = pairedPos();
        pos.close();
        // A new port and a new display over the same repository act as a restart. The POS
        // reconnecting with its old keys is still understood.
        port = PosPeer.freePort();
        manager = display();
        try (PosPeer again = new PosPeer(port, pos.keys)) {
            again.sendEncrypted(request("updateReceipt", POS_ID, 4, Pos.receipt(3, "", "light", "", Pos.item(31, "Tea", 1000, 250))));
            assertEquals("[31]", again.read().get("itemIds").toString());
        }
    }
}
