package colors;

import com.valsalia.cds.R;

/** The colours painted behind the status and navigation bars. */
public abstract class SystemBarColors {
    public static int statusBar = R.color.statusBar;
    public static int navigationBar = R.color.navigationBar;
}
