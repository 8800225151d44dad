/*
 * Shows the pairing screen with this device's name, its IPv4 address and the app version. The
 * presenter is attached in onStart and detached in onStop, and while the activity is started the
 * address refreshes every five seconds. A pair request from the presenter opens a confirm dialog,
 * and the user's answer goes back through enablePairing or disablePairing. When pairing completes,
 * the activity opens ComposeActivity and finishes. The help, privacy and terms buttons open
 * WebActivity with url and title extras.
 */
package com.valsalia.cds.activities;

import receipt.ui.ReceiptLayoutIds;
import receipt.ui.ReceiptStyleIds;

import app.databinding.PairingBinding;
import app.network.LocaleUtilsKt;
import app.ui.insets.EdgeToEdgeKt;

import contract.Params;
import contract.PairingView;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsParam;

import help.HelpTopic;
import help.HelpTracker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.valsalia.cds.AndroidApplication;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class PairingActivity extends AppCompatActivity implements PairingView {

    private PairingBinding binding;

    private PairingPresenter presenter;
    final private Handler handler = new Handler();
    /**
     * Used by the delayed startup task, so that task holds this activity only weakly.
     */
    private final WeakReference<PairingActivity> activityRef = new WeakReference<>(this);

    private String getVersion() {
        return "1.8";
    }

    private String getDeviceName() {
        String deviceName;
        // Up to Android S the name comes from the secure bluetooth_name setting; later versions
        // read the global device_name. If the setting is missing, the device model is used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            deviceName = Settings.Secure.getString(this.getContentResolver(), "bluetooth_name");
        } else {
            deviceName = Settings.Global.getString(this.getContentResolver(), "device_name");
        }

        if (deviceName == null) {
            deviceName = Build.MODEL;
        }
        return deviceName;
    }

    /**
     * Returns the first non-loopback address of the requested family, in enumeration order. An
     * address counts as IPv4 when its text has no colon. IPv6 results lose any zone suffix and are
     * uppercased, so fe80::1%wlan0 becomes FE80::1. If any exception occurs, or no address
     * matches, the result is an empty string.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {

                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        } // on failure an empty address is returned
        return "";
    }

    /**
     * Refreshes the address label and then reposts itself five seconds later. onStart starts the
     * loop by calling run directly, so the first update is immediate, and onStop stops it with
     * removeCallbacks.
     */
    Runnable ipStatusUpdater = new Runnable() {
        @Override
        public void run() {
            binding.ipAddressText.setText(String.format(PairingActivity.this.getString(ReceiptStyleIds.ipAddressFormat), getIpAddress(true)));
            handler.postDelayed(ipStatusUpdater, 5000L);
        }
    };

    private void applyStartupFlags() {
        // This runs 100 ms after onCreate and forces light mode. If the activity has already been
        // garbage-collected, nothing happens.
        final AppCompatActivity activity = activityRef.get();

        if (null != activity) {
            activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    private void onNewAppInstallClick(View v) {
        openNewAppInstall(this);
    }

    private void onHelpClick(View v) {
        openHelpPage();
    }

    private void onPrivacyClick(View v) {
        openPrivacyPolicy();
    }

    private void onTermsClick(View v) {
        openTermsOfUse();
    }

    /**
     * Confirming logs an analytics event and a help topic, then tells the presenter to accept the
     * pairing.
     */
    private void onPairConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        Analytics.INSTANCE.logEvent(AnalyticsEvent.OTHER_CDS_ACTIVITY,
                Params.of(AnalyticsParam.EVENT_TYPE,
                        "Pair to POS dialog/Paired"));
        HelpTracker.INSTANCE.track(HelpTopic.PAIR_TO_POS_DIALOG_PAIRED);
        presenter.enablePairing();
    }

    /**
     * Cancelling logs the matching events, then tells the presenter to decline the pairing.
     */
    private void onPairCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
        Analytics.INSTANCE.logEvent(AnalyticsEvent.OTHER_CDS_ACTIVITY,
                Params.of(AnalyticsParam.EVENT_TYPE,
                        "Pair to POS dialog/Cancelled"));
        HelpTracker.INSTANCE.track(HelpTopic.PAIR_TO_POS_DIALOG_CANCELLED);
        presenter.disablePairing();
    }

    private void openHelpPage() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://help.vendor.example/help/customer-display-system?utm_source=display-system&utm_medium=Help&utm_campaign=Vendor_CDS");
        intent.putExtra("title", getString(ReceiptStyleIds.helpTitle));
        startActivity(intent);
    }

    private void openNewAppInstall(AppCompatActivity activity) {
        startActivity(new Intent(activity, NewAppInstallActivity.class));
    }

    /**
     * The pair string from the request is placed into the dialog message. Both buttons send the
     * choice on through the handlers above.
     */
    private void showPairDialog(String pair) {
        new AlertDialog.Builder(this)
                .setTitle(getString(ReceiptStyleIds.pairDialogTitle))
                .setMessage(String.format(getString(ReceiptStyleIds.pairDialogMessage), pair))
                .setPositiveButton(getString(ReceiptStyleIds.pairButton),
                        (dialog, which) -> onPairConfirmed(dialog, which))
                .setNegativeButton(getString(ReceiptStyleIds.cancelButton),
                        (dialog, which) -> onPairCancelled(dialog, which))
                .show();
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://vendor.example/privacy-policy?utm_source=Vendor_CDS&utm_medium=Privacy_policy");
        intent.putExtra("title", "vendor.example");
        startActivity(intent);
    }

    private void openTermsOfUse() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "https://vendor.example/terms-use?utm_source=Vendor_CDS&utm_medium=Terms_of_use");
        intent.putExtra("title", "vendor.example");
        startActivity(intent);
    }


    @Override
    public void onPairingComplete() {
        startActivity(new Intent(this, ComposeActivity.class));
        finish();
    }

    @Override
    public void onPairRequest(String pair) {
        showPairDialog(pair);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = PairingBinding.inflate(getLayoutInflater());

        // Posted with a delay rather than called directly, so the night-mode change is applied
        // after creation has finished.
        handler.postDelayed(this::applyStartupFlags, 100L);
        LocaleUtilsKt.applyLocaleConfiguration(this);

        setContentView(binding.getRoot());

        EdgeToEdgeKt.enableEdgeToEdge(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AndroidApplication application = (AndroidApplication) getApplication();
        presenter = new PairingPresenter(application.interactor);


        binding.deviceNameText.setText(String.format(getString(ReceiptStyleIds.deviceNameFormat), getDeviceName()));
        // Sets the address once at creation; ipStatusUpdater keeps it current after onStart.
        binding.ipAddressText.setText(String.format(getString(ReceiptStyleIds.ipAddressFormat), getIpAddress(true)));

        // Only below Lollipop, with an RTL locale and the rtlLayout resource enabled, are the two
        // column texts aligned explicitly to END and START.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && LocaleUtilsKt.isRtlLocale() && getResources().getBoolean(ReceiptLayoutIds.rtlLayout)) {
            binding.firstColumnText.setGravity(Gravity.END);
            binding.secondColumnText.setGravity(Gravity.START);
        }

        binding.versionText.setText(String.format(getString(ReceiptStyleIds.versionFormat), getVersion()));
        binding.newAppInstallButton.setOnClickListener(this::onNewAppInstallClick);
        binding.helpButton.setOnClickListener(this::onHelpClick);
        binding.privacyPolicyButton.setOnClickListener(this::onPrivacyClick);
        binding.termsOfUseButton.setOnClickListener(this::onTermsClick);
    }

    @Override
    protected void onDestroy() {
        binding = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Attaching the view lets the presenter deliver pair requests and completion to this
        // activity.
        presenter.attachView(this);

        ipStatusUpdater.run();
    }

    @Override
    protected void onStop() {
        presenter.detachView(this);
        // Removing the pending updater stops the five-second loop, so the label is not updated
        // while the activity is stopped.
        handler.removeCallbacks(ipStatusUpdater);
        super.onStop();
    }
}
