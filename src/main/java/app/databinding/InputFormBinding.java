/*
 * Binds an input form: a text field inside a TextInputLayout, with labels, icons, rows, an error
 * text and a submit button. inflate creates the tree from Layouts.inputForm and passes it to bind.
 * bind resolves twelve required views and one optional row, throwing for the first required view
 * it cannot find. Unlike the other bindings, the root is kept as a plain View, so a root of any
 * view type is accepted without a cast.
 */
package app.databinding;

import receipt.ui.Ids;
import receipt.ui.Layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

public final class InputFormBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView codeLabel;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final RelativeLayout buttonRow;

    /**
     * Null when the bound layout lacks Ids.codeRow; every other field is non-null once bind
     * returns.
     */
    @Nullable
    public final RelativeLayout codeRow;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final RelativeLayout nameRow;

    @NonNull
    public final TextView nameLabel;

    @NonNull
    public final AppCompatImageView scanIcon;

    @NonNull
    public final TextInputEditText inputField;

    @NonNull
    public final View bottomDivider;

    @NonNull
    public final AppCompatImageView clearIcon;

    @NonNull
    public final TextInputLayout inputLayout;

    /**
     * This parameter order is the contract for bind's call below. Several parameters share a type,
     * such as the three RelativeLayouts and the text views, so a swapped argument compiles and
     * binds the wrong view.
     */
    private InputFormBinding(@NonNull View rootView, @NonNull TextView codeLabel,
                             @Nullable RelativeLayout codeRow, @NonNull AppCompatImageView scanIcon,
                             @NonNull RelativeLayout nameRow, @NonNull TextView nameLabel,
                             @NonNull TextView hintText, @NonNull TextInputEditText inputField, @NonNull AppCompatImageView clearIcon,
                             @NonNull RelativeLayout buttonRow, @NonNull View bottomDivider, @NonNull TextView errorText,
                             @NonNull Button submitButton, @NonNull TextInputLayout inputLayout) {
        this.rootView = rootView;
        this.codeLabel = codeLabel;
        this.codeRow = codeRow;
        this.scanIcon = scanIcon;
        this.nameRow = nameRow;
        this.nameLabel = nameLabel;
        this.hintText = hintText;
        this.inputField = inputField;
        this.clearIcon = clearIcon;
        this.buttonRow = buttonRow;
        this.bottomDivider = bottomDivider;
        this.errorText = errorText;
        this.submitButton = submitButton;
        this.inputLayout = inputLayout;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static InputFormBinding inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater uses parent only for layout params; attaching is done below, so bind
        // receives the form's own root.
        View root = inflater.inflate(Layouts.inputForm, parent, false);
        // A null parent with attachToParent set fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InputFormBinding bind(@NonNull View rootView) {
        // A missing required view breaks out of the block with its id for the error message.
        int id;
        missingId: {
            id = Ids.codeLabel;
            TextView codeLabel = ViewBindings.findChildViewById(rootView, id);
            if (codeLabel == null) {
                break missingId;
            }

            // This lookup neither sets id nor breaks out, so an absent code row leaves codeRow
            // null instead of throwing. id still holds Ids.codeLabel at this point, but the next
            // lookup overwrites it before it could be reported.
            RelativeLayout codeRow = ViewBindings.findChildViewById(rootView, Ids.codeRow);

            id = Ids.scanIcon;
            AppCompatImageView scanIcon = ViewBindings.findChildViewById(rootView, id);
            if (scanIcon == null) {
                break missingId;
            }

            id = Ids.nameRow;
            RelativeLayout nameRow = ViewBindings.findChildViewById(rootView, id);
            if (nameRow == null) {
                break missingId;
            }

            id = Ids.nameLabel;
            TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
            if (nameLabel == null) {
                break missingId;
            }

            id = Ids.hintText;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = Ids.inputField;
            // The view must be a TextInputEditText or a subclass of it; a plain EditText under
            // this id makes the assignment throw a ClassCastException.
            TextInputEditText inputField = ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            id = Ids.clearIcon;
            AppCompatImageView clearIcon = ViewBindings.findChildViewById(rootView, id);
            if (clearIcon == null) {
                break missingId;
            }

            id = Ids.buttonRow;
            RelativeLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
            if (buttonRow == null) {
                break missingId;
            }

            id = Ids.bottomDivider;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = Ids.errorText;
            TextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = Ids.submitButton;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = Ids.inputLayout;
            TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            // The binding is built only after all twelve required lookups succeed; a failure
            // anywhere leaves no partial instance.
            return new InputFormBinding(rootView, codeLabel, codeRow, scanIcon, nameRow,
                    nameLabel, hintText, inputField, clearIcon, buttonRow, bottomDivider, errorText,
                    submitButton, inputLayout);
        }
        // The message names the first missing view in lookup order. For example, a form lacking
        // both hintText and errorText reports hintText.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
