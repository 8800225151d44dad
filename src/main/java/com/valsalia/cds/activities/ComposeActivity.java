/*
 * Hosts the payment screens. On creation it takes the navigator holder and router from the
 * application, makes the summary screen the navigation root, and subscribes a payment presenter to
 * the activity. The navigator is attached in onResumeFragments and removed in onPause, so
 * navigation commands reach the fragment container only while the activity is in the foreground.
 * The back button is ignored, and openPairing replaces this activity with the pairing screen.
 */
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

import androidx.appcompat.app.AppCompatActivity;

import com.valsalia.cds.AndroidApplication;

public class ComposeActivity extends AppCompatActivity {

    private ComposeBinding binding;

    private PaymentPresenter presenter;
    private NavigatorHolder navigatorHolder;
    public Router router;
    /**
     * The navigator places screens into the container view using this activity's fragment manager
     * and fragment factory.
     */
    private final Navigator navigator = new AppNavigator(this, Ids.container, getSupportFragmentManager(), getSupportFragmentManager().getFragmentFactory());

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The navigator is attached only after fragments resume, so it does not run fragment
        // transactions before the state is restored.
        navigatorHolder.setNavigator(navigator);
    }

    public void openPairing() {
        startActivity(new Intent(this, PairingActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ComposeBinding.inflate(getLayoutInflater());

        LocaleUtilsKt.applyLocaleConfiguration(this);

        setContentView(binding.getRoot());

        EdgeToEdgeKt.enableEdgeToEdge(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AndroidApplication application = (AndroidApplication) getApplication();

        navigatorHolder = application.navigation.getNavigatorHolder();

        router = application.navigation.getRouter();

        // newRootScreen clears the back stack and starts from the summary screen.
        router.newRootScreen(PaymentScreenFactory.INSTANCE.summaryScreen());

        presenter = new PaymentPresenter(application.interactor);

        presenter.subscribe(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is disposed before the binding is released, so its subscriptions stop
        // before the views go away.
        presenter.dispose();
        binding = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        navigatorHolder.removeNavigator();
        super.onPause();
    }

    /**
     * The empty override swallows back presses, so the user cannot leave this screen with the back
     * button.
     */
    @Override
    public void onBackPressed() {
    }
}
