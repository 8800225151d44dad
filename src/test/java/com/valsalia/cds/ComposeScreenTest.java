/*
 * Checks what ComposeActivity shows as a paired POS sends receipts: the item lines and totals, the
 * theme, the payment amounts, and which fragment appears for each payment state. The last test
 * ends with unpairing, which sends the app back to PairingActivity. Each test pairs first,
 * launches the activity, sends a receipt and waits until the screen reflects it before asserting.
 */
package com.valsalia.cds;

import static com.valsalia.cds.PosPeer.POS_ID;
import static com.valsalia.cds.PosPeer.request;
import static com.valsalia.cds.PosPeer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.valsalia.cds.activities.ComposeActivity;
import com.valsalia.cds.activities.PairingActivity;
import com.valsalia.cds.fragments.SendReceiptFragment;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import tips.PaymentAmountFragment;
import tips.ReceiptListFragment;
import tips.TipsFragment;

public class ComposeScreenTest extends AppTestBase {
    /**
     * Coffee has quantity 2000, shown as ×2, and a 50 option on a 350 price. Its line is (350 +
     * 50) × 2 = 800, shown as 8,00 €.
     */
    private static final String COFFEE = "{\"syncId\":11,\"name\":\"Coffee\",\"quantity\":2000,\"salePrice\":350,"
            + "\"discounts\":[],\"options\":[{\"name\":\"Oat milk\",\"price\":50}],\"variants\":[{\"valueName\":\"Large\"},{\"valueName\":\"Hot\"}]}";
    /**
     * Cheese is a weight item with quantity 1500, shown as ×1,500. Its line is 333 × 1.5 = 499.5,
     * shown as 5,00 €, and its discount entry adds the [Discount] line.
     */
    private static final String CHEESE = "{\"syncId\":12,\"name\":\"Cheese\",\"quantity\":1500,\"salePrice\":333,\"isWeightItem\":true,"
            + "\"discounts\":[{\"amount\":10}],\"options\":[],\"variants\":[]}";
    /**
     * Payment 4 of 50000 is already paid. The current payment 5 is 150000 with a 1500 tip.
     */
    private static final String PAYMENTS = "\"currentPaymentID\":5,\"payments\":[{\"paymentId\":4,\"paymentTotal\":50000},"
            + "{\"paymentId\":5,\"paymentTotal\":150000,\"paymentAmountTips\":1500}],";

