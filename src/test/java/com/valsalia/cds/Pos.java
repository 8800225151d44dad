/*
 * Builds by plain string concatenation the JSON text that a POS sends to the display, so tests can
 * vary a receipt by editing literal substrings of it.
 */
package com.valsalia.cds;

/** Message bodies as the POS sends them. */
public final class Pos {
    /**
     * Two fraction digits, a comma decimal separator, space grouping in threes and the euro sign
     * after the amount with a space, so 20000 minor units prints as "200,00 €".
     */
    public static final String MONEY_FORMAT = "{\"cashFractionDigits\":2,\"decSeparator\":\",\","
            + "\"grSeparator\":{\"symbol\":\" \",\"first\":3,\"other\":3},"
            + "\"currency\":{\"symbol\":\"€\",\"onTheLeft\":false,\"withSpace\":true},"
            + "\"minus\":{\"onTheLeft\":true,\"beforeCurrency\":true}}";

    private Pos() {
    }

    /**
     * Values go in unescaped, so name must not contain quotes or backslashes.
     */
    public static String item(long syncId, String name, long quantity, long price) {
        return "{\"syncId\":" + syncId + ",\"name\":\"" + name + "\",\"quantity\":" + quantity + ",\"salePrice\":" + price
                + ",\"discounts\":[],\"options\":[],\"variants\":[]}";
    }

    /** An updateReceipt body; extra holds more receipt fields, each followed by a comma. */
    public static String receipt(long syncId, String state, String theme, String extra, String... items) {
        // Returns a body without outer braces, for use with PosPeer.request; tests edit it by
        // exact substrings such as the presets "[1000,1500]" and the merchName field, so
        // respelling them breaks those tests.
        return "\"settings\":{\"moneyFormat\":" + MONEY_FORMAT + ",\"outletName\":\"Main street\",\"theme\":\"" + theme + "\"},"
                + "\"stateInfo\":{\"tipsPresets\":[1000,1500],\"customTip\":true},"
                + "\"receipt\":{\"syncId\":" + syncId + ",\"paymentState\":\"" + state + "\",\"merchName\":\"Anna\","
                + "\"clientId\":0,\"amountTotal\":200000,\"amountTips\":0," + extra
                + "\"receiptItems\":[" + String.join(",", items) + "]}";
    }
}
