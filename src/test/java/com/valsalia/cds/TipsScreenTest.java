/*
 * Checks the tips screen that ComposeActivity shows for a receipt in tips state, in phone,
 * portrait-tablet and landscape-tablet layouts. tipsScreen pairs a peer, launches the activity and
 * sends a receipt with presets 1000 and 1500 on a total of 200000, and appliedTip reads the
 * applyTips message the display sends back when a tip is picked. The worked numbers follow from
 * those values: preset 1000 shows as 10% and 200,00 €, and picking it sends 20000. Tests close the
 * peer and scenario fields themselves, and one test also follows paymentState changes between
 * fragments and an unpairing request.
 */
package com.valsalia.cds;

import static com.valsalia.cds.PosPeer.POS_ID;
import static com.valsalia.cds.PosPeer.request;
import static com.valsalia.cds.PosPeer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ActivityScenario;

import com.google.gson.JsonObject;
import com.valsalia.cds.activities.ComposeActivity;
import com.valsalia.cds.activities.PairingActivity;
import com.valsalia.cds.fragments.SendReceiptFragment;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.annotation.Config;

import kotlin.Unit;

import receipt.ui.MoneyFormatter;
import receipt.ui.NumericTextWatcher;
import tips.ReceiptListFragment;
import tips.TipsFragment;

public class TipsScreenTest extends AppTestBase {
    /**
     * Both fields are set by tipsScreen and closed at the end of each test that calls it.
     */
    private PosPeer pos;
    private ActivityScenario<ComposeActivity> scenario;

    private ComposeActivity tipsScreen() throws Exception {
        pos = pairedPos();
        scenario = ActivityScenario.launch(ComposeActivity.class);
        sendReceipt(pos, Pos.receipt(1, "tips", "light", ""));
        waitUntil(() -> shownFragment(activity()) instanceof TipsFragment);
        return activity();
    }

    private ComposeActivity activity() {
        AtomicReference<ComposeActivity> activity = new AtomicReference<>();
        scenario.onActivity(activity::set);
        return activity.get();
    }

    private long appliedTip() throws Exception {
        JsonObject tips = pos.read();
        assertEquals("applyTips", tips.get("cmd").getAsString());
        // The amount is in minor units, so 1250 stands for 12,50 €.
        return tips.get("amount").getAsLong();
    }