    /**
     * onActivity runs the callback on the main thread before it returns, so the reference is
     * filled when it is read. Each call fetches the activity afresh.
     */
    private ComposeActivity compose(ActivityScenario<ComposeActivity> scenario) {
        AtomicReference<ComposeActivity> activity = new AtomicReference<>();
        scenario.onActivity(activity::set);
        return activity.get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void receiptListShowsItemsAndTotals() throws Exception {
        try (PosPeer pos = pairedPos(); ActivityScenario<ComposeActivity> scenario = ActivityScenario.launch(ComposeActivity.class)) {
            // The extra fields give a tip of 200, taxes of 125 and discounts of 100. Removing any
            // "amountTips":0, entry leaves 200 as the only tip value.
            sendReceipt(pos, Pos.receipt(1, "receiptBuilding", "light", "\"amountTips\":200,\"totalTaxes\":[{\"amount\":125}],"
                    + "\"totalDiscounts\":[{\"amount\":100}],\"diningOption\":{\"name\":\"Dine in\"},", COFFEE, CHEESE).replace("\"amountTips\":0,", ""));
            ComposeActivity activity = compose(scenario);
            // Waits for Cheese, the last item, so both lines are on screen before the text is
            // read.
            waitUntil(() -> text(activity).contains("Cheese"));
            String screen = text(activity);
            assertTrue(screen, screen.contains("Dine in\nNo note\nCoffee\n×2\n[Discount]".replace("\n[Discount]", "")));
            assertTrue(screen, screen.contains("Oat milk\nLarge / Hot\n8,00 €"));
            assertTrue(screen, screen.contains("Cheese\n×1,500\n[Discount]\n5,00 €"));
            // The sortText view is expected to hold 800 + 500 = 1300 as 13,00 €. The tax of 125,
            // discount of 100 and tip of 200 appear as 1,25 €, 1,00 € and 2,00 €.
            assertEquals("13,00 €", text(view(activity, R.id.sortText)));
            assertEquals("1,25 €", text(view(activity, R.id.filterText)));
            assertEquals("1,00 €", text(view(activity, R.id.discountText)));
            assertEquals("2,00 €", text(view(activity, R.id.countText)));
            // The action and filter rows are hidden, while the discount row is visible.
            assertEquals(View.GONE, view(activity, R.id.actionRow).getVisibility());
            assertEquals(View.GONE, view(activity, R.id.filterRow).getVisibility());
            assertEquals(View.VISIBLE, view(activity, R.id.discountRow).getVisibility());
        }
    }

    @Test
    public void themeFollowsThePos() throws Exception {
        try (PosPeer pos = pairedPos(); ActivityScenario<ComposeActivity> scenario = ActivityScenario.launch(ComposeActivity.class)) {
            sendReceipt(pos, Pos.receipt(1, "", "dark", ""));
            // The local night mode is expected to become 2 for the dark theme and 1 for the light
            // one.
            waitUntil(() -> compose(scenario).getDelegate().getLocalNightMode() == 2);
            sendReceipt(pos, Pos.receipt(1, "", "light", ""));
            waitUntil(() -> compose(scenario).getDelegate().getLocalNightMode() == 1);
        }
    }

    @Test
    public void paymentScreensShowTotalPaidBalanceAndTip() throws Exception {
        try (PosPeer pos = pairedPos(); ActivityScenario<ComposeActivity> scenario = ActivityScenario.launch(ComposeActivity.class)) {
            sendReceipt(pos, Pos.receipt(1, "splitPayment", "light", PAYMENTS));
            waitUntil(() -> shownFragment(compose(scenario)) instanceof PaymentAmountFragment);
            ComposeActivity activity = compose(scenario);
            // The current payment plus its tip, 150000 + 1500 = 151500, shows as 1 515,00 €. The
            // total 50000 + 150000 = 200000 shows as 2 000,00 €, and payment 4 shows as Paid:
            // 500,00 €.
            waitUntil(() -> text(view(activity, R.id.nameText)).equals("1 515,00 €"));
            assertEquals("Split payment", text(view(activity, R.id.quantityText)));
            assertEquals("2 000,00 €", text(view(activity, R.id.rowTitleText)));
            assertEquals("Paid: 500,00 €", text(view(activity, R.id.priceText)));
            assertEquals("(1 500,00 € + 15,00 € tip)", text(view(activity, R.id.totalText)));
            // The same payments under the payment state change the title from Split payment to
            // Total.
            sendReceipt(pos, Pos.receipt(1, "payment", "light", PAYMENTS));
            waitUntil(() -> "Total".equals(text(view(compose(scenario), R.id.quantityText))));
        }
    }

    @Test
    public void screenFollowsThePaymentStateAndThePairing() throws Exception {
        try (PosPeer pos = pairedPos(); ActivityScenario<ComposeActivity> scenario = ActivityScenario.launch(ComposeActivity.class)) {
            // Each payment state is paired with the fragment it should bring up. The last step
            // checks that the receipt list comes back after SendReceiptFragment.
            Object[][] steps = {
                    {"receiptBuilding", ReceiptListFragment.class}, {"tips", TipsFragment.class},
                    {"payment", PaymentAmountFragment.class}, {"splitPayment", PaymentAmountFragment.class},
                    {"paymentComplete", SendReceiptFragment.class}, {"receiptBuilding", ReceiptListFragment.class}};
            for (Object[] step : steps) {
                sendReceipt(pos, Pos.receipt(1, (String) step[0], "light", ""));
                waitUntil(() -> ((Class<?>) step[1]).isInstance(shownFragment(compose(scenario))));
                Fragment shown = shownFragment(compose(scenario));
                if (shown instanceof PaymentAmountFragment) {
                    // One fragment class serves both payment states, and its splitPayment argument
                    // tells them apart.
                    assertEquals("splitPayment".equals(step[0]), shown.getArguments().getBoolean("splitPayment"));
                }
            }
            // Unpairing makes the activity finish and start PairingActivity, which Robolectric
            // records as the next started activity.
            pos.sendEncrypted(request("unpairing", POS_ID, 9, ""));
            pos.read();
            waitUntil(() -> compose(scenario) == null || compose(scenario).isFinishing());
            assertEquals(PairingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
