/*
 * Attaches emoji handling to a TextView in two ways: it adds or removes an emoji input filter in
 * the view's filter array, and it wraps or unwraps the view's transformation method. The public
 * class forwards each call to one of two helpers, chosen once in the constructor.
 * TextViewHelperInternal changes the view directly. TextViewHelperGuard checks
 * EmojiCompat.isConfigured() on every call; until that is true it leaves filters and
 * transformation untouched but still records the enabled flag. The enabled flag in
 * TextViewHelperInternal decides the direction of both changes, so setEnabled must set the flag
 * before it reapplies the transformation and filters.
 */
package emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji2.text.EmojiCompat;

import java.util.Objects;

/**
 * A class to help attach a {@link android.widget.TextView} to the emoji processing library.
 */
public final class EmojiTextViewHelper {

    /**
     * Chosen once and never replaced, so the choice between the guarded and the direct path lasts
     * as long as this helper.
     */
    private final TextViewHelperBase helper;

    public EmojiTextViewHelper(@NonNull TextView textView, boolean expectInitializedEmoji) {
        Objects.requireNonNull(textView, "textView cannot be null");
        // With false, every call goes through a guard that changes nothing on the view until
        // EmojiCompat reports it is configured.
        if (!expectInitializedEmoji) {
            helper = new TextViewHelperGuard(textView);
        } else {
            helper = new TextViewHelperInternal(textView);
        }
    }

    /**
     * Filters the provided {@link android.text.InputFilter}s by adding emoji handling
     * accordingly. This function should be called where TextView.getFilters and
     * TextView.setFilters is called. Returned result needs to be set to the
     * TextView.
     *
     * @param filters to wrap
     * @return results to apply programmatically
     */
    @NonNull
    public InputFilter[] filterInputs(@NonNull InputFilter[] filters) {
        return helper.filterInputs(filters);
    }

