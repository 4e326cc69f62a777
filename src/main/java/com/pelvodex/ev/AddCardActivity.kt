/*
 * Collects card details through the Checkout Frames payment form and hands the resulting card
 * token back to the launching activity. onCreate reads a serializable map of customer details and
 * uses its "environment" entry to choose production or sandbox settings. It prefills the
 * cardholder name and billing address, then rebuilds the library's default form style so the pay
 * button reads "Save" and takes its colour from "primaryColorValue". paymentFlowHandler is the way
 * out: back press, failure and success each put a "tokenResult" string extra into a result intent,
 * set RESULT_OK and finish. The caller must therefore read that extra, not the result code, to
 * tell the outcomes apart.
 */
package com.pelvodex.ev

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.activity.ComponentActivity

import com.checkout.base.model.CardScheme
import com.checkout.base.model.Country
import com.checkout.base.model.Environment
import com.checkout.frames.api.PaymentFlowHandler
import com.checkout.frames.api.PaymentFormMediator
import com.checkout.frames.screen.paymentform.model.BillingFormAddress
import com.checkout.frames.screen.paymentform.model.PaymentFormConfig
import com.checkout.frames.screen.paymentform.model.PrefillData
import com.checkout.frames.style.component.PayButtonComponentStyle
import com.checkout.frames.style.component.addresssummary.AddressSummaryComponentStyle
import com.checkout.frames.style.component.addresssummary.AddressSummarySectionStyle
import com.checkout.frames.style.component.base.ButtonStyle
import com.checkout.frames.style.component.base.TextLabelStyle
import com.checkout.frames.style.screen.PaymentDetailsStyle
import com.checkout.frames.style.screen.PaymentFormStyle
import com.checkout.tokenization.model.Address
import com.checkout.tokenization.model.Phone
import com.checkout.tokenization.model.TokenDetails

import java.util.HashMap
import java.util.Locale

class AddCardActivity : ComponentActivity() {

    val STAGING_PUBLIC_KEY = "YOUR_SANDBOX_PUBLIC_KEY"
    val PRODUCTION_PUBLIC_KEY = "YOUR_PRODUCTION_PUBLIC_KEY"

