/*
 * Kinds of terms document with their string values; fromRoute maps any unmatched string, such as
 * "Foo", to TERMS_AND_CONDITIONS.
 */
package com.cytavia.store.model.term

enum class TermType(val value: String) {
    TERMS_AND_CONDITIONS("TermsAndConditions"),
    PRIVACY_POLICY("PrivacyPolicy"),
    ;

    companion object {
        fun fromRoute(value: String): TermType =
            entries.firstOrNull { it.value == value } ?: TERMS_AND_CONDITIONS
    }
}
