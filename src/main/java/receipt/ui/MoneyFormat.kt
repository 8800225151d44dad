/*
 * Formats cent amounts as text according to the POS's money format. The amount is scaled to
 * currency units and rounded half-up to the shown fraction digits. The whole part is grouped right
 * to left, and the minus sign, with or without the currency symbol, is placed as the format's
 * nullable flags say. A null flag counts as left for the currency and minus, and as false for the
 * space and minus-before-currency flags.
 */
package receipt.ui

import com.valsalia.cds.entity.Option
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The POS's money format. Amounts are always sent in hundredths of the currency unit; they are
 * shown with [cashFractionDigits] digits.
 */
data class MoneyFormat(
    val cashFractionDigits: Int,
    val decimalSeparator: String,
    val groupSeparator: String,
    val firstGroupSize: Int,
    val groupSize: Int,
    val currencySymbol: String,
    val currencyOnLeft: Boolean?,
    val currencyWithSpace: Boolean?,
    val minusOnLeft: Boolean?,
    val minusBeforeCurrency: Boolean?
) {
    /** How many hundredths one typed unit of the last shown digit is worth (100 with no fraction digits). */
    fun scaleFactor(): Long = if (cashFractionDigits >= 2) 1L else BigDecimal.TEN.pow(2 - cashFractionDigits).toLong()

    companion object {
        @JvmStatic
        fun defaultFormat() = MoneyFormat(2, ".", ",", 3, 3, "$", true, false, true, true)
    }
}

/**
 * Text formatting of cent amounts, plus the option price sum used for item totals.
 */
object MoneyFormats {
    /** The amount without the currency symbol. */
    fun formatAmount(cents: Long, format: MoneyFormat, isShort: Boolean): String =
        withMinus(cents < 0, number(cents, format, isShort, true), format)

    /** The amount with the currency symbol, the minus placed as the format says. */
    fun formatMoney(amount: Long, format: MoneyFormat, short: Boolean): String =
        withCurrency(amount < 0, number(amount, format, short, true), format)

    /** The amount without group separators, with or without the currency symbol. */
    fun formatCompact(amount: Long, format: MoneyFormat, short: Boolean, withSymbol: Boolean): String {
        // Ungrouped: 123456 cents gives "1234.56", not "1,234.56".
        val number = number(amount, format, short, false)
        return if (withSymbol) withCurrency(amount < 0, number, format) else withMinus(amount < 0, number, format)
    }

    /**
     * A null list sums to 0; an element that is not an Option throws ClassCastException.
     */
    fun optionsTotal(options: List<*>?): Long = options?.sumOf { (it as Option).price } ?: 0L

    private fun number(amount: Long, format: MoneyFormat, short: Boolean, grouped: Boolean): String {
        // The sign is dropped here and added back by the callers. For example, 12345 cents with 0
        // digits gives 123.45, rounded half-up to 123; 12350 gives 124.
        val value = BigDecimal.valueOf(amount).abs().movePointLeft(2)
            .setScale(maxOf(format.cashFractionDigits, 0), RoundingMode.HALF_UP)
        // toPlainString always uses '.', so the split finds the fraction whatever the format's
        // separator is.
        val digits = value.toPlainString().split('.')
        val whole = if (grouped) group(digits[0], format) else digits[0]
        val fraction = digits.getOrNull(1)
        // Short drops an all-zero fraction: 1200 cents gives "12", but 1250 gives "12.50".
        return if (fraction == null || (short && fraction.all { it == '0' })) whole else whole + format.decimalSeparator + fraction
    }

    private fun group(whole: String, format: MoneyFormat): String {
        // No grouping when firstGroupSize is not positive, or when the whole part already fits in
        // it.
        if (format.firstGroupSize <= 0 || whole.length <= format.firstGroupSize) return whole
        val groups = mutableListOf(whole.takeLast(format.firstGroupSize))
        var rest = whole.dropLast(format.firstGroupSize)
        // With a non-positive groupSize, everything left of the first group forms a single group.
        val size = if (format.groupSize > 0) format.groupSize else rest.length
        while (rest.isNotEmpty()) {
            // Groups are taken from the right: "1234567" with sizes 3 and 2 gives 567, then 34,
            // then 12, which joins to "12,34,567".
            groups.add(0, rest.takeLast(size))
            rest = rest.dropLast(size)
        }
        return groups.joinToString(format.groupSeparator)
    }

    private fun withMinus(negative: Boolean, number: String, format: MoneyFormat): String = when {
        !negative -> number
        // A null minusOnLeft counts as left.
        format.minusOnLeft != false -> "-$number"
        else -> "$number-"
    }

    private fun withCurrency(negative: Boolean, number: String, format: MoneyFormat): String {
        val space = if (format.currencyWithSpace == true) " " else ""
        val left = format.currencyOnLeft != false
        val minusLeft = format.minusOnLeft != false
        val beforeCurrency = format.minusBeforeCurrency == true
        val sign = if (negative) "-" else ""
        return when {
            // Default format, -1234 cents: "-$12.34".
            left && minusLeft && beforeCurrency -> sign + format.currencySymbol + space + number
            left && minusLeft -> format.currencySymbol + space + sign + number
            left -> format.currencySymbol + space + number + sign
            // Symbol on the right with the minus on the left: "-12.34 $" when the format asks for
            // a space.
            minusLeft -> sign + number + space + format.currencySymbol
            // Symbol and minus both on the right, minus first: "12.34- $".
            beforeCurrency -> number + sign + space + format.currencySymbol
            else -> number + space + format.currencySymbol + sign
        }
    }
}