    @Test
    public void presetsShowPercentAndAmountAndAChoiceGoesToThePos() throws Exception {
        ComposeActivity activity = tipsScreen();
        ViewGroup presets = view(activity, R.id.presetView);
        // Waiting on the second child makes sure both preset views are shown before their texts
        // are read.
        waitUntil(() -> presets.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals("10%", ((TextView) presets.getChildAt(0).findViewById(R.id.titleText)).getText().toString());
        assertEquals("200,00 €", ((TextView) presets.getChildAt(0).findViewById(R.id.valueText)).getText().toString());
        assertEquals("15%", ((TextView) presets.getChildAt(1).findViewById(R.id.titleText)).getText().toString());
        assertEquals("300,00 €", ((TextView) presets.getChildAt(1).findViewById(R.id.valueText)).getText().toString());
        presets.getChildAt(1).performClick();
        // The 15% preset on the 200000 total gives 30000.
        assertEquals(30000, appliedTip());
        // After a tip is applied, the interactor's current receipt is expected to be in
        // receiptProcessing.
        assertEquals("receiptProcessing", app.interactor.receiptObservable().blockingFirst().getPaymentState());
        pos.close();
        scenario.close();
    }

    @Test
    public void withoutPresetsTheButtonBarShowsInsteadOfThePresets() throws Exception {
        ComposeActivity activity = tipsScreen();
        // The same receipt with an empty presets list; the layout swaps the presets for the button
        // bar, and restoring the list swaps them back.
        sendReceipt(pos, Pos.receipt(1, "tips", "light", "").replace("[1000,1500]", "[]"));
        waitUntil(() -> view(activity, R.id.buttonBar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(activity, R.id.tipsInclude).getVisibility());
        sendReceipt(pos, Pos.receipt(1, "tips", "light", ""));
        waitUntil(() -> view(activity, R.id.tipsInclude).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(activity, R.id.buttonBar).getVisibility());
        pos.close();
        scenario.close();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port")
    public void tabletsInPortraitShowThePresetsBesideTheButtonBar() throws Exception {
        ComposeActivity activity = tipsScreen();
        ViewGroup presets = view(activity, R.id.presetView);
        // In this tablet portrait layout the presets and the button bar are visible together.
        waitUntil(() -> presets.getVisibility() == View.VISIBLE && presets.getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(activity, R.id.buttonBar).getVisibility());
        presets.getChildAt(0).performClick();
        assertEquals(20000, appliedTip());
        pos.close();
        scenario.close();
    }

    @Test
    public void aWatcherThatAllowsNegativesFormatsWhatIsTyped() {
        EditText input = new EditText(app);
        // The no-argument MoneyFormatter prints with a dollar sign and a dot, unlike the receipt's
        // own money format.
        input.addTextChangedListener(new NumericTextWatcher.FormattedTextWatcher(input, new MoneyFormatter(), true, false, (value, empty) -> Unit.INSTANCE, null));
        input.setText("-1250");
        // The leading minus is kept and the digits are read as minor units, so -1250 becomes
        // -$12.50.
        assertEquals("-$12.50", input.getText().toString());
    }

    @Test
    public void customTipIsTypedSentClearedAndResetSendsZero() throws Exception {
        ComposeActivity activity = tipsScreen();
        view(activity, R.id.enableButton).performClick();
        assertEquals(View.VISIBLE, view(activity, R.id.customTipForm).getVisibility());
        EditText input = view(activity, R.id.customTipInput);
        // Digits are read as minor units, so 1250 shows as 12,50 € and the button label repeats
        // that amount.
        input.setText("1250");
        assertEquals("12,50 €", input.getText().toString());
        assertEquals("Tip 12,50 €", ((TextView) view(activity, R.id.customTipButton)).getText().toString());
        view(activity, R.id.customTipButton).performClick();
        assertEquals(1250, appliedTip());
        view(activity, R.id.disableButton).performClick();
        // Disabling the custom tip clears the input and hides the form; reset then sends a tip of
        // 0.
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, view(activity, R.id.customTipForm).getVisibility());
        view(activity, R.id.resetButton).performClick();
        assertEquals(0, appliedTip());
        pos.close();
        scenario.close();
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletsInLandscapeListThePresets() throws Exception {
        ComposeActivity activity = tipsScreen();
        RecyclerView list = view(activity, R.id.presetList);
        // Waits until the list has its adapter and both preset rows before reading them.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The landscape layout has no presetView at all, only the list.
        assertEquals(null, activity.findViewById(R.id.presetView));
        // Each row combines percent and amount, as in 15% (300,00 €).
        assertEquals("15% (300,00 €)", ((TextView) list.getChildAt(1).findViewById(R.id.constraintTitleText)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(20000, appliedTip());
        pos.close();
        scenario.close();
    }

    @Test
    public void doneBackAndUnpairingLeaveTheTipsScreen() throws Exception {
        tipsScreen();
        // Walks through payment states: paymentComplete shows SendReceiptFragment, tips brings
        // back TipsFragment, and receiptBuilding shows ReceiptListFragment.
        sendReceipt(pos, Pos.receipt(1, "paymentComplete", "light", ""));
        waitUntil(() -> shownFragment(activity()) instanceof SendReceiptFragment);
        sendReceipt(pos, Pos.receipt(1, "tips", "light", ""));
        waitUntil(() -> shownFragment(activity()) instanceof TipsFragment);
        sendReceipt(pos, Pos.receipt(1, "receiptBuilding", "light", ""));
        waitUntil(() -> shownFragment(activity()) instanceof ReceiptListFragment);
        sendReceipt(pos, Pos.receipt(1, "tips", "light", ""));
        waitUntil(() -> shownFragment(activity()) instanceof TipsFragment);
        // Unpairing has no body; the display answers, then leaves ComposeActivity and starts
        // PairingActivity.
        pos.sendEncrypted(request("unpairing", POS_ID, 9, ""));
        pos.read();
        // Accepts either no current instance or one that is finishing.
        waitUntil(() -> activity() == null || activity().isFinishing());
        assertEquals(PairingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        pos.close();
        scenario.close();
    }
}
