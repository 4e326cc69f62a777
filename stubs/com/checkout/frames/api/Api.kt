// Stand-in for the card-payments SDK, which no registry here serves: only what the activities use.
// The form is built from plain Android views, and its token is made on the device from the card,
// the public key and the environment: the payment service that the SDK calls is not rebuilt.
package com.checkout.frames.api

import android.content.Context
import android.net.Uri
import android.text.InputType
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.checkout.base.model.CardScheme
import com.checkout.frames.screen.paymentform.model.BillingFormAddress
import com.checkout.frames.screen.paymentform.model.PaymentFormConfig
import com.checkout.frames.style.component.base.ButtonStyle
import com.checkout.threedsecure.model.ThreeDSRequest
import com.checkout.threedsecure.model.ThreeDSResult
import com.checkout.tokenization.model.TokenDetails
import java.security.MessageDigest
import java.util.Calendar
import java.util.Locale

interface PaymentFlowHandler {
    fun onSubmit()
    fun onSuccess(tokenDetails: TokenDetails)
    fun onFailure(errorMessage: String)
    fun onBackPressed()
}

class PaymentFormMediator(private val config: PaymentFormConfig) {

    /**
     * Shows the card form as the activity's content. The pay button checks every field, shows a
     * message on each wrong one and submits only when all are right.
     */
    fun setActivityContent(activity: ComponentActivity) {
        val handler = config.flowHandler
        activity.onBackPressedDispatcher.addCallback(activity, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handler.onBackPressed()
        })
        val form = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        fun field(hint: String, type: Int, text: String? = null) = EditText(activity).apply {
            this.hint = hint
            inputType = type
            setText(text)
            form.addView(this)
        }
        val number = field("Card number", InputType.TYPE_CLASS_NUMBER)
        val expiry = field("Expiry date (MM/YY)", InputType.TYPE_CLASS_DATETIME)
        val securityCode = field("Security code", InputType.TYPE_CLASS_NUMBER)
        val name = field("Cardholder name", InputType.TYPE_CLASS_TEXT, config.prefillData?.cardHolderName)
        val details = config.style.paymentDetailsStyle
        details.addressSummaryStyle?.let { summary ->
            val type = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            val address = field("Billing address", type, addressText(config.prefillData?.billingFormAddress))
            address.isEnabled = false
            form.addView(button(activity, summary.summarySectionStyle.editAddressButtonStyle) {
                address.isEnabled = true
                address.requestFocus()
            })
        }
        form.addView(button(activity, details.payButtonStyle.buttonStyle) {
            val card = number.text.filterNot(Char::isWhitespace).toString()
            val date = expiry.text.trim().toString()
            val checks = listOf(
                number to numberError(card),
                expiry to expiryError(date),
                securityCode to if (Regex("\\d{3}").matches(securityCode.text)) null else "Enter the 3-digit security code",
                name to if (name.text.isBlank()) "Enter the cardholder name" else null,
            )
            checks.forEach { (field, error) -> field.error = error }
            if (checks.all { it.second == null }) {
                handler.onSubmit()
                runCatching { token(card, date, securityCode.text, config.publicKey, config.environment) }
                    .fold({ handler.onSuccess(TokenDetails(it)) }, { handler.onFailure(it.message ?: it.toString()) })
            }
        })
        activity.setContentView(ScrollView(activity).apply { addView(form) })
    }

    /**
     * Shows the challenge page in a WebView that fills the request's container, and hands the
     * first outcome to the request: a redirect to its success or failure URL, or a load error.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    fun handleThreeDS(request: ThreeDSRequest) {
        var done = false
        fun deliver(result: ThreeDSResult) {
            if (!done) request.result(result)
            done = true
        }
        val webView = WebView(request.container.context)
        webView.settings.javaScriptEnabled = true
        // Android's newer forms of these two calls hand main-frame pages on to these.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = when {
                url.startsWith(request.successUrl) ->
                    true.also { deliver(ThreeDSResult.Success(Uri.parse(url).getQueryParameter("cko-session-id").orEmpty())) }
                url.startsWith(request.failureUrl) -> true.also { deliver(ThreeDSResult.Failure) }
                else -> false
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) =
                deliver(ThreeDSResult.Error(description))
        }
        request.container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.loadUrl(request.challengeUrl)
    }

    private fun numberError(number: String): String? = when {
        number.isEmpty() -> "Enter the card number"
        !number.all(Char::isDigit) || luhnSum(number) % 10 != 0 -> "Card number is not valid"
        config.supportedSchemes.none { SCHEMES[it]?.matches(number) == true } -> "Card type is not supported"
        else -> null
    }

    private companion object {
        /** Visa starts with 4 and has 13, 16 or 19 digits; Mastercard starts with 51-55 or 2221-2720. */
        val SCHEMES = mapOf(
            CardScheme.VISA to Regex("4\\d{12}(\\d{3}){0,2}"),
            CardScheme.MASTERCARD to Regex("(5[1-5]\\d\\d|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720)\\d{12}"),
        )

        /** Every second digit from the right is doubled, and a two-digit product counts its digits. */
        fun luhnSum(number: String) =
            number.reversed().mapIndexed { i, digit -> (digit - '0') * (i % 2 + 1) }.sumOf { it / 10 + it % 10 }

        fun expiryError(expiry: String): String? {
            val match = Regex("(\\d\\d)/(\\d\\d)").matchEntire(expiry) ?: return "Enter the expiry date as MM/YY"
            val (month, year) = match.destructured.let { (m, y) -> m.toInt() to 2000 + y.toInt() }
            val now = Calendar.getInstance()
            return when {
                month !in 1..12 -> "Expiry month is not valid"
                year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1 -> "Card has expired"
                else -> null
            }
        }

        fun addressText(billing: BillingFormAddress?): String? = billing?.run {
            listOfNotNull(
                name, address?.addressLine1, address?.addressLine2, address?.city, address?.state, address?.zip,
                address?.country?.let { Locale("", it.iso3166Alpha2).displayCountry }, phone?.number,
            ).filter(String::isNotEmpty).joinToString("\n")
        }

        fun button(context: Context, style: ButtonStyle, onClick: () -> Unit) = Button(context).apply {
            text = style.textStyle.text
            setTextColor(style.contentColor.toInt())
            setBackgroundColor(style.containerColor.toInt())
            setOnClickListener { onClick() }
        }

        fun token(vararg parts: Any): String = "tok_" + MessageDigest.getInstance("SHA-256")
            .digest(parts.joinToString("|").toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
