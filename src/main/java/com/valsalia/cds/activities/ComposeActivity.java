package com.valsalia.cds.activities;

import B0.h_2;
import B0.i_2;
import B0.l_2;

import receipt.ui.Ids;
import receipt.ui.PaymentPresenter;
import receipt.ui.PaymentScreenFactory;

import app.databinding.ComposeBinding;
import app.network.LocaleUtilsKt;
import app.ui.insets.EdgeToEdgeKt;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.valsalia.cds.AndroidApplication;

public class ComposeActivity extends androidx.appcompat.app.c_2 {

    private ComposeBinding binding;

    private PaymentPresenter presenter;
    private i_2 lifecycleHelper;
    public l_2 sessionManager;
    private final h_2 screenObserver = new C0.a_2(this, Ids.container);

    @Override
    protected void I() {
        super.I();
        lifecycleHelper.a(screenObserver);
    }

    public void openPairing() {
        startActivity(new Intent(this, PairingActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ComposeBinding.inflate(getLayoutInflater());

        // Applied before the content view is set.
        LocaleUtilsKt.applyLocaleConfiguration(this);

        setContentView(binding.getRoot());

        EdgeToEdgeKt.enableEdgeToEdge(this);

        // Sensor orientation lets the display follow the device in either direction.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Keeps the display lit for as long as this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AndroidApplication application = ((AndroidApplication) getApplication());

        lifecycleHelper = application.navigation.a();

        sessionManager = (l_2) ((AndroidApplication) getApplication()).navigation.b();

        // The summary screen is the first screen shown when this activity starts.
        sessionManager.d(PaymentScreenFactory.INSTANCE.summaryScreen());

        presenter = new PaymentPresenter(((AndroidApplication) getApplication()).interactor);

        presenter.subscribe(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is disposed before the binding is cleared and before the superclass
        // teardown.
        presenter.dispose();
        binding = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        lifecycleHelper.b();
        super.onPause();
    }

    /**
     * Left empty so that the back button never leaves this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
