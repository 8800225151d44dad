package com.valsalia.cds.entity;

import java.util.List;

/**
 * Line item; quantity and prices are kept as longs; the options and variants come typed, the
 * discounts as a raw list, and any of them may be null.
 */
public class ReceiptItem {
    private long quantity;
    private long wareId;
    private String name;
    private long categoryId;
    private String isFiscal;
    private long salePrice;
    private long syncId;
    private long primeCost;
    private long numericTaxGroup;
    private List<Variant> variants;
    private List<Tax> taxes;
    private List<Option> options;
    private List<Discount> discounts;
    private long itemAmountBonus;
    private long groupAmountBonus;
    private List<Long> deletedTaxes;
    private boolean isWeightItem;
    private String isFreePrice;

    public List getDiscounts() {
        return discounts;
    }

    /**
     * Primitive boolean, so it defaults to false when unset, while isFreePrice and isFiscal stay
     * strings.
     */
    public boolean isWeightItem() {
        return isWeightItem;
    }

    public String getName() {
        return name;
    }

    public List<Option> getOptions() {
        return options;
    }

    public long getQuantity() {
        return quantity;
    }

    public long getSalePrice() {
        return salePrice;
    }

    public long getSyncId() {
        return syncId;
    }

    public List<Variant> getVariants() {
        return variants;
    }
}
