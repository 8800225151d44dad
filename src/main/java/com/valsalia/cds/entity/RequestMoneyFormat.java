/*
 * Groups the parts of a money format: cash fraction digit count, decimal separator, group
 * separator, currency placement and minus sign placement, each read through a getter. The nested
 * objects are null when they are not set.
 */
package com.valsalia.cds.entity;

public class RequestMoneyFormat {
    private int cashFractionDigits;
    private String decSeparator;
    private GrSeparator grSeparator;
    private Currency currency;
    private Minus minus;

    public int getCashFractionDigits() {
        return cashFractionDigits;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getDecSeparator() {
        return decSeparator;
    }

    public GrSeparator getGrSeparator() {
        return grSeparator;
    }

    public Minus getMinus() {
        return minus;
    }
}
