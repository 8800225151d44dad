/*
 * Holds a separator symbol and two integer sizes, first and other, each read through a getter.
 */
package com.valsalia.cds.entity;

public class GrSeparator {
    private String symbol;
    private int first;
    private int other;

    public int getFirst() {
        return first;
    }

    public int getOther() {
        return other;
    }

    public String getSymbol() {
        return symbol;
    }
}
