/*
 * Holds twenty-seven single-letter int fields set to fixed literals and thirteen named fields
 * copied from R.string entries. All fields are public, static and non-final, so any code can
 * replace a value at run time.
 */
package receipt.ui;

import com.valsalia.cds.R;

public abstract class ReceiptStyleIds {
    public static int A = 2131820770;
    public static int a = 2131820571;
    public static int b = 2131820572;
    public static int c = 2131820573;
    public static int d = 2131820577;
    public static int e = 2131820597;
    public static int f = 2131820603;
    public static int g = 2131820604;
    public static int h = 2131820606;
    public static int i = 2131820607;
    public static int j = 2131820623;
    public static int k = 2131820728;
    public static int l = 2131820729;
    public static int m = 2131820735;
    public static int n = 2131820736;
    public static int o = 2131820737;
    /**
     * ReceiptItemAdapter passes p to Resources.getString as the quantity format for most rows. It
     * uses q, on the next line, when the display name is right-to-left and the SDK is newer than
     * M. Both are formatted with one argument.
     */
    public static int p = 2131820739;
    public static int q = 2131820740;
    public static int r = 2131820749;
    public static int s = 2131820753;
    public static int t = 2131820760;
    public static int u = 2131820761;
    public static int v = 2131820764;
    public static int w = 2131820766;
    public static int x = 2131820767;
    public static int y = 2131820768;
    public static int z = 2131820769;

    /**
     * Read from R.string once, when this class is initialised.
     */
    public static int cancelButton = R.string.cancelButton;
    public static int deviceNameFormat = R.string.deviceNameFormat;
    public static int helpTitle = R.string.helpTitle;
    public static int ipAddressFormat = R.string.ipAddressFormat;
    public static int notePlaceholder = R.string.notePlaceholder;
    public static int paidFormat = R.string.paidFormat;
    public static int pairButton = R.string.pairButton;
    public static int pairDialogMessage = R.string.pairDialogMessage;
    public static int pairDialogTitle = R.string.pairDialogTitle;
    public static int paymentTitle = R.string.paymentTitle;
    public static int splitPaymentTitle = R.string.splitPaymentTitle;
    public static int tipLabel = R.string.tipLabel;
    public static int versionFormat = R.string.versionFormat;
}
