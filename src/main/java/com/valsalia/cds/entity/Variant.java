/*
 * Variant record with ids, names and an index; only the value name has a getter.
 */
package com.valsalia.cds.entity;

public class Variant {
    private long valueId;
    private long variantId;
    private String valueName;
    private String variantName;
    private int index;

    public String getValueName() {
        return valueName;
    }
}
