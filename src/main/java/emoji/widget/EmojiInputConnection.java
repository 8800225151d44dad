/*
 * Wraps an input method's connection so that deletes around the cursor go to EmojiCompat first,
 * which can remove a whole emoji span at once. When EmojiCompat is not loaded, or does not handle
 * the delete, the wrapped connection deletes as usual. The constructor also lets a configured
 * EmojiCompat fill in the EditorInfo, when one is given.
 */
package emoji.widget;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/** Lets EmojiCompat delete whole emoji around the cursor, and hands the rest on. */
final class EmojiInputConnection extends InputConnectionWrapper {
    private final TextView textView;

    EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo) {
        // false makes the wrapper fixed: its target cannot be replaced later.
        super(inputConnection, false);
        this.textView = textView;
        if (editorInfo != null && EmojiCompat.isConfigured()) {
            EmojiCompat.get().updateEditorInfo(editorInfo);
        }
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // EmojiCompat works on the TextView's own editable, and lengths count chars here but code
        // points in the method below.
        return (EmojiSupport.isLoaded() && EmojiCompat.handleDeleteSurroundingText(this, textView.getEditableText(),
                beforeLength, afterLength, false)) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        return (EmojiSupport.isLoaded() && EmojiCompat.handleDeleteSurroundingText(this, textView.getEditableText(),
                beforeLength, afterLength, true)) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
