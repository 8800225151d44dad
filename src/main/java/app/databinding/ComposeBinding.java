package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.valsalia.cds.R;

/** Binds the compose screen: a container that the navigator fills with the payment screens. */
public final class ComposeBinding {
    @NonNull
    private final View rootView;

    private ComposeBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ComposeBinding inflate(@NonNull LayoutInflater inflater) {
        return new ComposeBinding(inflater.inflate(R.layout.compose, null, false));
    }
}
