/*
 * Drives the pairing screen end to end under Robolectric: launching it from the package's launcher
 * intent, answering a POS pairing request over a real loopback socket, skipping it when
 * credentials are already stored, opening the web and install screens, and forwarding Timber
 * errors to crash reporting. Socket tests connect a PosPeer to the running app on
 * RequestService.PORT and use waitUntil to spin the main looper until the app's reaction shows.
 * Outcomes are checked through started intents, dialog shadows, queued Mixpanel events, the help
 * tracker's topic list and the credentials repository.
 */
package com.valsalia.cds;

import static com.valsalia.cds.PosPeer.POS_ID;
import static com.valsalia.cds.PosPeer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ActivityScenario;

import app.data.CredentialsRepository;
import app.network.RequestService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.valsalia.cds.activities.ComposeActivity;
import com.valsalia.cds.activities.NewAppInstallActivity;
import com.valsalia.cds.activities.PairingActivity;
import com.valsalia.cds.activities.WebActivity;

import help.HelpTopic;
import help.HelpTracker;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import receipt.ui.Credential;
import timber.log.Timber;

public class PairingScreenTest extends AppTestBase {

    /**
     * Resolves the launcher intent rather than naming the class, so the test also fails if the
     * manifest stops routing the launcher to PairingActivity.
     */
    private ActivityScenario<PairingActivity> launchLauncher() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PairingActivity.class.getName(), launcher.getComponent().getClassName());
        return ActivityScenario.launch(launcher);
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        // Queued events are JSON text in which slashes may be escaped as backslash-slash;
        // unescaping them lets checks match plain names such as "Pair to POS dialog/Paired".
        MixpanelAPI.getInstance(app, "YOUR_MIXPANEL_TOKEN").getQueuedEvents().forEach(e -> events.add(e.replace("\\/", "/")));
        return events;
    }

    @Test
    public void launcherShowsNameAddressAndVersion() {
        try (ActivityScenario<PairingActivity> scenario = launchLauncher()) {
            scenario.onActivity(activity -> {
                assertEquals("Version 1.8", ((TextView) view(activity, R.id.versionText)).getText().toString());
                assertEquals("Device name: " + android.os.Build.MODEL, ((TextView) view(activity, R.id.deviceNameText)).getText().toString());
                String address = ((TextView) view(activity, R.id.ipAddressText)).getText().toString();
                // getIpAddress(true) is called here too, so the expected text follows whatever
                // address the test machine reports.
                assertEquals("IP address: " + PairingActivity.getIpAddress(true), address);
                // Merely showing the screen must not move on to another activity.
                assertNull(shadowOf(app).getNextStartedActivity());
            });
        }
    }

    @Test
    public void pairRequestOpensTheDialogAndPairOpensTheComposeScreen() throws Exception {
        // Both resources close at the end of the block in reverse order, so the peer's socket
        // closes before the scenario.
        try (ActivityScenario<PairingActivity> scenario = launchLauncher(); PosPeer pos = new PosPeer(RequestService.PORT)) {
            // The pairing request goes out unencrypted because no shared key exists yet.
            pos.sendPlain(pos.pairingRequest(POS_ID));
            waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Front desk asks to pair with this display.", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // read tries decryption first and falls back to plain JSON, so the reply is parsed
            // either way.
            assertEquals("ok", pos.read().get("result").getAsString());
            // Credentials are saved asynchronously, so the test waits until the stored remote
            // device ID equals the POS ID before expecting the next screen.
            waitUntil(() -> POS_ID.equals(new CredentialsRepository(app).credentials().getRemoteDeviceID()));
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(ComposeActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(events().stream().anyMatch(e -> e.contains("Pair to POS dialog/Paired")));
            // Only the last help topic is compared, so topics recorded while the screen launched
            // do not matter.
            assertEquals(HelpTopic.PAIR_TO_POS_DIALOG_PAIRED, HelpTracker.INSTANCE.getTopics().get(HelpTracker.INSTANCE.getTopics().size() - 1));
        }
    }

    @Test
    public void cancelRefusesThePos() throws Exception {
        try (ActivityScenario<PairingActivity> scenario = launchLauncher(); PosPeer pos = new PosPeer(RequestService.PORT)) {
            pos.sendPlain(pos.pairingRequest(POS_ID));
            waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Cancelling answers with the pairing_denied result instead of ok.
            assertEquals("pairing_denied", pos.read().get("result").getAsString());
            assertTrue(events().stream().anyMatch(e -> e.contains("Pair to POS dialog/Cancelled")));
            // A refused pairing keeps the app on the pairing screen.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void storedCredentialsOpenTheComposeScreenAtOnce() throws Exception {
        // Credentials are saved before launch so the screen finds them when it starts.
        new CredentialsRepository(app).save(new Credential(BigInteger.TEN, BigInteger.TWO, POS_ID));
        // Launched by class rather than through the launcher intent; only the stored credentials
        // decide the redirect.
        try (ActivityScenario<PairingActivity> scenario = ActivityScenario.launch(PairingActivity.class)) {
            // With a condition that is already true, waitUntil just idles the main looper once,
            // letting queued startup work run.
            waitUntil(() -> true);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(ComposeActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void helpPrivacyAndTermsOpenTheWebScreen() {
        try (ActivityScenario<PairingActivity> scenario = launchLauncher()) {
            scenario.onActivity(activity -> {
                List<Intent> opened = new ArrayList<>();
                // The clicks happen in this order, so indices 0, 1 and 2 of opened are the help,
                // privacy and terms intents.
                for (int id : new int[]{R.id.helpButton, R.id.privacyPolicyButton, R.id.termsOfUseButton}) {
                    ((Button) view(activity, id)).performClick();
                    opened.add(shadowOf(app).getNextStartedActivity());
                }
                assertEquals("Help", opened.get(0).getStringExtra("title"));
                assertTrue(opened.get(0).getStringExtra("url").contains("/help/"));
                assertTrue(opened.get(1).getStringExtra("url").contains("privacy-policy"));
                assertTrue(opened.get(2).getStringExtra("url").contains("terms-use"));
                // The terms intent is fed to a freshly built WebActivity to check that it loads
                // the exact URL from the extra and shows the expected title.
                WebActivity web = Robolectric.buildActivity(WebActivity.class, opened.get(2)).setup().get();
                assertEquals(opened.get(2).getStringExtra("url"), shadowOf((WebView) view(web, R.id.webView)).getLastLoadedUrl());
                assertEquals("vendor.example", ((TextView) view(web, R.id.webTitle)).getText().toString());
            });
        }
    }

    @Test
    public void newAppInstallShowsTheBrandsStoreBadge() {
        // The manufacturer is set before launch so the install screen picks the matching store
        // badge and link.
        ShadowBuild.setManufacturer("samsung");
        try (ActivityScenario<PairingActivity> scenario = launchLauncher()) {
            scenario.onActivity(activity -> ((Button) view(activity, R.id.newAppInstallButton)).performClick());
        }
        // The scenario is already closed here; Robolectric keeps the started intent on the
        // application shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        NewAppInstallActivity install = Robolectric.buildActivity(NewAppInstallActivity.class, intent).setup().get();
        assertEquals(R.drawable.store_badge_samsung,
                shadowOf(((android.widget.ImageButton) view(install, R.id.storeButton)).getDrawable()).getCreatedFromResId());
        assertTrue(events().stream().anyMatch(e -> e.contains("New to Vendor")));
        view(install, R.id.storeButton).performClick();
        // The store button's link scheme follows the same manufacturer.
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().startsWith("samsungapps://"));
        view(install, R.id.backButton).performClick();
        assertTrue(install.isFinishing());
    }

    @Test
    public void errorsWithAThrowableReachCrashReporting() {
        IllegalStateException failure = new IllegalStateException("boom");
        // Expected rule: an error with a throwable becomes a recorded exception, a warning with a
        // throwable becomes a logged message, and a warning without a throwable or an info entry
        // reaches neither list.
        Timber.e(failure);
        Timber.w(new RuntimeException(), "slow socket");
        Timber.w("no throwable");
        Timber.log(Log.INFO, new RuntimeException(), "info");
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        List<Throwable> recorded = crashlytics.getRecordedExceptions();
        // Only the last entry is compared, so entries recorded earlier in the run do not affect
        // the result.
        assertEquals(failure, recorded.get(recorded.size() - 1));
        List<String> logged = crashlytics.getLoggedMessages();
        assertTrue(logged.get(logged.size() - 1).startsWith("slow socket"));
        assertTrue(logged.stream().noneMatch(m -> m.startsWith("no throwable") || m.startsWith("info")));
    }
}
