package emoji.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/** Hands text typed or set into a TextView to EmojiCompat, which replaces emoji with its spans. */
final class EmojiInputFilter implements InputFilter {
    private final TextView textView;

    EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (textView.isInEditMode() || !EmojiSupport.isLoaded()) {
            return null;
        }
        CharSequence text = source.subSequence(start, end);
        CharSequence processed = EmojiCompat.get().process(text, 0, text.length());
        return processed == text ? null : processed;
    }
}
