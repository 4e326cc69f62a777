// Stand-in for the card-payments SDK, which no registry here serves: only what the activities use.
package com.checkout.frames.style.screen

import com.checkout.frames.style.component.PayButtonComponentStyle
import com.checkout.frames.style.component.addresssummary.AddressSummaryComponentStyle
import com.checkout.frames.style.component.addresssummary.AddressSummarySectionStyle
import com.checkout.frames.style.component.base.ButtonStyle
import com.checkout.frames.style.component.base.TextLabelStyle

/** The defaults: a blue "Pay" button and a blue "Edit address" button on the address summary. */
class PaymentDetailsStyle(
    val payButtonStyle: PayButtonComponentStyle =
        PayButtonComponentStyle(ButtonStyle(0xFF1E5BD6, 0xFFFFFFFF, TextLabelStyle("Pay"))),
    val addressSummaryStyle: AddressSummaryComponentStyle? =
        AddressSummaryComponentStyle(
            AddressSummarySectionStyle(
                editAddressButtonStyle = ButtonStyle(0x00000000, 0xFF1E5BD6, TextLabelStyle("Edit address"))
            )
        ),
)

class PaymentFormStyle(val paymentDetailsStyle: PaymentDetailsStyle = PaymentDetailsStyle())
