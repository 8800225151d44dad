/*
 * Inflates the tips layout and looks up each of its views by id once, in the constructor, so
 * callers read public final fields instead of calling findViewById. Views marked @Nullable are
 * missing from some layout variants, and their fields are null there, so callers must check them
 * before use. The two included layouts are wrapped in their own bindings only when their root view
 * is found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.valsalia.cds.R;
import com.valsalia.cds.TipsPresetView;

/**
 * Binds the tips screen. The preset list is there on tablets in landscape, the preset view elsewhere
 * (inside tipsInclude on phones).
 */
public final class FragmentTipsBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final TextView toggleText;
    @Nullable
    public final RecyclerView presetList;
    @Nullable
    public final TipsBinding tipsInclude;
    @Nullable
    public final TipsPresetView presetView;
    @Nullable
    public final ButtonBarBinding buttonBar;
    @Nullable
    public final Button resetButton;
    @Nullable
    public final Button enableButton;
    @NonNull
    public final Button disableButton;
    @NonNull
    public final View customTipForm;
    @NonNull
    public final EditText customTipInput;
    @NonNull
    public final Button customTipButton;
    @Nullable
    public final View bottomDivider;

    /**
     * findViewById returns null when a layout variant lacks the id, which is how the nullable
     * fields end up null.
     */
    private FragmentTipsBinding(@NonNull View rootView) {
        this.rootView = rootView;
        toggleText = rootView.findViewById(R.id.toggleText);
        presetList = rootView.findViewById(R.id.presetList);
        View tips = rootView.findViewById(R.id.tipsInclude);
        tipsInclude = tips == null ? null : TipsBinding.bind(tips);
        presetView = rootView.findViewById(R.id.presetView);
        View bar = rootView.findViewById(R.id.buttonBar);
        buttonBar = bar == null ? null : ButtonBarBinding.bind(bar);
        resetButton = rootView.findViewById(R.id.resetButton);
        enableButton = rootView.findViewById(R.id.enableButton);
        disableButton = rootView.findViewById(R.id.disableButton);
        customTipForm = rootView.findViewById(R.id.customTipForm);
        customTipInput = rootView.findViewById(R.id.customTipInput);
        customTipButton = rootView.findViewById(R.id.customTipButton);
        // The field is named bottomDivider, but the view's id is fragmentBottomDivider.
        bottomDivider = rootView.findViewById(R.id.fragmentBottomDivider);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent without attaching, so parent still supplies the layout params.
        // The view is added afterwards only when asked, and then parent must not be null.
        View root = inflater.inflate(R.layout.fragment_tips, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentTipsBinding(root);
    }
}
