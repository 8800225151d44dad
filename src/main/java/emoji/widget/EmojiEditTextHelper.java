package emoji.widget;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Helper class to aid in the attachment of an {@link android.widget.EditText} to the emoji
 * processing library.
 */
public final class EmojiEditTextHelper {

    private final EditTextHelperBase helper;
    private int maxLength = Integer.MAX_VALUE;
    private int emojiCount = 0;

    /**
     * Attaches emoji handling to the EditText at once, adding a text watcher and replacing its
     * editable factory. Throws NullPointerException when editText is null.
     */
    public EmojiEditTextHelper(@NonNull final EditText editText,
                               boolean expectInitializedEmoji) {
        Objects.requireNonNull(editText, "editText cannot be null");
        this.helper = new EditTextHelperImpl(editText, expectInitializedEmoji);
    }

    /**
     * Wraps the provided {@link KeyListener} with the implementation defined by
     * this helper.
     *
     * @param keyListener KeyListener from EditText or previously wrapped
     *
     * @return wrapped {@link android.text.method.KeyListener}, the original
     * KeyListener if it is already wrapped or a NumberKeyListener, or null.
     */
    public KeyListener wrapKeyListener(@Nullable final KeyListener keyListener) {
        return helper.wrapKeyListener(keyListener);
    }

    /**
     * Wraps the provided {@link InputConnection} with the emoji processing layer.
     *
     * @param inputConnection InputConnection from the View or another wrapped
     *                        InputConnection to prevent re-wrapping, may be null.
     * @param editorInfo EditorInfo for this input connection.
     *
     * @return  wrapped InputConnection, or null if the passed InputConnection is null.
     */
    public InputConnection wrapInputConnection(
            @Nullable final InputConnection inputConnection,
            @Nullable final EditorInfo editorInfo) {
        // A null connection is returned as null here, so the implementation below can rely on a
        // non-null argument.
        if (inputConnection == null) {
            return null;
        }

        return helper.wrapInputConnection(inputConnection, editorInfo);
    }

    public void setEnabled(final boolean enabled) {
        helper.setEnabled(enabled);
    }

    /**
     * Binds emoji processing to one EditText. Both wrap methods return already-wrapped objects
     * unchanged, so calling them again never stacks wrappers.
     */
    private static class EditTextHelperImpl extends EditTextHelperBase {

        private final EmojiTextWatcher watcher;
        private final EditText editText;

        EditTextHelperImpl(@NonNull final EditText editText, boolean expectInitializedEmoji) {
            this.editText = editText;
            watcher = new EmojiTextWatcher(editText, expectInitializedEmoji);
            editText.addTextChangedListener(watcher);
            // Editables the EditText creates after this point come from the shared
            // EmojiEditableFactory instance.
            editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        KeyListener wrapKeyListener(@Nullable final KeyListener keyListener) {
            // The wrapped check comes first so a listener that was already wrapped is returned as
            // is.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            } else if (keyListener == null) {
                return null;
            } else if (keyListener instanceof NumberKeyListener) {
                // Do not interfere with number keyboards.
                return keyListener;
            } else {
                return new EmojiKeyListener(keyListener);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        InputConnection wrapInputConnection(@NonNull final InputConnection inputConnection,
                                            @Nullable final EditorInfo editorInfo) {
            // An existing EmojiInputConnection is returned unchanged, so passing in a connection
            // that was already wrapped never wraps it twice.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            } else {
                return new EmojiInputConnection(editText, inputConnection, editorInfo);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        void setEnabled(final boolean enabled) {
            // Only the watcher is toggled. Key listeners and input connections that are already
            // wrapped stay in place.
            watcher.setEnabled(enabled);
        }
    }

    /**
     * Helper for EditText emoji processing.
     */
    abstract static class EditTextHelperBase {

        abstract KeyListener wrapKeyListener(@Nullable KeyListener keyListener);

        abstract InputConnection wrapInputConnection(
                @NonNull InputConnection inputConnection,
                @Nullable EditorInfo editorInfo);

        abstract void setEnabled(boolean e);
    }
}
