/*
 * Holds a single mutable int field a set to a fixed literal.
 */
package receipt.ui;

public abstract class ReceiptMenuIds {
    public static int a = 2131296302;
}
