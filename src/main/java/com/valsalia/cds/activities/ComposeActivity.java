package com.valsalia.cds.activities;

import com.github.terrakok.cicerone.Navigator;
import com.github.terrakok.cicerone.NavigatorHolder;
import com.github.terrakok.cicerone.Router;
import com.github.terrakok.cicerone.androidx.AppNavigator;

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

public class ComposeActivity extends androidx.appcompat.app.AppCompatActivity {

    private ComposeBinding binding;

    private PaymentPresenter presenter;
    private NavigatorHolder lifecycleHelper;
    public Router sessionManager;
    private final Navigator screenObserver = new AppNavigator(this, Ids.container, getSupportFragmentManager(), getSupportFragmentManager().getFragmentFactory());

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        lifecycleHelper.setNavigator(screenObserver);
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

        lifecycleHelper = application.navigation.getNavigatorHolder();

        sessionManager = (Router) ((AndroidApplication) getApplication()).navigation.getRouter();

        // The summary screen is the first screen shown when this activity starts.
        sessionManager.newRootScreen(PaymentScreenFactory.INSTANCE.summaryScreen());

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
        lifecycleHelper.removeNavigator();
        super.onPause();
    }

    /**
     * Left empty so that the back button never leaves this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
