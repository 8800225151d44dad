/*
 * Payment record with total, change, tip amount, type details, creation time and an id; getters
 * expose change, tips, id and total. Receipt.getCurrentPayment picks a payment by comparing its
 * paymentId with the receipt's current payment id.
 */
package com.valsalia.cds.entity;

public class Payment {
    private long paymentTotal;
    private long created;
    private long paymentId;
    private long paymentAmount;
    private long amountChange;
    private String paymentTypeName;
    private String paymentTypeMethod;
    private int paymentTypeId;
    private int paymentAmountTips;
    private String paymentType;

    public long getAmountChange() {
        return amountChange;
    }

    public int getPaymentAmountTips() {
        return paymentAmountTips;
    }

    public long getPaymentId() {
        return paymentId;
    }

    public long getPaymentTotal() {
        return paymentTotal;
    }
}
