/*
 * Drives ThreeDsActivity under Robolectric with a challenge URL and checks how its WebView client
 * ends the activity. start returns the activity together with the WebView that the test expects as
 * the first child of the content view. Each case calls the client's callbacks directly instead of
 * loading real pages.
 */
package com.pelvodex.ev

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The String forms of shouldOverrideUrlLoading and onReceivedError that these tests call are
 * deprecated on Android.
 */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class ThreeDsActivityTest {

    private val challenge = "https://bank.test/challenge"

    private fun start(): Pair<ThreeDsActivity, WebView> {
        val arguments = hashMapOf("environment" to "staging", "threeDsUrl" to challenge)
        val intent = Intent().putExtra("arguments", arguments)
        val activity = Robolectric.buildActivity(ThreeDsActivity::class.java, intent).setup().get()
        return activity to activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
    }

    @Test
    fun loadsTheChallengeAndFollowsOrdinaryLinks() {
        val (activity, webView) = start()
        assertEquals(challenge, shadowOf(webView).lastLoadedUrl)
        // False lets the WebView load the page itself, and no result is set.
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://bank.test/step-2"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun redirectsAndLoadErrorsFinishWithTheirResults() {
        // Each case pairs the expected tokenResult with an event: a success redirect whose
        // cko-session-id becomes the result, a failure redirect with a fixed message, and a
        // host-lookup error whose description follows the prefix.
        val cases = listOf<Pair<String, (WebViewClient, WebView) -> Unit>>(
            "sid_123" to { client, view ->
                client.shouldOverrideUrlLoading(view, "https://success.payment.complete/?cko-session-id=sid_123")
            },
            "ERROR: 3DS Failed: No additional information provided." to { client, view ->
                client.shouldOverrideUrlLoading(view, "https://failure.payment.complete/")
            },
            "ERROR: 3DS Failed: net::ERR_NAME_NOT_RESOLVED" to { client, view ->
                client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", challenge)
            },
        )
        for ((expected, event) in cases) {
            // Each case gets a fresh activity, since the stub delivers only a request's first
            // outcome.
            val (activity, webView) = start()
            event(shadowOf(webView).webViewClient, webView)
            assertTrue(activity.isFinishing)
            assertEquals(expected, shadowOf(activity).resultIntent.getStringExtra("tokenResult"))
        }
    }
}
