/*
 * Adds a translucent background span over every case-insensitive occurrence of a search string,
 * keeping the original text and its existing styles.
 */
package com.cytavia.kmm.commons.extensions

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString

fun AnnotatedString.highlightOccurrences(search: String, color: Color = Color.Black): AnnotatedString {
    // A blank search returns the receiver unchanged, which also stops an empty search from
    // matching at every index.
    if (search.isBlank()) {
        return this
    }
    val annotated = this
    return buildAnnotatedString {
        append(this@highlightOccurrences)
        var index = annotated.text.indexOf(search, 0, ignoreCase = true)
        while(index >=0 && index < annotated.length) {
            addStyle(style = SpanStyle(background = color.copy(0.2f)),
                start = index,
                end = index + search.length)
            // Restarting one character after the last hit finds overlapping matches, so "aa" in
            // "aaa" styles offsets 0 and 1.
            index = annotated.text.indexOf(search, index+1, ignoreCase = true)
        }
    }
}
