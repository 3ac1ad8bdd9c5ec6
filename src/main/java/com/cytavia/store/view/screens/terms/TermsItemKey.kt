package com.cytavia.store.view.screens.terms

import kotlin.jvm.internal.Lambda

/** Maps a list index to the key of the item at that index. */
class TermsItemKey(
    internal val key: (Any?) -> Any?,
    internal val items: List<Any?>
) : Lambda<Any?>(1), (Int) -> Any? {

    /**
     * The index must be within the items list, or the lookup throws.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
