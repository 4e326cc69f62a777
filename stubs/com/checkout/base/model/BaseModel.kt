// Stand-in for the card-payments SDK, which no registry here serves: only what the activities use.
package com.checkout.base.model

import java.util.Locale

enum class CardScheme { VISA, MASTERCARD }

enum class Environment { SANDBOX, PRODUCTION }

/** A country by its ISO 3166 alpha-2 code. */
data class Country(val iso3166Alpha2: String) {
    companion object {
        /** The country for a known code, or null for a missing or unknown one. */
        fun from(iso3166Alpha2: String?): Country? =
            iso3166Alpha2?.takeIf { it in Locale.getISOCountries() }?.let(::Country)
    }
}
