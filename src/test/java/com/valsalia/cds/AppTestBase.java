/*
 * Base for Robolectric tests that drive the application through a simulated POS. It pairs a
 * PosPeer with the application's request service, sends receipts over that link and reads back
 * what the screens show. Subclasses call pairedPos first and then sendReceipt, because the receipt
 * request is sent encrypted on the paired link.
 */
package com.valsalia.cds;

import static com.valsalia.cds.PosPeer.POS_ID;
import static com.valsalia.cds.PosPeer.request;
import static com.valsalia.cds.PosPeer.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import app.network.RequestService;

import com.google.gson.JsonObject;
import com.valsalia.cds.host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the application as the manifest starts it; its servers are let go after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final AndroidApplication app = ApplicationProvider.getApplicationContext();

    @After
    public void releaseServers() throws Exception {
        PosPeer.releaseServers(app);
    }

    /** A POS paired with the application's own request service. */
    protected PosPeer pairedPos() throws Exception {
        // The subscription is made before the request goes out, so the wait below can see the
        // request arrive.
        List<String> asked = new ArrayList<>();
        app.interactor.pairingRequestObservable().subscribe(asked::add);
        PosPeer pos = new PosPeer(RequestService.PORT);
        pos.sendPlain(pos.pairingRequest(POS_ID));
        waitUntil(() -> !asked.isEmpty());
        // Accepts the pairing on the display side. The POS then reads the display's reply and uses
        // it to finish pairing.
        app.interactor.handlePairingConfirmation(true);
        pos.completePairing(pos.read());
        return pos;
    }

    /** Sends an updateReceipt body and waits for the display's reply. */
    protected static JsonObject sendReceipt(PosPeer pos, String body) throws Exception {
        // Sent with request id 3. The reply must carry result ok, or the test fails here.
        pos.sendEncrypted(request("updateReceipt", POS_ID, 3, body));
        JsonObject reply = pos.read();
        assertEquals("ok", reply.get("result").getAsString());
        waitUntil(() -> true);
        return reply;
    }

    protected static String text(Activity activity) {
        // Joins all texts under the decor view with line breaks, so a test can look for several
        // consecutive lines with one contains check.
        return String.join("\n", AppHost.texts(activity.getWindow().getDecorView()));
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static Fragment shownFragment(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Returns the last fragment in the manager's list, or null when none is attached.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }
}
