/*
 * Formats a number as text with its own grouping separator, decimal separator, group size and
 * decimal-place range. format renders the value with sprintf to maxDecimalPlaces digits and splits
 * it at '.'. It trims trailing zeros from the decimals, pads them to minDecimalPlaces, then groups
 * the integer digits from the right. With the defaults, 1234567.891 gives "1.234.567,89" and 12.5
 * gives "12,50".
 */
package com.cytavia.kmm.commons.platform.math

import kotlin.math.min
import net.sergeych.sprintf.sprintf

class NumberFormatter(
    private val groupingSeparator: Char = '.',
    private val decimalSeparator: Char = ',',
    private val groupingSize: Int = 3,
    private val minDecimalPlaces: Int = 2,
    private val maxDecimalPlaces: Int = 2,
) {
    fun format(number: Number): String {
        val numStr = "%.${maxDecimalPlaces}f".sprintf(number.toDouble())
        val parts = numStr.split('.')
        val realPart = parts[0]
        // This is null when the decimals are all zeros or absent, as in "3.00", or "%.0f" output
        // that has no '.'.
        var decimalPart = parts.getOrNull(1)?.trimEnd('0')?.takeIf { it.isNotEmpty() }

        if (decimalPart != null) {
            decimalPart = decimalPart.substring(0, min(maxDecimalPlaces, decimalPart.length))

            if (decimalPart.length < minDecimalPlaces) {
                decimalPart += "0".repeat(minDecimalPlaces - decimalPart.length)
            }

            if (decimalPart.length > maxDecimalPlaces && decimalPart[maxDecimalPlaces].digitToInt() >= 5) {
                decimalPart =
                    decimalPart.substring(0, maxDecimalPlaces - 1) +
                    decimalPart.substring(maxDecimalPlaces - 1, maxDecimalPlaces)
                        .toInt().inc()
                        .toString()
            }
        } else if (minDecimalPlaces > 0) {
            // With no nonzero decimals and minDecimalPlaces 2, 5 becomes "5,00"; with 0 the
            // decimal part stays null and only "5" is returned.
            decimalPart = "0".repeat(minDecimalPlaces)
        }

        // Return the decimal part as null, if it doesn't need a decimal case
        if (decimalPart == "0" && minDecimalPlaces == 0) {
            decimalPart = null;
        }

        // Digits are appended right to left so a separator follows every groupingSize digits, and
        // the result is then reversed.
        val formattedReal = buildString {
            var separatorCount = 0

            for (index in realPart.lastIndex downTo 0) {
                append(realPart[index])
                separatorCount++

                if (separatorCount == groupingSize && index > 0) {
                    // No separator is placed before a non-digit such as a leading '-', so
                    // "-123456" gives "-123.456" and not "-.123.456".
                    if ("${realPart[index - 1]}".matches(Regex("[0-9]"))) {
                        append(groupingSeparator)
                    }
                    separatorCount = 0
                }
            }
        }.reversed()

        if (decimalPart != null) {
            return formattedReal + decimalSeparator + decimalPart
        } else {
            return formattedReal;
        }
    }
}
