/*
 * Holds public static, non-final int fields. Eleven single-letter fields are set to fixed
 * literals. Six named fields are copied from R.layout entries when the class is initialised.
 */
package receipt.ui;

import com.valsalia.cds.R;

public abstract class Layouts {
    public static int a = 2131427356;
    public static int b = 2131427357;
    public static int c = 2131427358;
    public static int d = 2131427359;
    public static int e = 2131427376;
    public static int f = 2131427377;
    public static int g = 2131427378;
    public static int h = 2131427379;
    public static int i = 2131427383;
    public static int j = 2131427384;
    public static int k = 2131427452;

    /**
     * These six fields are read from R.layout once, at class initialisation; they are not tied to
     * R afterwards.
     */
    public static int actionRow = R.layout.action_row;
    public static int constraintHeader = R.layout.constraint_header;
    public static int header = R.layout.header;
    public static int inputForm = R.layout.input_form;
    public static int listScreen = R.layout.list_screen;
    public static int rowAutoResize = R.layout.row_auto_resize;
}
