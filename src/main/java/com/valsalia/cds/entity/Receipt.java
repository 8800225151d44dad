/*
 * Holds one receipt's state: store and register identifiers, totals, tips, bonuses, dining option,
 * client, and lists of payments, items, discounts, taxes and send types. The payments list and
 * currentPaymentID work together, since getCurrentPayment looks up the payment whose id equals
 * that value. Most fields are plain get and set pairs, but setSendType returns the receipt so the
 * call can be chained.
 */
package com.valsalia.cds.entity;

import java.util.List;

/**
 * Receipt snapshot; the items, their deletions and the send types come typed, the other list
 * getters return raw, unchecked lists, and the other setters accept raw lists without type checks.
 */
public class Receipt {
    private long TSCreatedOffset;
    private long merchId;
    private long syncId;
    private long outletId;
    private long cashRegisterId;
    private List<Payment> payments;
    private int amountChange;
    private DiningOption diningOption;
    private long amountTotal;
    private long amountTips;
    /**
     * Compared with Payment.getPaymentId in getCurrentPayment; it defaults to 0, so an unset id
     * matches only a payment whose id is also 0.
     */
    private long currentPaymentID;
    private List<Discount> totalDiscounts;
    private int amountBonus;
    private String lang;
    private int di;
    private long TSCreated;
    private String type;
    private int shiftId;
    private String loyaltyType;
    private List<Long> deletedTotalDiscountsIds;
    private String isFiscal;
    private String openReceiptName;
    private String merchName;
    private int earnBonus;
    private int printedNo;
    private List<Tax> totalTaxes;
    private String outletName;
    private List<Long> deletedReceiptItemsIds;
    private List<ReceiptItem> receiptItems;
    private List<SendType> sendType;
    /**
     * Boxed, so getClientId can return null, unlike the primitive id fields, which default to 0.
     */
    private Long clientId;
    /**
     * Initialized here, unlike the other reference fields, so getPaymentState returns null only
     * after setPaymentState(null).
     */
    private String paymentState = "";

    public void setOpenReceiptName(String openReceiptName) {
        this.openReceiptName = openReceiptName;
    }

    public void setOutletName(String outletName) {
        this.outletName = outletName;
    }

    public void setPaymentState(String paymentState) {
        this.paymentState = paymentState;
    }

    public void setPayments(List payments) {
        this.payments = payments;
    }

    public void setReceiptItems(List<ReceiptItem> receiptItems) {
        this.receiptItems = receiptItems;
    }

    /**
     * Returns this so the call can be chained; every other setter returns void.
     */
    public Receipt setSendType(List sendType) {
        this.sendType = sendType;
        return this;
    }

    public void setTotalTaxes(List totalTaxes) {
        this.totalTaxes = totalTaxes;
    }

    public int getAmountBonus() {
        return amountBonus;
    }

    public long getAmountTips() {
        return amountTips;
    }

    public long getAmountTotal() {
        return amountTotal;
    }

    public Long getClientId() {
        return clientId;
    }

    /**
     * Scans payments in order and returns the first one whose id equals currentPaymentID, so with
     * duplicate ids the earliest wins. Example: ids [5, 7] with current id 7 return the second
     * payment; a current id of 9 returns null.
     */
    public Payment getCurrentPayment() {
        // A null payments list yields null instead of a NullPointerException, and an empty list
        // also falls through to null.
        if (payments != null) {
            for (int i = 0; i < payments.size(); i++) {
                if (payments.get(i).getPaymentId() == currentPaymentID) {
                    return payments.get(i);
                }
            }
        }
        return null;
    }

    public long getCurrentPaymentId() {
        return currentPaymentID;
    }

    public List<Long> getDeletedReceiptItemsIds() {
        return deletedReceiptItemsIds;
    }

    public DiningOption getDiningOption() {
        return diningOption;
    }

    public int getEarnBonus() {
        return earnBonus;
    }

    public String getMerchName() {
        return merchName;
    }

    public String getOpenReceiptName() {
        return openReceiptName;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getPaymentState() {
        return paymentState;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference show up in
     * this receipt.
     */
    public List getPayments() {
        return payments;
    }

    public List<ReceiptItem> getReceiptItems() {
        return receiptItems;
    }

    public List<SendType> getSendType() {
        return sendType;
    }

    public long getSyncId() {
        return syncId;
    }

    public List getTotalDiscounts() {
        return totalDiscounts;
    }

    public List getTotalTaxes() {
        return totalTaxes;
    }

    public void setAmountBonus(int amountBonus) {
        this.amountBonus = amountBonus;
    }

    public void setAmountTips(long amountTips) {
        this.amountTips = amountTips;
    }

    public void setAmountTotal(long amountTotal) {
        this.amountTotal = amountTotal;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    /**
     * Only changes which payment getCurrentPayment returns; the payments list is left as it is.
     */
    public void setCurrentPaymentId(long currentPaymentID) {
        this.currentPaymentID = currentPaymentID;
    }

    public void setDiningOption(DiningOption diningOption) {
        this.diningOption = diningOption;
    }

    public void setEarnBonus(int earnBonus) {
        this.earnBonus = earnBonus;
    }

    public void setMerchName(String merchName) {
        this.merchName = merchName;
    }
}
