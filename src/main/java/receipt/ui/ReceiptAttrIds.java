/*
 * Holds a mutable int b, left at zero, and a one-element int array a.
 */
package receipt.ui;

public abstract class ReceiptAttrIds {
  public static int b;
  public static int[] a = {2130904025};
  }
