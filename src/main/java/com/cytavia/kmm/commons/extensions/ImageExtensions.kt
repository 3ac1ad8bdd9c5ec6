package com.cytavia.kmm.commons.extensions

fun String.urlImageIsValid(): Boolean {
    // Regex to match most image file extensions
    val pattern = "\\.(jpg|jpeg|png|gif|bmp|tiff|tif|webp|svg|ico|psd|raw|arw|cr2|nef|orf|sr2)($|[?#])";
    // The extension must end the path, before any query or fragment.
    val regex = Regex(pattern);

    // Check if the string matches the pattern
    return regex.containsMatchIn(this);
}
