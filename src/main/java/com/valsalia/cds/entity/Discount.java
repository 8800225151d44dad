/*
 * Discount record with id, name, type and calculation fields; only the integer amount has a
 * getter.
 */
package com.valsalia.cds.entity;

public class Discount {
    private long discountId;
    private String name;
    private String type;
    private String calculationType;
    private String limitedAccess;
    private int amount;
    private String target;
    private int value;

    public int getAmount() {
        return amount;
    }
}
