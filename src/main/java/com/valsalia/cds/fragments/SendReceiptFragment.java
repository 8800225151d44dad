/*
 * Android Fragment that shows the send-receipt form and serves as the view for
 * SendReceiptPresenter. onCreateView inflates the binding, builds the presenter from the
 * application's interactor, wires the text watcher, restores the cached cashier and outlet names
 * from the activity's private preferences, and attaches itself to the presenter. Every edit goes
 * to the presenter, and submit calls presenter.submit. The presenter drives the screen back
 * through the view callbacks, which switch visibility, enabled state and errors, show the client
 * and cache new names. When the receipt closes, a ComposeActivity host replaces the screen with
 * the payment summary.
 */
package com.valsalia.cds.fragments;

import res.Drawables;
import res.Strings;

import app.network.LocaleUtilsKt;

import app.databinding.InputFormBinding;

import presenter.SendReceiptPresenter;

import view.SendReceiptView;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.valsalia.cds.AndroidApplication;
import com.valsalia.cds.activities.ComposeActivity;
import receipt.ui.PaymentScreenFactory;
import com.valsalia.cds.core.entity.Client;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

public class SendReceiptFragment extends Fragment implements SendReceiptView {

    /**
     * Holds views only between onCreateView and onDestroyView; the view callbacks use it with no
     * null check, so they rely on being called while the view exists.
     */
    private InputFormBinding binding;
    private SendReceiptPresenter presenter;
    /**
     * Activity-scoped private preferences that cache the last cashier and outlet names, so the
     * labels show them before the presenter reports new ones.
     */
    private SharedPreferences preferences;
    /**
     * Preference keys: showCashierName and showOutletName write under them, and onCreateView reads
     * them back.
     */
    private final String cashierKey = "cashier";
    private final String outletKey = "outlet";
    /**
     * Evaluated once, when the fragment object is constructed, so a later locale change takes
     * effect only in a new instance.
     */
    private final boolean isRtl = LocaleUtilsKt.isRtlLocale();
    private AndroidApplication application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = InputFormBinding.inflate(inflater, container, false);
        // Everything that needs the host activity is set up only when one is attached; a new
        // presenter is created for each new view.
        if (getActivity() != null) {
            preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            application = (AndroidApplication) getActivity().getApplication();
            presenter = new SendReceiptPresenter(application.interactor);
            // The watcher forwards the full text to the presenter after every change.
            binding.inputField.addTextChangedListener(textWatcher);

            // In either direction the stored cashier name is the argument of the label's format.
            if (isRtl) {
                binding.codeLabel.setText(String.format(getString(Strings.cashierLabel), preferences.getString(cashierKey, "")));
            } else {
                binding.codeLabel.setText(String.format(getString(Strings.cashierLabel), preferences.getString(cashierKey, "")));
            }
            // errorText shows the cached outlet name and stays blank when none is stored.
            binding.errorText.setText(preferences.getString(outletKey, ""));

            // Attached only after the binding, labels and watcher are in place, so any view calls
            // the presenter makes on attach find them ready.
            presenter.attachView(this);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Submit delegates straight to presenter.submit, with no checks in the fragment.
        binding.submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        presenter.submit();
    }

