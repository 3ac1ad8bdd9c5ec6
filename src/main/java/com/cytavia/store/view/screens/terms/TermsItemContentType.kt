package com.cytavia.store.view.screens.terms

import kotlin.jvm.internal.Lambda

/** Maps a list index to the content type of the item at that index. */
class TermsItemContentType(
    internal val contentType: (Any?) -> Any?,
    internal val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {

    /**
     * Items whose content type is equal can share composition slots when the list is scrolled.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
