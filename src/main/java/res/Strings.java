/*
 * Holds four string resource ids in non-final static fields, so each can be reassigned at run
 * time.
 */
package res;

import com.valsalia.cds.R;

/** The send-receipt screen's strings. */
public abstract class Strings {
    public static int cashierLabel = R.string.cashierLabel;
    public static int clientIdFormat = R.string.clientIdFormat;
    public static int clientInfoFormat = R.string.clientInfoFormat;
    public static int nameRequired = R.string.nameRequired;
}