    /**
     * Created with the fragment, before onCreateView registers it. Only afterTextChanged acts, and
     * it also fires for programmatic setText calls such as those in resetInput and showClient.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            presenter.onNameChanged(s.toString());
        }
    };

    @Override
    public void onDestroyView() {
        // The presenter is detached while binding still points at the views; binding is nulled
        // afterwards so the destroyed view hierarchy is not held.
        presenter.detachView(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void setProgressVisible(boolean progressVisible) {
        // The button row is visible during progress and GONE otherwise, which also frees its
        // layout space.
        binding.buttonRow.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setInputEnabled(boolean inputEnabled) {
        // On RTL locales below API 23 (Android M) the input is forced to end gravity, whichever
        // way enabled is set; resetInput turns it back to start.
        if (isRtl && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            binding.inputField.setGravity(Gravity.END);
        }
        binding.inputField.setEnabled(inputEnabled);
    }

    @Override
    public void setInputError(boolean inputError) {
        // Passing null clears any error message on the input layout.
        binding.inputLayout.setError(inputError ? getString(Strings.nameRequired) : null);
    }

    @Override
    public void setSubmitVisible(boolean submitVisible) {
        binding.submitButton.setVisibility(submitVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideKeyboard() {
        binding.inputField.clearFocus();
        // inputManager stays null without an activity; the next check repeats the activity test,
        // so hideSoftInputFromWindow runs only when a manager was obtained.
        InputMethodManager inputManager = null;
        if (getActivity() != null) {
            inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // A view is also needed, because the window token comes from getView().
        if (getActivity() != null && getView() != null) {
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void setSendEnabled(boolean sendEnabled) {
        binding.submitButton.setEnabled(sendEnabled);
    }

    @Override
    public void resetInput() {
        // RTL input goes back to start gravity, undoing the end gravity that setInputEnabled may
        // have set.
        if (isRtl) {
            binding.inputField.setGravity(Gravity.START);
        }
        // Clearing the text fires the watcher, so the presenter receives an empty string.
        binding.inputField.setText("");
        binding.inputField.setEnabled(true);
        binding.inputLayout.setError(null);
    }

    @Override
    public void setClientInfoVisible(boolean clientInfoVisible) {
        // nameRow and bottomDivider always take opposite states: one is visible and the other
        // gone.
        binding.nameRow.setVisibility(clientInfoVisible ? View.VISIBLE : View.GONE);
        binding.bottomDivider.setVisibility(!clientInfoVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showClient(Client data) {
        // Only a nonzero client id forces the client row on; with id 0 the visibility last set by
        // setClientInfoVisible is kept.
        if (data.getClientId() != 0) {
            binding.nameRow.setVisibility(View.VISIBLE);
            binding.bottomDivider.setVisibility(View.GONE);
        }
        // A null or empty avatar shows the placeholder; any other value is decoded as Base64 image
        // bytes.
        if (data.getAvatar() == null || data.getAvatar().equals("")) {
            binding.scanIcon.setImageResource(Drawables.placeholder);
        } else {
            // Malformed Base64 makes Base64.decode throw IllegalArgumentException, and it
            // propagates out of showClient.
            byte[] decodedString = Base64.decode(data.getAvatar(), Base64.DEFAULT);
            if (getActivity() != null) {
                // Loaded with no disk caching and cropped to a circle; with no activity the load
                // is skipped and the previous image stays.
                Glide.with(getActivity()).load(decodedString).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.circleCropTransform()).into(binding.scanIcon);
            }
        }
        String clientName;
        // The fallback order is name, phone, customer code, then a formatted client id; a missing
        // value counts as empty.
        if (!TextUtils.isEmpty(data.getName())) {
            clientName = data.getName();
        } else if (!TextUtils.isEmpty(data.getPhone())) {
            clientName = data.getPhone();
        } else if (!TextUtils.isEmpty(data.getCustomerCode())) {
            clientName = data.getCustomerCode();
        } else {
            // Example: a client with no name, phone or customer code and id 42 shows 42 formatted
            // through clientIdFormat.
            clientName = String.format(getString(Strings.clientIdFormat), data.getClientId());
        }
        binding.nameLabel.setText(clientName);

        // formatAmountOrBlank gets the points with both flags false, and its result fills
        // clientInfoFormat.
        String pointsLabel = String.format(getString(Strings.clientInfoFormat), application.getFormatter().formatAmountOrBlank(data.getPoints(), false, false));
        binding.hintText.setText(pointsLabel);
        // Setting the email fires the watcher with it, then the field is disabled so it cannot be
        // edited.
        binding.inputField.setText(data.getEmail());
        binding.inputField.setEnabled(false);
    }

    @Override
    public void showCashierName(String name) {
        // A null name leaves both the label and the cached value unchanged; a non-null one updates
        // both, and apply writes the preference asynchronously.
        if (name != null) {
            binding.codeLabel.setText(String.format(getString(Strings.cashierLabel), name));
            preferences.edit().putString(cashierKey, name).apply();
        }
    }

    @Override
    public void onReceiptClosed() {
        // Navigation happens only under ComposeActivity; under any other host, or with no
        // activity, the instanceof test fails and nothing happens.
        if (getActivity() instanceof ComposeActivity) {
            ((ComposeActivity) getActivity()).router.replaceScreen(PaymentScreenFactory.INSTANCE.summaryScreen());
        }
    }

    @Override
    public void showOutletName(String name) {
        // As in showCashierName, null is ignored; otherwise errorText shows the outlet and the
        // name is cached for the next onCreateView.
        if (name != null) {
            binding.errorText.setText(name);
            preferences.edit().putString(outletKey, name).apply();
        }
    }
}
