/*
 * Runs a 3-D Secure challenge for a URL supplied by the caller through the Checkout Frames library
 * and returns the outcome. onCreate reads an "arguments" map and picks production or sandbox
 * settings. It then builds a ThreeDSRequest from the challenge URL and fixed success and failure
 * redirect URLs, and passes it to PaymentFormMediator.handleThreeDS. threeDSResultHandler reports
 * the outcome: it always sets RESULT_OK and finishes, putting the token or an "ERROR: "-prefixed
 * message into the "tokenResult" extra.
 */
package com.pelvodex.ev

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity

import com.checkout.base.model.CardScheme
import com.checkout.base.model.Environment
import com.checkout.frames.api.PaymentFlowHandler
import com.checkout.frames.api.PaymentFormMediator
import com.checkout.frames.screen.paymentform.model.PaymentFormConfig
import com.checkout.frames.style.screen.PaymentFormStyle
import com.checkout.threedsecure.model.ThreeDSRequest
import com.checkout.threedsecure.model.ThreeDSResult
import com.checkout.tokenization.model.TokenDetails

import java.util.HashMap

class ThreeDsActivity : ComponentActivity() {

    val STAGING_PUBLIC_KEY = "YOUR_SANDBOX_PUBLIC_KEY"
    val PRODUCTION_PUBLIC_KEY = "YOUR_PRODUCTION_PUBLIC_KEY"

    /**
     * This uses the same "tokenResult" contract as AddCardActivity's handler: "CANCELLED", "ERROR:
     * " plus the message, or the bare token.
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

        override fun onSubmit() {
            println("SUBMIT")
        }

        override fun onSuccess(tokenDetails: TokenDetails) {
            println("SUCCESS")

            val result = Intent()
            result.putExtra("tokenResult", tokenDetails.token)
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    @Suppress("UNCHECKED_CAST")
    public override fun onCreate(savedInstanceState: Bundle?) {
        // The launching intent must carry "arguments" as a String-to-String HashMap; otherwise the
        // cast throws.
        val args = intent.getSerializableExtra("arguments") as HashMap<String, String>

        // As in AddCardActivity, anything other than exactly "staging" selects production.
        val isProduction = args["environment"] != "staging"
        val publicKey = if (isProduction) PRODUCTION_PUBLIC_KEY else STAGING_PUBLIC_KEY
        val environment = if (isProduction) Environment.PRODUCTION else Environment.SANDBOX

        // The URL is required; a missing entry throws through !!.
        val threeDsUrl = args["threeDsUrl"]!!

        // threeDSResultHandler is a property, so its initializer runs when the activity is
        // constructed, before onCreate. It is therefore already set here, even though it is
        // declared further down.
        val threeDSRequest =
            ThreeDSRequest(
                findViewById(android.R.id.content),
                threeDsUrl,
                "https://success.payment.complete/",
                "https://failure.payment.complete/",
                threeDSResultHandler
            )

        // The default style is passed only because PaymentFormConfig requires one; no card form is
        // shown in this activity.
        val style: PaymentFormStyle = PaymentFormStyle()

        super.onCreate(savedInstanceState)
        // handleThreeDS starts the challenge in the given view rather than setting a payment form
        // as content. Its outcome arrives in threeDSResultHandler.
        PaymentFormMediator(
            PaymentFormConfig(
                publicKey = publicKey,
                application = this,
                style = style,
                environment = environment,
                supportedSchemes = listOf(CardScheme.VISA, CardScheme.MASTERCARD),
                flowHandler = paymentFlowHandler
            )
        ).handleThreeDS(threeDSRequest)

    }

    /**
     * Success returns the token, Failure returns a fixed error text, and Error includes its error
     * value. Any other result type still finishes with RESULT_OK, but the intent carries no
     * "tokenResult" extra.
     */
    private val threeDSResultHandler: (threeDSResult: ThreeDSResult) -> Unit = {
        val result = Intent()

        when(it) {
            is ThreeDSResult.Success -> {
                print("3DS-SUCCESS")
                result.putExtra("tokenResult", it.token)
            }
            is ThreeDSResult.Failure -> {
                print("3DS-FAILURE")
                result.putExtra("tokenResult", "ERROR: 3DS Failed: No additional information provided.")
            }
            is ThreeDSResult.Error -> {
                print("3DS-ERROR")
                result.putExtra("tokenResult", "ERROR: 3DS Failed: ${it.error}")
            }
            else -> {}
        }

        setResult(Activity.RESULT_OK, result)
        finish()
    }

}
