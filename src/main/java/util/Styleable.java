/*
 * Exposes the TipsPresetView styleable array and its spacing attribute index from R.
 */
package util;

import com.valsalia.cds.R;

public abstract class Styleable {
    public static int[] TipsPresetView = R.styleable.TipsPresetView;
    public static int TipsPresetView_spacing = R.styleable.TipsPresetView_spacing;
}
