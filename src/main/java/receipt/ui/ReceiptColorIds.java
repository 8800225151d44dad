/*
 * Holds three single-letter int fields set to fixed literals and two named fields copied from
 * R.dimen height entries.
 */
package receipt.ui;

import com.valsalia.cds.R;

public abstract class ReceiptColorIds {

    public static int a = 2131100469;
    public static int b = 2131100470;
    public static int c = 2131100479;

    public static int itemHeightPortrait = R.dimen.itemHeightPortrait;
    public static int itemHeightLandscape = R.dimen.itemHeightLandscape;
}
