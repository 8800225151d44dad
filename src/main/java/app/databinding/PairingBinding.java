/*
 * Inflates the pairing layout and looks up its text views and buttons by id once, so the screen
 * reads and fills them through fields rather than repeated lookups.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valsalia.cds.R;

/** Binds the pairing screen's layout. */
public final class PairingBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final TextView deviceNameText;
    @NonNull
    public final TextView ipAddressText;
    @NonNull
    public final TextView versionText;
    @NonNull
    public final TextView firstColumnText;
    @NonNull
    public final TextView secondColumnText;
    @NonNull
    public final Button newAppInstallButton;
    @NonNull
    public final Button helpButton;
    @NonNull
    public final Button privacyPolicyButton;
    @NonNull
    public final Button termsOfUseButton;

    /**
     * The lookups run once here and nothing rebinds them, so the fields stay tied to this root
     * view for the binding's lifetime.
     */
    private PairingBinding(@NonNull View rootView) {
        this.rootView = rootView;
        deviceNameText = rootView.findViewById(R.id.deviceNameText);
        ipAddressText = rootView.findViewById(R.id.ipAddressText);
        versionText = rootView.findViewById(R.id.versionText);
        firstColumnText = rootView.findViewById(R.id.firstColumnText);
        secondColumnText = rootView.findViewById(R.id.secondColumnText);
        newAppInstallButton = rootView.findViewById(R.id.newAppInstallButton);
        helpButton = rootView.findViewById(R.id.helpButton);
        privacyPolicyButton = rootView.findViewById(R.id.privacyPolicyButton);
        termsOfUseButton = rootView.findViewById(R.id.termsOfUseButton);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PairingBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is inflated with no parent and is not attached; the caller sets it as content
        // or adds it to a container, which then supplies its layout params.
        return new PairingBinding(inflater.inflate(R.layout.pairing, null, false));
    }
}
