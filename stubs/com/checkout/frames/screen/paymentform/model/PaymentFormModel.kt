// Stand-in for the card-payments SDK, which no registry here serves: only what the activities use.
package com.checkout.frames.screen.paymentform.model

import android.content.Context
import com.checkout.base.model.CardScheme
import com.checkout.base.model.Environment
import com.checkout.frames.api.PaymentFlowHandler
import com.checkout.frames.style.screen.PaymentFormStyle
import com.checkout.tokenization.model.Address
import com.checkout.tokenization.model.Phone

class PaymentFormConfig(
    val publicKey: String,
    val application: Context,
    val style: PaymentFormStyle,
    val environment: Environment,
    val supportedSchemes: List<CardScheme>,
    val flowHandler: PaymentFlowHandler,
    val prefillData: PrefillData? = null,
)

class PrefillData(val cardHolderName: String?, val billingFormAddress: BillingFormAddress?)

class BillingFormAddress(val name: String?, val address: Address?, val phone: Phone?)
