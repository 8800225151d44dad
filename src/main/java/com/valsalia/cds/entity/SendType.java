/*
 * A type and value pair; only the value has a getter.
 */
package com.valsalia.cds.entity;

public class SendType {
    private String type;
    private String value;

    public String getValue() {
        return value;
    }
}
