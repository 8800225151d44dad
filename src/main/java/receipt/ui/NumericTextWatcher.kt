/*
 * Rewrites an EditText on every text change so it shows a formatted number: the text is parsed to
 * a Long, normalized, formatted back, and the cursor is placed among the digits. The watcher
 * detaches itself around its own setText, then reports the amount and whether the field ended up
 * empty. The nested subclass builds these steps from a MoneyFormatter and always allows an empty
 * field.
 */
package receipt.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

abstract class NumericTextWatcher(
    private val editText: EditText,
    private val valueFormatter: (Long, Boolean) -> String,
    private val showZero: Boolean,
    private val textToValue: (String) -> Long,
    private val onValueChanged: (Long, Boolean) -> Unit,
    private val valueNormalizer: (Long) -> Long,
    private val allowEmpty: Boolean = false,
    private val allowNegative: Boolean = false
) : TextWatcher {

    /**
     * Parsing strips non-digits, normalizing defaults to capAmount's 99,999,999 ceiling, and
     * formatting uses formatScaled with showZero passed as its short flag.
     */
    class FormattedTextWatcher(
        editText: EditText,
        formatterParser: MoneyFormatter,
        allowNegative: Boolean,
        showZero: Boolean,
        valueCallback: (Long, Boolean) -> Unit,
        valueNormalizer: ((Long) -> Long)? = null
    ) : NumericTextWatcher(
        editText,
        { value, isEmpty -> formatText(formatterParser, allowNegative, showZero, value, isEmpty) },
        showZero,
        { text -> parseText(formatterParser, allowNegative, text) },
        { value, isEmpty -> notifyValue(valueCallback, value, isEmpty) },
        { value -> normalizeValue(valueNormalizer, formatterParser, value) },
        allowEmpty = true
    ) {
        companion object {
            private fun formatText(
                formatter: MoneyFormatter,
                allowNegative: Boolean,
                showZero: Boolean,
                value: Long,
                isEmpty: Boolean
            ): String {
                return if (!isEmpty) {
                    formatter.formatScaled(value, isEmpty, showZero)
                } else {
                    ""
                }
            }

            private fun parseText(
                formatter: MoneyFormatter,
                allowNegative: Boolean,
                text: String
            ): Long {
                return formatter.parseAmount(text, allowNegative)
            }

            private fun notifyValue(
                valueCallback: (Long, Boolean) -> Unit,
                value: Long,
                isEmpty: Boolean
            ) {
                valueCallback.invoke(value, isEmpty)
            }

            private fun normalizeValue(
                valueNormalizer: ((Long) -> Long)?,
                formatter: MoneyFormatter,
                value: Long
            ): Long {
                // A supplied normalizer replaces the cap instead of adding to it.
                return valueNormalizer?.invoke(value) ?: formatter.capAmount(value)
            }
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val selectionStart = editText.selectionStart
        val originalText = editText.text
        val originalLength = s.length
        // Detached first, or the setText below would re-enter onTextChanged.
        editText.removeTextChangedListener(this)
        // Without allowEmpty, empty text goes to textToValue like any other.
        val isTextEmpty = allowEmpty && originalText.isEmpty()
        val originalAmount =
            if (isTextEmpty) {
                0L
            } else {
                textToValue(s.toString())
            }
        val newAmount = valueNormalizer(originalAmount)
        // With showZero set, a zero amount clears the field rather than showing a formatted zero.
        val newText = if (isTextEmpty || (showZero && originalAmount == 0L)) {
            ""
        } else {
            valueFormatter(newAmount, false)
        }
        // Keep the cursor inside the digit range of the reformatted text
        val numberIndex = newText.length + selectionStart - originalLength
        val firstDigit = newText.indexOfAny(DIGITS)
        val lastDigit = newText.lastIndexOfAny(DIGITS)
        // No digits, as in a cleared field, puts the cursor at 0.
        val newIndex = if (firstDigit < 0) {
            0
        } else if (numberIndex <= firstDigit) {
            firstDigit
        } else if (lastDigit < numberIndex) {
            lastDigit + 1
        } else {
            numberIndex
        }

        editText.setText(newText)
        editText.setSelection(newIndex)
        // Reattached only after both edits; the empty flag sent to onValueChanged comes from the
        // final text.
        editText.addTextChangedListener(this)
        onValueChanged(newAmount, newText.isEmpty())
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun afterTextChanged(editable: Editable?) = Unit

    companion object {
        private val DIGITS = "0123456789".toCharArray()
    }
}
