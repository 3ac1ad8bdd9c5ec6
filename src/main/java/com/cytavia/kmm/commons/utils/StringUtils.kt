/*
 * Pads strings on the left up to a minimum length and cuts them to a maximum length.
 */
package com.cytavia.kmm.commons.utils

object StringUtils {
    fun leadingChars(str: String, lead: String, size: Int): String {
        val sb = StringBuilder("$str")
        while (sb.length < size) {
            // Whole copies of lead are prepended, so a lead longer than one character can push the
            // result past size.
            sb.insert(0, lead)
        }
        return sb.toString()
    }

    fun strMaxLength(str: String, maxLength: Int): String {
        var newStr = str
        if (str.length > maxLength) {
            newStr = str.substring(0, maxLength)
        }
        return newStr
    }
}
