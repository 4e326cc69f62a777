// Stand-in for the card-payments SDK, which no registry here serves: only what the activities use.
package com.checkout.threedsecure.model

import android.view.ViewGroup

/** A challenge page to show in container; redirects to successUrl or failureUrl end it. */
class ThreeDSRequest(
    val container: ViewGroup,
    val challengeUrl: String,
    val successUrl: String,
    val failureUrl: String,
    val result: (ThreeDSResult) -> Unit,
)

sealed class ThreeDSResult {
    class Success(val token: String) : ThreeDSResult()
    object Failure : ThreeDSResult()
    class Error(val error: String) : ThreeDSResult()
}
