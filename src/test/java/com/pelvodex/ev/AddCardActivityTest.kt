/*
 * Drives AddCardActivity under Robolectric with a fixed customer map, then checks the card form it
 * shows, the result it sets and when it finishes. start builds the activity from an Intent extra,
 * the view-tree helpers find its text fields and buttons, and save fills the form and clicks the
 * last button. Field indexes follow the order in which the stub form adds its views: number,
 * expiry, security code, cardholder name, billing address.
 */
package com.pelvodex.ev

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddCardActivityTest {

    private fun start(environment: String = "staging"): AddCardActivity {
        // primaryColorValue 4294901760 is 0xFFFF0000, opaque red, which the first test expects on
        // both buttons. Country code "it" is expected to show as Italy in the address summary.
        val details = hashMapOf(
            "environment" to environment, "name" to "Ada Lovelace", "address" to "1 Via Roma",
            "city" to "Milano", "postalCode" to "20121", "countryCode" to "it", "phoneNo" to "+39 02 1234",
            "primaryColorValue" to "4294901760",
        )
        val intent = Intent().putExtra("customerDetails", details)
        return Robolectric.buildActivity(AddCardActivity::class.java, intent).setup().get()
    }

    /**
     * Depth-first walk that lists the view itself first when it is an instance of type, then each
     * descendant in child order, so buttons comes out as edit, then save.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
            ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all(type) } } ?: emptyList())

    private val Activity.fields get() = window.decorView.all(EditText::class.java)
    private val Activity.buttons get() = window.decorView.all(Button::class.java)
    /**
     * Null while no result Intent has been set, as in the cases that must stay open.
     */
    private val Activity.tokenResult get() = shadowOf(this).resultIntent?.getStringExtra("tokenResult")

    private fun Activity.save(number: String, expiry: String = "12/40", code: String = "123", name: String? = null) {
        fields[0].setText(number)
        fields[1].setText(expiry)
        fields[2].setText(code)
        // Without a name, the prefilled cardholder name stays in place.
        name?.let { fields[3].setText(it) }
        buttons.last().performClick()
    }

    @Test
    fun showsSecurePrefilledFormWithSaveButtonInCallerColour() {
        val activity = start()
        val red = 0xFFFF0000.toInt()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertEquals("Ada Lovelace", activity.fields[3].text.toString())
        assertEquals("Ada Lovelace\n1 Via Roma\nMilano\n20121\nItaly\n+39 02 1234", activity.fields[4].text.toString())
        val (edit, save) = activity.buttons
        assertEquals(red, edit.currentTextColor)
        assertEquals("Save", save.text.toString())
        assertEquals(red, (save.background as ColorDrawable).color)
    }

    @Test
    fun validVisaAndMastercardGiveTokensOfCardAndEnvironment() {
        // The first two cards hash the same digits, since the stub drops whitespace before making
        // a token, so only the environment keeps their tokens apart. The 2223 card checks the
        // Mastercard 2-series range.
        val tokens = listOf(
            "staging" to "4242 4242 4242 4242", "production" to "4242424242424242",
            "staging" to "5555555555554444", "staging" to "2223003122003222",
        ).map { (environment, number) ->
            val activity = start(environment)
            activity.save(number)
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            activity.tokenResult!!
        }
        assertTrue(tokens.all { it.startsWith("tok_") })
        assertEquals(tokens.size, tokens.toSet().size)
    }

    @Test
    fun invalidOrUnsupportedCardsStayOpenWithAMessage() {
        // Each pair is the field expected to show an error, and a way to cause it: a failed Luhn
        // sum (last digit 1 instead of 2), an Amex number matching neither scheme pattern, an
        // empty number, a past expiry, a month-13 expiry, a two-digit code and a blank name.
        val cases = listOf(
            0 to { a: Activity -> a.save("4242424242424241") },
            0 to { a: Activity -> a.save("378282246310005") },
            0 to { a: Activity -> a.save("") },
            1 to { a: Activity -> a.save("4242424242424242", expiry = "01/20") },
            1 to { a: Activity -> a.save("4242424242424242", expiry = "13/40") },
            2 to { a: Activity -> a.save("4242424242424242", code = "12") },
            3 to { a: Activity -> a.save("4242424242424242", name = " ") },
        )
        for ((field, save) in cases) {
            val activity = start()
            save(activity)
            assertFalse(activity.isFinishing)
            assertNotNull(activity.fields[field].error)
            assertEquals(null, activity.tokenResult)
        }
    }

    @Test
    fun backCancelsAndAFormFailureIsAnError() {
        val back = start()
        back.onBackPressedDispatcher.onBackPressed()
        assertTrue(back.isFinishing)
        // The stub form registers a back callback on the dispatcher that hands the press to the
        // flow handler's onBackPressed.
        assertEquals("CANCELLED", back.tokenResult)

        val failed = start()
        failed.paymentFlowHandler.onFailure("card declined")
        assertEquals("ERROR: card declined", failed.tokenResult)
    }
}
