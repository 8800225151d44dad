/*
 * Exposes the placeholder drawable's resource id in a non-final static field.
 */
package res;

import com.valsalia.cds.R;

public abstract class Drawables {
    public static int placeholder = R.drawable.placeholder;
}
