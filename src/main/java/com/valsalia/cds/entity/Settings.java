/*
 * Display settings carrying a money format, business, outlet and register names and a theme;
 * getters expose only the money format, outlet name and theme.
 */
package com.valsalia.cds.entity;

public class Settings {
    private RequestMoneyFormat moneyFormat;
    private String businessName;
    private String outletName;
    private String cashRegisterName;
    private String theme;

    public RequestMoneyFormat getMoneyFormat() {
        return moneyFormat;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getTheme() {
        return theme;
    }
}
