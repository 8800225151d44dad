/*
 * Holds four single-letter int fields set to fixed literals and three named fields copied from
 * R.drawable store badge entries.
 */
package receipt.ui;

import com.valsalia.cds.R;

public abstract class ReceiptDimenIds {
    public static int a = 2131165332;
    public static int b = 2131165345;
    public static int c = 2131165346;
    public static int d = 2131165347;

    public static int storeBadgeHuawei = R.drawable.store_badge_huawei;
    public static int storeBadgeSamsung = R.drawable.store_badge_samsung;
    public static int storeBadgeDefault = R.drawable.store_badge_default;
}
