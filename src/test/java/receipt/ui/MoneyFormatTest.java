/*
 * Pins MoneyFormatter's rules through its public calls: digit grouping, fraction rounding and
 * blanking, currency and minus placement, item totals, parsing, capping and percentages. Amounts
 * go in as hundredths (123450 is 1234.50) and quantities as thousandths (1500 is 1.5), whatever
 * number of fraction digits the format shows.
 */
package receipt.ui;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.valsalia.cds.entity.ReceiptItem;

import org.junit.Test;

/** The money format's rules, as MoneyFormatter applies them. */
public class MoneyFormatTest {
    /**
     * Arguments pass to MoneyFormat in its constructor order: fraction digits, decimal and group
     * separators, first and other group sizes, symbol, then symbol on the left, space by the
     * symbol, minus on the left, minus before the currency.
     */
    private static MoneyFormatter formatter(int digits, String decimal, String group, int first, int other, String symbol,
                                            Boolean onLeft, Boolean withSpace, Boolean minusLeft, Boolean minusBeforeCurrency) {
        return new MoneyFormatter(new MoneyFormat(digits, decimal, group, first, other, symbol, onLeft, withSpace, minusLeft, minusBeforeCurrency));
    }

    @Test
    public void groupsDigitsByTheFirstAndOtherGroupSizes() {
        // With a first group of 3 and later groups of 2, 12345678.90 splits from the right as 678,
        // 45, 23 and 1; group sizes of 0 turn grouping off.
        MoneyFormatter indian = formatter(2, ".", ",", 3, 2, "₹", true, false, true, true);
        assertEquals("₹1,23,45,678.90", indian.formatAmountOrBlank(1234567890L, false, false));
        MoneyFormatter plain = formatter(2, ".", ",", 0, 0, "$", true, false, true, true);
        assertEquals("$1234567.89", plain.formatAmountOrBlank(123456789L, false, false));
        assertEquals("$1,234.50", new MoneyFormatter().formatAmountOrBlank(123450L, false, false));
    }

    @Test
    public void fractionDigitsRoundHalfUpAndShortDropsAZeroFraction() {
        MoneyFormatter yen = formatter(0, ".", ",", 3, 3, "¥", true, false, true, true);
        // With no fraction digits, 1234.50 rounds half up to 1235; the scale factor of 100 turns
        // hundredths into whole yen.
        assertEquals("¥1,235", yen.formatAmountOrBlank(123450L, false, false));
        assertEquals(100L, yen.getMoneyFormat().scaleFactor());
        MoneyFormatter dinar = formatter(3, ",", ".", 3, 3, "KD", false, true, true, true);
        assertEquals("1.234,500 KD", dinar.formatAmountOrBlank(123450L, false, false));
        // A true second argument drops an all-zero fraction only, and a true third argument blanks
        // a zero amount.
        assertEquals("$12", new MoneyFormatter().formatAmountOrBlank(1200L, true, false));
        assertEquals("$12.50", new MoneyFormatter().formatAmountOrBlank(1250L, true, false));
        assertEquals("", new MoneyFormatter().formatAmountOrBlank(0L, false, true));
    }

    @Test
    public void currencySideSpacingAndMinusPlacement() {
        // The six rows step through each placement: with the symbol on the right and the minus on
        // the right, the last flag puts the minus before or after the symbol.
        assertEquals("-$5.00", formatter(2, ".", ",", 3, 3, "$", true, false, true, true).formatAmountOrBlank(-500L, false, false));
        assertEquals("$ -5.00", formatter(2, ".", ",", 3, 3, "$", true, true, true, false).formatAmountOrBlank(-500L, false, false));
        assertEquals("$5.00-", formatter(2, ".", ",", 3, 3, "$", true, false, false, false).formatAmountOrBlank(-500L, false, false));
        assertEquals("-5,00 €", formatter(2, ",", " ", 3, 3, "€", false, true, true, false).formatAmountOrBlank(-500L, false, false));
        assertEquals("5,00- €", formatter(2, ",", " ", 3, 3, "€", false, true, false, true).formatAmountOrBlank(-500L, false, false));
        assertEquals("5,00 €-", formatter(2, ",", " ", 3, 3, "€", false, true, false, false).formatAmountOrBlank(-500L, false, false));
        MoneyFormatter euro = formatter(2, ",", " ", 3, 3, "€", false, true, false, false);
        // formatCompact drops the group separator but keeps the minus placement; formatAmount
        // keeps grouping and leaves out the symbol.
        assertEquals("1234,50-", euro.formatCompact(-123450L, false, false).replace(" €", ""));
        assertEquals("1 234,50-", euro.formatAmount(-123450L, false));
    }

    @Test
    public void itemTotalsRoundHalfUpAndNegativeTotalsShowZero() {
        Gson gson = new Gson();
        ReceiptItem cheese = gson.fromJson("{\"salePrice\":333,\"quantity\":1500,\"options\":[{\"price\":0}]}", ReceiptItem.class);
        assertEquals("$5.00", new MoneyFormatter().formatItemTotal(cheese));
        // The expected 5.01 is what (333 + 1) × 1.499 = 500.666 rounds to; adding the option's 1
        // once would give 500.
        ReceiptItem withOption = gson.fromJson("{\"salePrice\":333,\"quantity\":1499,\"options\":[{\"price\":1}]}", ReceiptItem.class);
        assertEquals("$5.01", new MoneyFormatter().formatItemTotal(withOption));
        ReceiptItem refund = gson.fromJson("{\"salePrice\":-100,\"quantity\":1000,\"options\":[]}", ReceiptItem.class);
        assertEquals("$0.00", new MoneyFormatter().formatItemTotal(refund));
        assertEquals("1.500", new MoneyFormatter().formatQuantity(1500, true));
        assertEquals("2", new MoneyFormatter().formatQuantity(2000, false));
    }

    @Test
    public void parseCapAndPercent() {
        MoneyFormatter formatter = new MoneyFormatter();
        assertEquals(123450L, formatter.parseAmount("$1,234.50", false));
        assertEquals(-500L, formatter.parseAmount("-5.00", true));
        assertEquals(500L, formatter.parseAmount("-5.00", false));
        assertEquals(0L, formatter.parseAmount("", false));
        // Too many digits give this largest value rather than overflowing long.
        assertEquals(999_999_999_999_999_999L, formatter.parseAmount("12345678901234567890", false));
        assertEquals(99_999_999L, formatter.capAmount(123_456_789L));
        assertEquals(-5L, formatter.capAmount(-5L));
        // Percentages are hundredths too, printed with the separator passed last; the second
        // argument drops a zero fraction and the third leaves out the percent sign.
        assertEquals("12,50%", formatter.formatPercent(1250, false, false, ","));
        assertEquals("12%", formatter.formatPercent(1200, true, false, "."));
        assertEquals("12.00", formatter.formatPercent(1200, false, true, "."));
    }
}