    /**
     * Each closing callback reports RESULT_OK and encodes the outcome in "tokenResult" as
     * "CANCELLED", as "ERROR: " followed by the message, or as the bare token.
     */
    val paymentFlowHandler: PaymentFlowHandler = object :
        PaymentFlowHandler {
        override fun onBackPressed() {
            println("BACKPRESSED")
            val result = Intent()
            result.putExtra("tokenResult", "CANCELLED")
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        override fun onFailure(errorMessage: String) {
            println("ERROR: $errorMessage")

            val result = Intent()
            result.putExtra("tokenResult", "ERROR: $errorMessage")
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        // This only logs and does not finish, so the activity stays open until onSuccess or
        // onFailure arrives.
        override fun onSubmit() {
            println("SUBMIT")
        }

        override fun onSuccess(tokenDetails: TokenDetails) {
            println("SUCCESS")


            val result = Intent()
            // The token goes back without a prefix, which is how the caller tells it apart from
            // "CANCELLED" and from values starting with "ERROR: ".
            result.putExtra("tokenResult", tokenDetails.token)
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    @Suppress("UNCHECKED_CAST")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE stops screenshots and non-secure displays from showing the window while card
        // data is on screen; onDestroy clears it again.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // The launching intent must carry "customerDetails" as a String-to-String HashMap; without
        // it the cast throws before any UI is shown.
        val args = intent.getSerializableExtra("customerDetails") as HashMap<String, String>

        // Only the exact value "staging" selects the sandbox. A missing entry, or one such as
        // "Staging", selects production.
        val isProduction = args["environment"] != "staging"
        val publicKey = if (isProduction) PRODUCTION_PUBLIC_KEY else STAGING_PUBLIC_KEY
        val environment = if (isProduction) Environment.PRODUCTION else Environment.SANDBOX


        // The code is upper-cased with Locale.ROOT, so "gb" becomes "GB" whatever the device
        // locale is. A missing code reaches Country.from as null.
        val country = Country.from(args["countryCode"]?.uppercase(Locale.ROOT))

        // Missing entries become empty strings, and state is always empty. The same country is
        // reused for the phone number below.
        val address = Address(
            addressLine1 = args["address"] ?: "",
            addressLine2 = args["addressLine2"] ?: "",
            city = args["city"] ?: "",
            state = "",
            zip = args["postalCode"] ?: "",
            country = country
        )
        val billingFormAddress = BillingFormAddress(
            name = args["name"],
            address = address,
            phone = Phone(args["phoneNo"] ?: "", country)
        )

        val prefillData = PrefillData(
            cardHolderName = args["name"],
            billingFormAddress = billingFormAddress,
        )

        // The entry is required: a missing key throws through !!, and toLong throws unless the
        // text is a plain decimal number. For example, "0xFF0000FF" fails, while "4278190335"
        // parses.
        val primaryColor = args["primaryColorValue"]!!.toLong()

        // This default instance is used only as a source of library default values. The styles
        // below are rebuilt from its parts, not modified in place.
        val paymentFormStyle = PaymentFormStyle()
        val addressSummarySectionStyle =
            paymentFormStyle.paymentDetailsStyle.addressSummaryStyle?.summarySectionStyle
        val defaultPayButtonStyle =
            paymentFormStyle.paymentDetailsStyle.payButtonStyle.buttonStyle

        // Replaces the pay button label with "Save" while keeping the default text and container
        // styling.
        val textLabelStyle = TextLabelStyle(
            "Save",
            textStyle = defaultPayButtonStyle.textStyle.textStyle,
            containerStyle = defaultPayButtonStyle.textStyle.containerStyle,
        )

        // This copies every default pay-button property except containerColor, which becomes the
        // caller's primary colour.
        val payButtonStyle = ButtonStyle(
            containerColor = primaryColor,
            contentColor = defaultPayButtonStyle.contentColor,
            textStyle = textLabelStyle,
            containerStyle = defaultPayButtonStyle.containerStyle,
            cornerRadius = defaultPayButtonStyle.cornerRadius,
            disabledContentColor = defaultPayButtonStyle.disabledContentColor,
            shape = defaultPayButtonStyle.shape,
            buttonElevation = defaultPayButtonStyle.buttonElevation,
            contentPadding = defaultPayButtonStyle.contentPadding,
            borderStroke = defaultPayButtonStyle.borderStroke,
            disabledContainerColor = defaultPayButtonStyle.disabledContainerColor,
        )

        // The address summary is copied field by field from the defaults; only the edit-address
        // button's contentColor is changed, to the primary colour. The !! assertions throw if the
        // library's default PaymentFormStyle has no addressSummaryStyle or summarySectionStyle.
        val paymentDetailsStyle = PaymentDetailsStyle(
            payButtonStyle = PayButtonComponentStyle(buttonStyle = payButtonStyle),
            addressSummaryStyle =
                AddressSummaryComponentStyle(
                    summarySectionStyle =
                        AddressSummarySectionStyle(
                            addressTextStyle = addressSummarySectionStyle!!.addressTextStyle,
                            dividerStyle = addressSummarySectionStyle.dividerStyle,
                            editAddressButtonStyle =
                                ButtonStyle(
                                    containerColor =
                                        addressSummarySectionStyle.editAddressButtonStyle.containerColor,
                                    contentColor = primaryColor,
                                    textStyle =
                                        addressSummarySectionStyle.editAddressButtonStyle.textStyle,
                                    containerStyle =
                                        addressSummarySectionStyle.editAddressButtonStyle.containerStyle,
                                    cornerRadius =
                                        addressSummarySectionStyle.editAddressButtonStyle.cornerRadius,
                                    disabledContentColor =
                                        addressSummarySectionStyle.editAddressButtonStyle.disabledContentColor,
                                    shape =
                                        addressSummarySectionStyle.editAddressButtonStyle.shape,
                                    buttonElevation =
                                        addressSummarySectionStyle.editAddressButtonStyle.buttonElevation,
                                    contentPadding =
                                        addressSummarySectionStyle.editAddressButtonStyle.contentPadding,
                                    borderStroke =
                                        addressSummarySectionStyle.editAddressButtonStyle.borderStroke,
                                    disabledContainerColor =
                                        addressSummarySectionStyle.editAddressButtonStyle.disabledContainerColor,
                                ),
                            containerStyle = addressSummarySectionStyle.containerStyle,
                        ),
                    addAddressButtonStyle =
                        paymentFormStyle.paymentDetailsStyle.addressSummaryStyle!!.addAddressButtonStyle,
                    containerStyle =
                        paymentFormStyle.paymentDetailsStyle.addressSummaryStyle!!.containerStyle,
                    isOptional = paymentFormStyle.paymentDetailsStyle.addressSummaryStyle!!.isOptional,
                    subTitleStyle =
                        paymentFormStyle.paymentDetailsStyle.addressSummaryStyle!!.subTitleStyle,
                    titleStyle = paymentFormStyle.paymentDetailsStyle.addressSummaryStyle!!.titleStyle
                ),
        )

        // Only paymentDetailsStyle is overridden; every other part of the form keeps the library
        // defaults.
        val style = PaymentFormStyle(
            paymentDetailsStyle = paymentDetailsStyle
        )
        // setActivityContent renders the form as this activity's content. From here on, results
        // reach the caller only through paymentFlowHandler.
        PaymentFormMediator(
            PaymentFormConfig(
                publicKey = publicKey,
                application = this,
                style = style,
                environment = environment,
                supportedSchemes = listOf(CardScheme.VISA, CardScheme.MASTERCARD),
                flowHandler = paymentFlowHandler,
                prefillData = prefillData,
            )
        ).setActivityContent(this)
    }

    /**
     * The secure flag is cleared before super.onDestroy, while the window is still available.
     */
    public override fun onDestroy() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onDestroy()
    }
}
