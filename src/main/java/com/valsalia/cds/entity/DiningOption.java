/*
 * Holds a dining option's id, order, name and type; only the name has a getter.
 */
package com.valsalia.cds.entity;

public class DiningOption {
    long id;
    int order;
    String name;
    String Type;

    public String getName() {
        return name;
    }
}
