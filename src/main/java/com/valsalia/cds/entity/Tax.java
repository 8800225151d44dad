/*
 * Tax record with id, name, type, amount and value; only amount and type have getters.
 */
package com.valsalia.cds.entity;

public class Tax {
    private long taxId;
    private String name;
    private String type;
    private long amount;
    private long value;

    public long getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
