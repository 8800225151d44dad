/*
 * Inflates the new-app-install layout and looks up its back and store buttons once, keeping them
 * in fields beside the root view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.valsalia.cds.R;

/** Binds the new-app-install screen's layout. */
public final class NewAppInstallBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final Button backButton;
    @NonNull
    public final ImageButton storeButton;

    private NewAppInstallBinding(@NonNull View rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.backButton);
        storeButton = rootView.findViewById(R.id.storeButton);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static NewAppInstallBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout root's own layout_ attributes are not applied; whoever adds
        // the root sets its layout params.
        return new NewAppInstallBinding(inflater.inflate(R.layout.new_app_install, null, false));
    }
}
