// Stand-in for the card-payments SDK, which no registry here serves: only what the activities use.
package com.checkout.frames.style.component.addresssummary

import com.checkout.frames.style.component.base.ButtonStyle

class AddressSummarySectionStyle(
    val addressTextStyle: Any? = null,
    val dividerStyle: Any? = null,
    val editAddressButtonStyle: ButtonStyle,
    val containerStyle: Any? = null,
)

class AddressSummaryComponentStyle(
    val summarySectionStyle: AddressSummarySectionStyle,
    val addAddressButtonStyle: Any? = null,
    val containerStyle: Any? = null,
    val isOptional: Boolean = false,
    val subTitleStyle: Any? = null,
    val titleStyle: Any? = null,
)
