/*
 * Tests validateCardAndNotify and CardValidator under Robolectric. Each test first starts
 * GatewayStub and inits the SDK in the sandbox. The validate helper returns either the failure
 * message or OK. It runs the check inline, or on an IO coroutine while it pumps the main looper.
 * events reads the event names the SDK logs under the SdkEvent tag, so tests can tell whether the
 * card API was reached.
 */
package app.cardvalidation

import android.os.Looper
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.cards.ValidationListener
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import core.AnalyticsManager
import core.ObjectFactory
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.GatewayStub

/** validateCardAndNotify against the gateway stand-in's card rules. */
@RunWith(RobolectricTestRunner::class)
class CardValidationTest {
    /**
     * Next calendar year, so the default expiry stays in the future whenever the tests run.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR) + 1
    private lateinit var factory: ObjectFactory

    /**
     * The defaults make a card that passes. Each test overrides only the field it breaks.
     */
    private fun card(number: String = "4111111111111111", cvv: String = "123", month: String = "07",
                     year: String = "${this.year}", name: String = "Asha Rao") =
        NewCardPaymentMode(number, name, cvv, month, year, "user-1")

    /** The message given to onValidationFailure, or OK; on the main dispatcher when onMain. */
    private fun validate(mode: NewCardPaymentMode, f: ObjectFactory = factory, onMain: Boolean = false): String? {
        // Set from inside the listener; only read after the call or job has finished.
        var result: String? = null
        val listener = object : ValidationListener {
            override fun onValidationSuccess() {
                // With onMain, success counts only if it arrives on the main looper; otherwise the
                // result is "off main" and the assertion against OK fails.
                result = if (!onMain || Looper.myLooper() == Looper.getMainLooper()) OK else "off main"
            }
            override fun onValidationFailure(errorMessage: String) { result = errorMessage }
        }
        // With onMain false, the call blocks in place and its flag is false. With onMain true, the
        // call is launched on Dispatchers.IO and the main looper is idled every 5 ms for up to 20
        // s, so callbacks posted to main can run.
        if (!onMain) {
            runBlocking { validateCardAndNotify(mode, f, false, listener) }
        } else {
            val job = CoroutineScope(Dispatchers.IO).launch { validateCardAndNotify(mode, f, true, listener) }
            val end = System.currentTimeMillis() + 20_000
            while (!job.isCompleted && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
        }
        return result
    }

    /**
     * Each SdkEvent log message is parsed as JSON and its "event" field kept, in log order and
     * with duplicates.
     */
    private fun events() = ShadowLog.getLogsForTag("SdkEvent").map { JSONObject(it.msg).getString("event") }

    @Before
    fun initSdk() {
        GatewayStub.start() // here, not in @BeforeClass: its TLS must be made with the test's security providers
        PhonePeKt.init(RuntimeEnvironment.getApplication(), PhonePeEnvironment.SANDBOX, "flow-1")
        factory = AnalyticsManager.getObjectFactory()
    }

    @Test
    fun validCardPassesAndWrongCvvFails() {
        assertEquals(OK, validate(card(), onMain = true))
        assertTrue(events().containsAll(listOf("CARD_VALIDATION_API_CALLED", "CARD_VALIDATION_API_SUCCESS")))
        // The same default number with a four-digit CVV is refused with the CVV message.
        assertEquals("Invalid CVV. Please enter a valid CVV.", validate(card(cvv = "1234")))
    }

    @Test
    fun emptyFieldsAreRefusedWithoutFetch() {
        assertEquals("Card details are empty. Please enter valid card details!", validate(card(name = "")))
        // An empty name is refused before any API call, so no CARD_VALIDATION_API_CALLED event is
        // logged.
        assertTrue("CARD_VALIDATION_API_CALLED" !in events())
    }

    @Test
    fun ruleFaults() {
        assertEquals("Invalid Card Number. Please enter a valid card number.", validate(card("4111111111111112")))
        // One month back from now. For example, if the current month index is 2, the card gets
        // month "02" and this year. In January, add rolls back to December of last year. Calendar
        // months are 0-based, hence the +1 before two-digit formatting.
        val last = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        assertEquals("Invalid Expiry Date. Please enter a valid expiry date.",
            validate(card(month = "%02d".format(last.get(Calendar.MONTH) + 1), year = "${last.get(Calendar.YEAR)}")))
        assertEquals("Invalid Card Holder Name. Please enter a valid card holder name.", validate(card(name = "R2D2")))
        // Two networks take the number: the first one's CVV length applies.
        val rules = JSONArray("""[{"cardNumberLength":"16","verification":"^4","cvvLength":"4"},
            {"cardNumberLength":"16","verification":"^4[0-9]{15}$","cvvLength":"3"}]""")
        // Called directly with a rule array instead of through a listener, so the outcome is read
        // from CardValidator.lastError.
        CardValidator.validateCardDetails(rules, card(), JSONObject("""{"verification":".+"}"""))
        assertEquals("Invalid CVV. Please enter a valid CVV.", CardValidator.lastError)
        // A factory without SDK init names no merchant: the stand-in refuses, its body is the message.
        val failure = validate(card(), ObjectFactory())
        // The refusal body comes back as the failure message and is parsed as JSON to read its
        // "message".
        assertEquals("X-MERCHANT-ID header missing", JSONObject(failure!!).getString("message"))
    }

    companion object {
        const val OK = "ok"
    }
}
