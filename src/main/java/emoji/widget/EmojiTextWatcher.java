/*
 * Watches an EditText and has EmojiCompat process only the range each edit inserted, in place in
 * the live Spannable, so emoji spans are added as the user types. setEnabled switches this on and
 * off. The before and after callbacks do nothing.
 */
package emoji.widget;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/** Hands each edit of an EditText to EmojiCompat while enabled. */
final class EmojiTextWatcher implements TextWatcher {
    private final EditText editText;
    private final boolean expectInitializedEmoji;
    private boolean enabled = true;

    EmojiTextWatcher(EditText editText, boolean expectInitializedEmoji) {
        this.editText = editText;
        this.expectInitializedEmoji = expectInitializedEmoji;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips edits that remove more than they add (before 3, count 1), and text that cannot
        // hold spans.
        if (!enabled || editText.isInEditMode() || before > count || !(s instanceof Spannable)) {
            return;
        }
        if ((expectInitializedEmoji || EmojiCompat.isConfigured()) && EmojiSupport.isLoaded()) {
            // Only the new chars: a 4-char paste at index 10 processes 10 to 14.
            EmojiCompat.get().process(s, start, start + count);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
