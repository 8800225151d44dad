/*
 * Two boxed Boolean flags, beforeCurrency and onTheLeft, read through getters; a flag that is
 * never set reads as null.
 */
package com.valsalia.cds.entity;

public class Minus {
    private Boolean beforeCurrency;
    private Boolean onTheLeft;

    public Boolean getBeforeCurrency() {
        return beforeCurrency;
    }

    public Boolean getOnTheLeft() {
        return onTheLeft;
    }
}
