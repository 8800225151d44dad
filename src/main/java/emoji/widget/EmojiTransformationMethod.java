/*
 * Decorates an optional TransformationMethod. The wrapped method transforms first, or the source
 * passes unchanged when there is none, and EmojiCompat then processes the result. Focus changes
 * are forwarded to the wrapped method, and getTransformation() returns it.
 */
package emoji.widget;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.emoji2.text.EmojiCompat;

/** Wraps a TransformationMethod and hands its result to EmojiCompat. */
final class EmojiTransformationMethod implements TransformationMethod {
    @Nullable
    private final TransformationMethod transformationMethod;

    EmojiTransformationMethod(@Nullable TransformationMethod transformationMethod) {
        this.transformationMethod = transformationMethod;
    }

    @Override
    public CharSequence getTransformation(@Nullable CharSequence source, View view) {
        CharSequence text = transformationMethod == null ? source : transformationMethod.getTransformation(source, view);
        // Null text, the layout preview, or an unloaded EmojiCompat return the transformed text
        // without emoji processing.
        if (text == null || view.isInEditMode() || !EmojiSupport.isLoaded()) {
            return text;
        }
        return EmojiCompat.get().process(text);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }

    /** The wrapped method, or null. */
    @Nullable
    TransformationMethod getTransformation() {
        return transformationMethod;
    }
}
