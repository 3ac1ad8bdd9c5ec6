/*
 * Serializable record of whether a given version of a terms document was accepted; the type is
 * stored as its string value and mapped back to TermType on demand.
 */
package com.cytavia.store.model.term

import com.cytavia.store.model.api.terms.TermsEntity
import kotlinx.serialization.Serializable

@Serializable
data class TermAgreement(
    val versionCode: Int = 0,
    val versionName: String = "",
    val termType: String = TermType.TERMS_AND_CONDITIONS.value,
    val accepted: Boolean = false,
) {
    constructor(entity: TermsEntity, termType: TermType, accepted: Boolean) : this(
        versionCode = entity.versionCode,
        versionName = entity.versionName,
        termType = termType.value,
        accepted = accepted,
    )

    fun type(): TermType = TermType.fromRoute(termType)
}
