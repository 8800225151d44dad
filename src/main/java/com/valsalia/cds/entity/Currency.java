/*
 * Holds a currency symbol with withSpace and onTheLeft flags; these are boxed Booleans, so their
 * getters return null when unset.
 */
package com.valsalia.cds.entity;

public class Currency {
    private String symbol;
    private Boolean withSpace;
    private Boolean onTheLeft;

    public Boolean getOnTheLeft() {
        return onTheLeft;
    }

    public String getSymbol() {
        return symbol;
    }

    public Boolean getWithSpace() {
        return withSpace;
    }
}