    /**
     * Only a true argument has an effect; false leaves the current transformation method as it is.
     */
    public void setTransformationEnabled(boolean wrapTransformationMethod) {
        helper.setTransformationEnabled(wrapTransformationMethod);
    }

    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    private static class TextViewHelperInternal extends TextViewHelperBase {

        private final TextView textView;

        /**
         * One filter instance per helper. addEmojiFilter finds it by identity, so passing the same
         * array back does not add a second copy.
         */
        private final EmojiInputFilter emojiFilter;
        /**
         * Starts true. filterInputs and selectTransformation read it to choose between adding and
         * removing emoji handling.
         */
        private boolean enabled;

        TextViewHelperInternal(@NonNull final TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * Returns the input array unchanged when this helper's own filter is already in it.
         * Otherwise it returns a new array one longer with the filter last, e.g. [lengthFilter]
         * becomes [lengthFilter, emojiFilter]. An EmojiInputFilter from another helper does not
         * count as present.
         */
        private InputFilter[] addEmojiFilter(final InputFilter[] filters) {
            final int length = filters.length;
            for (int i = 0; i < length; i++) {
                if (filters[i] == emojiFilter) {
                    return filters;
                }
            }
            final InputFilter[] result = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, result, 0, length);
            result[length] = emojiFilter;
            return result;
        }

        /**
         * Maps each position in filters to the EmojiInputFilter found there. It matches by type,
         * not identity, so filters added by other helpers are found too.
         */
        private SparseArray<InputFilter> findEmojiFilters(final InputFilter[] filters) {
            final SparseArray<InputFilter> result = new SparseArray<>(1);

            for (int i = 0; i < filters.length; i++) {
                final InputFilter inputFilter = filters[i];
                if (inputFilter instanceof EmojiInputFilter) {
                    result.put(i, inputFilter);
                }
            }

            return result;
        }

        /**
         * Returns the same array when no emoji filter is present; otherwise it returns a new,
         * shorter array that keeps the other filters in order. Example: [a, emoji, b] gives
         * emojiFilters {1}, a result of length 2, and the array [a, b].
         */
        private InputFilter[] removeEmojiFilters(final InputFilter[] filters) {
            final SparseArray<InputFilter> emojiFilters = findEmojiFilters(filters);

            if (emojiFilters.size() == 0) {
                return filters;
            }

            final int length = filters.length;

            final InputFilter[] result = new InputFilter[filters.length - emojiFilters.size()];
            // i walks the source array and j marks the next free slot in result; j advances only
            // when a filter is kept.
            for (int i = 0, j = 0; i < length; i++) {
                if (emojiFilters.indexOfKey(i) >= 0) {
                    continue;
                }
                result[j] = filters[i];
                j++;
            }

            return result;
        }

        /**
         * Returns the inner method of an EmojiTransformationMethod; any other argument, null
         * included, is returned as is.
         */
        private TransformationMethod unwrapTransformation(final TransformationMethod method) {
            if (method instanceof EmojiTransformationMethod) {
                return ((EmojiTransformationMethod) method).getTransformation();
            }
            return method;
        }

        /**
         * Reads the view's current filters and writes back the version that matches the current
         * enabled state.
         */
        private void reapplyFilters() {
            final InputFilter[] filters = textView.getFilters();
            textView.setFilters(filterInputs(filters));
        }

        /**
         * Already wrapped methods and password masking stay as they are. Anything else, null
         * included, is wrapped.
         */
        private TransformationMethod wrapTransformation(final TransformationMethod method) {
            if (method instanceof EmojiTransformationMethod) {
                return method;
            }
            if (method instanceof PasswordTransformationMethod) {
                return method;
            }
            return new EmojiTransformationMethod(method);
        }

        @NonNull
        @Override
        InputFilter[] filterInputs(@NonNull InputFilter[] filters) {
            if (!enabled) {
                return removeEmojiFilters(filters);
            }

            return addEmojiFilter(filters);
        }

        @Override
        void setTransformationEnabled(boolean wrap) {
            if (wrap)
                applyTransformation();
        }

        /**
         * The flag is set first because applyTransformation and reapplyFilters both read it.
         */
        @Override
        void setEnabled(boolean enabled) {
            this.enabled = enabled;
            applyTransformation();
            reapplyFilters();
        }

        /**
         * The guard uses this while EmojiCompat is not configured: the view is left alone, and
         * later filterInputs or setTransformationEnabled calls act on the stored flag.
         */
        void setEnabledFlag(boolean enabled) {
            this.enabled = enabled;
        }

        void applyTransformation() {
            final TransformationMethod originalTm = textView.getTransformationMethod();
            final TransformationMethod tm = selectTransformation(originalTm);
            textView.setTransformationMethod(tm);
        }

        /**
         * An enabled helper wraps and a disabled one unwraps; applyTransformation sets the result
         * on the view.
         */
        TransformationMethod selectTransformation(@Nullable final TransformationMethod original) {
            if (this.enabled) {
                return wrapTransformation(original);
            } else {
                return unwrapTransformation(original);
            }
        }

    }

    /**
     * Holds a TextViewHelperInternal and checks EmojiCompat.isConfigured() on each call, so its
     * behaviour changes once EmojiCompat is set up later.
     */
    private static class TextViewHelperGuard extends TextViewHelperBase {

        private final TextViewHelperInternal internal;

        TextViewHelperGuard(@NonNull final TextView textView) {
            this.internal = new TextViewHelperInternal(textView);
        }

        private boolean isEmojiUnavailable() {
            return !EmojiCompat.isConfigured();
        }

        @Override
        @NonNull InputFilter[] filterInputs(@NonNull InputFilter[] filters) {
            // While EmojiCompat is not configured, filters come back unchanged: no emoji filter is
            // added or removed.
            if (isEmojiUnavailable()) {
                return filters;
            }
            return this.internal.filterInputs(filters);
        }

        @Override
        void setTransformationEnabled(boolean wrap) {
            if (isEmojiUnavailable()) {
                return;
            }
            this.internal.setTransformationEnabled(wrap);
        }

        @Override
        void setEnabled(boolean enabled) {
            // The flag is kept even before EmojiCompat is configured, so it takes effect
            // afterwards.
            if (isEmojiUnavailable()) {
                this.internal.setEnabledFlag(enabled);
            } else {
                this.internal.setEnabled(enabled);
            }
        }
    }

    /**
     * Internal helper for TextView.
     */
    abstract static class TextViewHelperBase {

        @NonNull
        abstract InputFilter[] filterInputs(@NonNull InputFilter[] filters);

        abstract void setTransformationEnabled(boolean wrap);

        abstract void setEnabled(boolean enabled);
    }
}
