/*
 * Formats money amounts, thousandth-based quantities and hundredth-based percentages for display,
 * and parses typed text back into amounts. Money text comes from MoneyFormats using the mutable
 * moneyFormat, which also supplies the decimal separator and the scale factor for the minor-unit
 * conversions.
 */
package receipt.ui

import com.valsalia.cds.entity.ReceiptItem
import java.math.BigDecimal
import java.math.BigInteger
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs

class MoneyFormatter(var moneyFormat: MoneyFormat = MoneyFormat.defaultFormat()) {

    fun formatAmount(cents: Long, isShort: Boolean): String = MoneyFormats.formatAmount(cents, moneyFormat, isShort)

    fun formatItemTotal(item: ReceiptItem): String {
        return item.run {
            val grossPrice = salePrice + MoneyFormats.optionsTotal(options)
            // Quantity is in thousandths, so the gross price is scaled by quantity/1000 with
            // half-up rounding; a negative total shows as zero.
            val sum = divideRoundHalfUp(grossPrice, quantity, ROUNDING_UNIT)
            if (sum < 0) formatAmountOrBlank(0L) else formatAmountOrBlank(sum)
        }
    }

    /** Quantities come in thousandths: weight items show their fraction, others whole units. */
    fun formatQuantity(quantity: Long, isWeightItem: Boolean): String = if (isWeightItem) {
        // movePointLeft keeps scale 3, so 1250 prints as 1.250 before the dot becomes the format's
        // separator.
        BigDecimal.valueOf(quantity).movePointLeft(3).toPlainString().replace(".", moneyFormat.decimalSeparator)
    } else {
        (quantity / ROUNDING_UNIT).toString()
    }

    fun formatAmountOrBlank(amount: Long, short: Boolean = false, hideZero: Boolean = false): String {
        return if (hideZero && amount == 0L) {
            ""
        } else {
            MoneyFormats.formatMoney(amount, moneyFormat, short)
        }
    }

    fun formatScaled(amount: Long, blank: Boolean, short: Boolean): String {
        return if (!blank) {
            MoneyFormats.formatMoney(toMinorUnits(amount), moneyFormat, short)
        } else {
            ""
        }
    }

    fun toMinorUnits(amount: Long): Long = amount * moneyFormat.scaleFactor()

    fun fromMinorUnits(amount: Long): Long = amount / moneyFormat.scaleFactor()

    fun formatPercent(percent: Long, short: Boolean, hidePercentSign: Boolean, separate: String): String {
        // Percent is in hundredths: 1205 gives whole 12 and fraction 5, padded to 12.05% with a
        // dot as separate; in short mode 1200 becomes 12%.
        val percentValue = percent % 100
        val percentString = decimalFormat.format(abs(percentValue))
        val fraction = percentString.toLong()
        val whole = decimalFormat.format(percent / 100)
        val percentSymbol = if (hidePercentSign) "" else "%"
        val fractionFormatted = String.format(Locale.US, "%02d", fraction)
        return if (short && percentValue == 0L) {
            "$whole%"
        } else {
            "$whole$separate$fractionFormatted$percentSymbol"
        }
    }

    fun formatCompact(amount: Long, short: Boolean, hideZero: Boolean): String {
        return if (hideZero && amount == 0L) {
            ""
        } else {
            MoneyFormats.formatCompact(amount, moneyFormat, short, false)
        }
    }

    fun parseAmount(value: String, isAllowNegative: Boolean): Long {
        // Every non-digit is stripped and a minus anywhere negates when allowed, so -12,34 gives
        // -1234; more than 18 digits clamps to 18 nines so toLong stays in Long range.
        val cleanNumber = value.replace(nonDigitsRegex, "").ifBlank { "0" }
        val number = if (cleanNumber.length > 18) 999_999_999_999_999_999L else cleanNumber.toLong()
        return if (isAllowNegative && value.contains("-")) {
            -number
        } else {
            number
        }
    }

    /**
     * Only an upper cap; negative amounts pass through.
     */
    fun capAmount(amount: Long): Long = if (amount > 99_999_999L) 99_999_999L else amount

    fun divideRoundHalfUp(value: Long, divisor: Long, unit: Long): Long {
        // Computes value*divisor/unit rounded half up: with both sides doubled, a remainder of at
        // least unit means a fraction of one half or more. For 101, 500, 1000: 101000 / 2000 is 50
        // remainder 1000, so 51.
        val result = BigInteger.valueOf(value)
            .multiply(BigInteger.valueOf(divisor * 2))
            .divideAndRemainder(BigInteger.valueOf(unit * 2))
        val quotient = result[0].toLong()
        val remainder = result[1].toLong()
        return quotient + if (remainder >= unit) 1 else 0
    }

    private companion object {
        val ROUNDING_UNIT = 1000L
    }

    private val nonDigitsRegex = Regex("\\D")

    private val locale = Locale("en", "US")
    private val decimalFormat = (NumberFormat.getInstance(locale) as DecimalFormat).apply {
        isGroupingUsed = false
        isDecimalSeparatorAlwaysShown = false
    }
}
