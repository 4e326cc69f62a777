// Stand-in for the card-payments SDK, which no registry here serves: only what the activities use.
package com.checkout.tokenization.model

import com.checkout.base.model.Country

class Address(
    val addressLine1: String,
    val addressLine2: String,
    val city: String,
    val state: String,
    val zip: String,
    val country: Country?,
)

class Phone(val number: String, val country: Country?)

class TokenDetails(val token: String)
