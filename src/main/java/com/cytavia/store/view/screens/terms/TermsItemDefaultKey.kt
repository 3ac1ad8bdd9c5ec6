package com.cytavia.store.view.screens.terms

import kotlin.jvm.internal.Lambda

/** Default item key of the lazy list: no explicit key. */
object TermsItemDefaultKey : Lambda<Void?>(1), (Any?) -> Void? {

    /**
     * Returning null for every item leaves the list to key items by position.
     */
    override fun invoke(item: Any?): Void? {
        return null
    }
}
