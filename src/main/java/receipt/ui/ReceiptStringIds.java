/*
 * Holds two mutable int fields, a and b, set to fixed literals.
 */
package receipt.ui;

public abstract class ReceiptStringIds {
    public static int a = 2131034166;
    public static int b = 2131034902;
}
