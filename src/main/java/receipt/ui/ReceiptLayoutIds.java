/*
 * Holds one int literal a and rtlLayout, copied from R.bool.
 */
package receipt.ui;

import com.valsalia.cds.R;

public abstract class ReceiptLayoutIds {
    public static int a = 2130968580;

    public static int rtlLayout = R.bool.rtlLayout;
}
