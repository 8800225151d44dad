package receipt.ui;

public abstract class ReceiptDimenIds {
    /**
     * Not final, so these fields are not compile-time constants and can be reassigned.
     */
    public static int a = 2131165332;
    public static int b = 2131165345;
    public static int c = 2131165346;
    public static int d = 2131165347;
}
