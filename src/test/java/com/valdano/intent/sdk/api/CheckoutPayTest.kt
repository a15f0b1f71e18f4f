/*
 * Runs a payment end to end under Robolectric. A caller activity inits the SDK and calls
 * startTransaction with request code 7. The intent it started is used to build BelreBexActivity,
 * and the page is read from the WebView's last loaded URL. GatewayStub records each payment (its
 * body, decoded card number and returned page) and counts key fetches. Tests compare those
 * counters before and after a pay.
 */
package com.valdano.intent.sdk.api

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NetBankingPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentMode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.ui.webpayment.BelreBexActivity
import stubs.GatewayStub

@RunWith(RobolectricTestRunner::class)
class CheckoutPayTest {

    /**
     * Pays from a caller activity through the SDK; returns the page the payment screen opened
     * (after a recreation, as a rotation does, once the page was open: the page the new screen shows).
     */
    private fun pay(mode: PaymentMode, recreate: Boolean = false): String? {
        GatewayStub.start()
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhonePeKt.init(caller, PhonePeEnvironment.SANDBOX, "flow-1")
        PhonePeKt.startTransaction(caller, TransactionRequest("order-${mode.type}", "token-1", mode), 7)
        // The intent the SDK launched for a result, which carries the request extras the payment
        // screen pays with.
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(BelreBexActivity::class.java, intent).setup()
        val page = openedPage(screen.get())
        if (!recreate) return page
        // After recreate the test checks that the new screen shows the same page without a second
        // payment or key fetch, as the callers' assertions require.
        val again = screen.recreate().get()
        Thread.sleep(500) // room for a payment that the recreated screen would start
        shadowOf(Looper.getMainLooper()).idle()
        return openedPage(again)
    }

    /**
     * Polls every 20 ms for up to 10 s, idling main, because the page is loaded from an observer
     * after the payment call returns. Returns null if nothing loaded.
     */
    private fun openedPage(screen: Activity): String? {
        val webView = shadowOf(screen.findViewById<WebView>(R.id.webView))
        val end = System.currentTimeMillis() + 10_000
        while (webView.lastLoadedUrl == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return webView.lastLoadedUrl
    }

    @Test
    fun cardGoesOutEncryptedAndTheGatewayPageOpens() {
        // Read before paying so assertions are deltas; GatewayStub's records outlive a single
        // test.
        val keyFetches = GatewayStub.keyFetches()
        val page = pay(NewCardPaymentMode("4111111111111111", "Asha Rao", "123", "07", "2031", "u1"))

        val paid = GatewayStub.payments().last()
        // GatewayStub reports the card number it recovered while the raw body lacks it, so the
        // number was sent encrypted, with exactly one key fetch.
        assertEquals("4111111111111111", paid["cardNumber"])
        assertFalse(paid["body"]!!.contains("4111111111111111"))
        assertEquals(keyFetches + 1, GatewayStub.keyFetches())
        assertEquals(paid["page"], page)
    }

    @Test
    fun recreatedScreenPaysOnceAndShowsTheSamePage() {
        val keyFetches = GatewayStub.keyFetches()
        val payments = GatewayStub.payments().size
        val page = pay(NewCardPaymentMode("5555555555554444", "Ravi Iyer", "321", "11", "2030", "u2"), recreate = true)

        assertEquals(payments + 1, GatewayStub.payments().size)
        assertEquals(keyFetches + 1, GatewayStub.keyFetches())
        assertEquals(GatewayStub.payments().last()["page"], page)
    }

    @Test
    fun modeWithoutCardGoesOutAsItsJsonWithNoKeyFetched() {
        val keyFetches = GatewayStub.keyFetches()
        val mode = NetBankingPaymentMode("HDFC")
        val page = pay(mode)

        val paid = GatewayStub.payments().last()
        // A mode without card data goes out as its own JSON under "paymentMode", and the key-fetch
        // count stays unchanged.
        assertEquals(mode.getJsonRepresentation().toString(), JSONObject(paid["body"]!!).getJSONObject("paymentMode").toString())
        assertEquals(keyFetches, GatewayStub.keyFetches())
        assertEquals(paid["page"], page)
    }
}
