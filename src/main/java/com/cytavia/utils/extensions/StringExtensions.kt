package com.cytavia.utils.extensions

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toLowerCase

/**
 * Capitalizes each word in the string.
 * @param locale The [Locale] to use for capitalization.
 * @return A new string with each word capitalized.
 */
fun String.capitalizeWords(locale: Locale): String {
    // Splitting on single spaces keeps empty parts, so runs of spaces survive unchanged.
    return this.split(" ").joinToString(" ") { it.capitalize(locale) }
}

/**
 * Capitalizes the first letter of each paragraph in the string.
 *
 * @param locale The [Locale] to use for capitalization.
 * @return A new string with each paragraph capitalized.
 */
fun String.capitalizeParagraphs(locale: Locale): String {
    // Splitting and joining on '.' keeps the text as it was: "hi.\n\nthere 2.5" becomes
    // "Hi.\n\nThere 2.5", with the spaces and line breaks before each first letter kept.
    return this.split('.').joinToString(".") { paragraph ->
        val trimmedParagraph = paragraph.trimStart()

        paragraph.substring(0, paragraph.length - trimmedParagraph.length) + trimmedParagraph.replaceFirstChar { firstChar ->
            if (firstChar.isLowerCase())
                firstChar.toString().capitalize(locale)
            else
                firstChar.toString()
        }
    }
}

/**
 * Converts the string to a [TextFieldValue], with the cursor at the end of the string.
 *
 * @return The [TextFieldValue] representation of the string.
 */
fun String.toTextFieldValue(): TextFieldValue {
    return TextFieldValue(text = this, selection = TextRange(this.length))
}

internal fun String.initialLetters(amount: Int = 2, locale: Locale = Locale.current): String {
    val phrase = when {
        // "john doe" becomes "JohnDoe" first, so it also yields initials from each word.
        this.isSpacedCase() -> this.spacedCaseToCamelCase(locale = locale)
        this.isSnakeCase() -> this.snakeCaseToCamelCase(locale = locale)
        else -> this
    }

    // Camel case splits before every uppercase letter, so "JohnDoe" gives "", "John", "Doe" and
    // yields "JD" when amount is 2; take(amount + 1) allows for the empty first part.
    return if (phrase.isCamelCase()) {
        // The split leaves an empty first part, so index 0 is skipped
        phrase.split(Regex("(?=\\p{Upper})"))
            .take(amount + 1)
            .mapIndexed { index, value ->
                if (index > 0 && value.isNotBlank())
                    value[0].toString()
                else ""
            }
            .joinToString("")
    } else {
        // Any other non-blank text, such as "john", gives only its first letter uppercased, here
        // "J".
        if (phrase.isBlank())
            ""
        else
            phrase[0].uppercaseChar().toString()
    }
}

internal fun String.isCamelCase(): Boolean {
    val pattern = "^(([A-Z][a-z]+)+|([A-Z]+))+$".toRegex()
    return pattern.matches(this)
}

internal fun String.isSpacedCase(): Boolean {
    // Needs at least two letter words with single spaces between them; trailing spaces are
    // allowed.
    val pattern = "^[a-zA-Z]+( [a-zA-Z]+)+ *$".toRegex()
    return pattern.matches(this)
}

internal fun String.isSnakeCase(): Boolean {
    // Parts must be letters joined by one or more underscores, as in "first_name"; an underscore
    // at either end fails.
    val pattern = "^([a-zA-Z]+_+[a-zA-Z]+)+\$".toRegex()
    return pattern.matches(this)
}

internal fun String.spacedCaseToCamelCase(locale: Locale = Locale.current): String {
    return this
        .toLowerCase(locale)
        .capitalizeWords(locale)
        .split(" ")
        .joinToString("")
}

internal fun String.snakeCaseToCamelCase(locale: Locale = Locale.current): String {
    return this
        .toLowerCase(locale)
        .replace("_", " ")
        .capitalizeWords(locale)
        .split(" ")
        .joinToString("")
}
