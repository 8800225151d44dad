/*
 * Directs the user to get the app from the device's store. The store badge is chosen by device
 * brand, the store button opens the store, and the back button closes the screen. On creation it
 * logs a screen-view analytics event and a help-tracking topic.
 */
package com.valsalia.cds.activities;

import receipt.ui.ReceiptDimenIds;

import app.databinding.NewAppInstallBinding;
import app.network.LocaleUtilsKt;
import app.ui.insets.EdgeToEdgeKt;

import store.DeviceBrandDetector;

import analytics.Analytics;
import analytics.AnalyticsEvent;
import analytics.AnalyticsParam;

import contract.Params;

import help.HelpTopic;
import help.HelpTracker;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.valsalia.cds.AndroidApplication;

public class NewAppInstallActivity extends AppCompatActivity {

    private NewAppInstallBinding binding;
    private DeviceBrandDetector brandDetector;

    private int getDeviceLogoResource() {

        // Huawei and Samsung devices get their own badge; any other brand shows the default one.
        switch (brandDetector.getBrand()) {
            case HUAWEI:
                return ReceiptDimenIds.storeBadgeHuawei;
            case SAMSUNG:
                return ReceiptDimenIds.storeBadgeSamsung;
            default:
                return ReceiptDimenIds.storeBadgeDefault;
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onContinueClick(View v) {
        // The store to open depends on the detector supplied by the application in onCreate.
        brandDetector.openStore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = NewAppInstallBinding.inflate(getLayoutInflater());

        LocaleUtilsKt.applyLocaleConfiguration(this);

        // The detector must be set before the badge is chosen below, because getDeviceLogoResource
        // reads it.
        brandDetector = ((AndroidApplication) getApplication()).getStoreApi();

        setContentView(binding.getRoot());

        EdgeToEdgeKt.enableEdgeToEdge(this);

        binding.backButton.setOnClickListener(this::onBackClick);

        binding.storeButton.setImageResource(getDeviceLogoResource());
        binding.storeButton.setOnClickListener(this::onContinueClick);

        Analytics.INSTANCE.logEvent(
                AnalyticsEvent.SCREEN_VIEW_CDS,
                Params.of(AnalyticsParam.SCREEN, "New to Vendor"));

        HelpTracker.INSTANCE.track(HelpTopic.NEW_TO_VALSALIA_BUTTON);
    }

    @Override
    protected void onDestroy() {
        // The binding is released so the destroyed activity's views are not kept reachable.
        binding = null;
        super.onDestroy();
    }


}
