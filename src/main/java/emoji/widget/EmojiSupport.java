package emoji.widget;

import androidx.emoji2.text.EmojiCompat;

final class EmojiSupport {
    private EmojiSupport() {
    }

    /** Whether EmojiCompat is configured and has loaded its metadata. */
    static boolean isLoaded() {
        return EmojiCompat.isConfigured() && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED;
    }
}
