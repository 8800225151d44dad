/*
 * Option record holding id, name, a long price, amount and group amount; only name and price have
 * getters.
 */
package com.valsalia.cds.entity;

public class Option {
    private long optionId;
    private String name;
    private long price;
    private int amount;
    private long groupAmount;

    public String getName() {
        return name;
    }

    public long getPrice() {
        return price;
    }
}
