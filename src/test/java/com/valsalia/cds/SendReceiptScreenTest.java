/*
 * Checks the send-receipt screen that ComposeActivity shows once a paired POS reports a receipt in
 * paymentComplete state. Each test gets a paired peer from the base class, launches
 * ComposeActivity into the scenario field, sends a receipt and waits for SendReceiptFragment, then
 * drives views and exchanges updateClient messages with the peer. activity fetches the current
 * instance through the scenario, so it only works after the scenario is set.
 */
package com.valsalia.cds;

import static com.valsalia.cds.PosPeer.POS_ID;
import static com.valsalia.cds.PosPeer.request;
import static com.valsalia.cds.PosPeer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.valsalia.cds.activities.ComposeActivity;
import com.valsalia.cds.fragments.SendReceiptFragment;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class SendReceiptScreenTest extends AppTestBase {
    /**
     * Set by each test before activity is called; each test closes it itself.
     */
    private ActivityScenario<ComposeActivity> scenario;

    private ComposeActivity activity() {
        AtomicReference<ComposeActivity> activity = new AtomicReference<>();
        // onActivity hands the callback the live instance, and the AtomicReference carries it out
        // of the lambda.
        scenario.onActivity(activity::set);
        return activity.get();
    }

    private static String text(ComposeActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private ComposeActivity sendReceiptScreen(PosPeer pos) throws Exception {
        scenario = ActivityScenario.launch(ComposeActivity.class);
        // An empty extra leaves the receipt with only its built-in fields.
        sendReceipt(pos, Pos.receipt(1, "paymentComplete", "light", ""));
        waitUntil(() -> shownFragment(activity()) instanceof SendReceiptFragment);
        return activity();
    }

    @Test
    public void showsAndCachesTheCashierAndTheOutlet() throws Exception {
        try (PosPeer pos = pairedPos()) {
            ComposeActivity activity = sendReceiptScreen(pos);
            // The screen shows the receipt's merchName in codeLabel and its outletName in
            // errorText.
            assertEquals("Cashier: Anna", text(activity, R.id.codeLabel));
            assertEquals("Main street", text(activity, R.id.errorText));
            // Waits on the cashier entry, then reads the outlet entry at once, so both are
            // expected to be stored by the same time.
            waitUntil(() -> "Anna".equals(activity.getPreferences(Context.MODE_PRIVATE).getString("cashier", null)));
            assertEquals("Main street", activity.getPreferences(Context.MODE_PRIVATE).getString("outlet", null));
            scenario.close();
        }
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftShowsTheCachedCashierInTheLabel() throws Exception {
        // Activity.getPreferences uses the file named by the activity's local class name, so
        // writing here seeds the cache the activity reads.
        app.getSharedPreferences("activities.ComposeActivity", Context.MODE_PRIVATE).edit().putString("cashier", "50% Anna").commit();
        try (PosPeer pos = pairedPos()) {
            scenario = ActivityScenario.launch(ComposeActivity.class);
            // The merchName field is removed, so the label can only come from the cached value;
            // the percent sign checks that it is shown literally in a right-to-left locale.
            sendReceipt(pos, Pos.receipt(1, "paymentComplete", "light", "").replace("\"merchName\":\"Anna\",", ""));
            waitUntil(() -> shownFragment(activity()) instanceof SendReceiptFragment);
            assertEquals("Cashier: 50% Anna", text(activity(), R.id.codeLabel));
            scenario.close();
        }
    }

    @Test
    public void showsTheClientThePosSends() throws Exception {
        try (PosPeer pos = pairedPos()) {
            ComposeActivity activity = sendReceiptScreen(pos);
            pos.sendEncrypted(request("updateClient", POS_ID, 4,
                    "\"client\":{\"id\":42,\"name\":\"\",\"phone\":\"+1 555 0100\",\"customerCode\":\"C-42\",\"balance\":12.5,\"email\":\"maria@example.com\"}"));
            // Consumes the display's answer to the update so the next read sees the next message.
            pos.read();
            waitUntil(() -> view(activity, R.id.nameRow).getVisibility() == View.VISIBLE);
            assertEquals("+1 555 0100", text(activity, R.id.nameLabel));
            assertEquals("Points: 12,50 €", text(activity, R.id.hintText));
            assertEquals("maria@example.com", text(activity, R.id.inputField));
            // An email that came from the POS is shown but cannot be edited.
            assertFalse(view(activity, R.id.inputField).isEnabled());
            assertEquals(R.drawable.placeholder, shadowOf(((ImageView) view(activity, R.id.scanIcon)).getDrawable()).getCreatedFromResId());
            // A client with a name replaces the phone number in the label.
            pos.sendEncrypted(request("updateClient", POS_ID, 5, "\"client\":{\"id\":43,\"name\":\"Maria\"}"));
            pos.read();
            waitUntil(() -> "Maria".equals(text(activity, R.id.nameLabel)));
            scenario.close();
        }
    }

    @Test
    public void typedEmailGoesToThePosAndAnEmptyOneShowsTheError() throws Exception {
        try (PosPeer pos = pairedPos()) {
            ComposeActivity activity = sendReceiptScreen(pos);
            view(activity, R.id.submitButton).performClick();
            // An empty field shows this error on the input layout instead of sending.
            assertEquals("Enter an email", ((TextInputLayout) view(activity, R.id.inputLayout)).getError().toString());
            ((TextView) view(activity, R.id.inputField)).setText("anna@example.com");
            view(activity, R.id.submitButton).performClick();
            // The empty submit sent nothing: the first message is the typed email.
            JsonObject update = pos.read();
            assertEquals("updateClient", update.get("cmd").getAsString());
            assertEquals("anna@example.com", update.getAsJsonObject("client").get("email").getAsString());
            // Answers with the same request ID so the display can match the reply to its update.
            pos.sendEncrypted(request("updateClient", POS_ID, update.get("requestId").getAsLong(), "\"result\":\"ok\""));
            // After the ok reply the button row hides, while the email stays shown but disabled.
            waitUntil(() -> view(activity, R.id.buttonRow).getVisibility() == View.GONE);
            assertEquals("anna@example.com", text(activity, R.id.inputField));
            assertFalse(view(activity, R.id.inputField).isEnabled());
            assertEquals(View.GONE, view(activity, R.id.submitButton).getVisibility());
            scenario.close();
        }
    }
}
