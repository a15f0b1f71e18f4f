/*
 * Tests the web payment screen. Before each test, the gateway is started, PhonePeKt starts a
 * UPI-intent transaction from a plain activity, and the intent it launches opens BelreBexActivity.
 * The setup then waits for the WebView's first load. One test follows WebBridge app launches and
 * their results back into page JavaScript, including across activity recreation. The other checks
 * what each back-press dialog choice posts to WebViewModel and whether the screen finishes.
 */
package sdk.ui.webpayment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import results.BackPressResult
import results.WebViewResult
import stubs.GatewayStub
import utils.WebBridge
import webview.WebViewModel

@RunWith(RobolectricTestRunner::class)
class WebPaymentScreenTest {
    private lateinit var controller: ActivityController<BelreBexActivity>
    private lateinit var screen: BelreBexActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Looks the WebView up on the current screen each time, so after recreate it reads the new
     * activity's view.
     */
    private fun page() = shadowOf(screen.findViewById<WebView>(R.id.webView))

    @Before
    fun openThePage() {
        GatewayStub.start()
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhonePeKt.init(caller, PhonePeEnvironment.SANDBOX, "flow-1")
        PhonePeKt.startTransaction(caller, TransactionRequest("order-5", "token-5", UpiIntentPaymentMode("com.bank.app")), 5)
        // The intent the SDK started for result is the one the screen is built from.
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        controller = Robolectric.buildActivity(BelreBexActivity::class.java, intent).setup()
        screen = controller.get()
        // The page comes from the HTTPS gateway, so the loop idles the main looper until the
        // WebView records a loaded URL or 10 s pass.
        val end = System.currentTimeMillis() + 10_000
        while (page().lastLoadedUrl == null && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun appIntentsAndTheAppsResultReachThePage() {
        val bridge = page().getJavascriptInterface("WebBridge") as WebBridge
        // The gateway adds intentUrl only when the pay request named a targetApp; without one, the
        // !! throws.
        val intentUrl = GatewayStub.payments().last()["intentUrl"]!!
        val app = Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl)).setPackage("com.bank.app")
        val payActivity = ActivityInfo().apply { packageName = "com.bank.app"; name = "com.bank.app.Pay" }
        // Only com.bank.app gets a resolvable activity, so the later com.other.app call is
        // expected to start nothing and report APP_INTENT_LAUNCH_FAILED.
        shadowOf(screen.packageManager).addResolveInfoForIntent(app, ResolveInfo().apply { activityInfo = payActivity })

        bridge.invokeAppIntent("ctx", intentUrl, "com.bank.app", "onAppResult")
        idle()
        val launched = shadowOf(screen).nextStartedActivityForResult
        assertEquals(app.data, launched.intent.data)
        assertEquals("com.bank.app", launched.intent.`package`)
        assertTrue(page().lastLoadedUrl.contains("APP_INTENT_LAUNCH_SUCCESS"))

        // Passing the launched intent matches the pending request; the expected callback carries
        // the context "ctx" and only the result code, not the status extra.
        shadowOf(screen).receiveResult(launched.intent, Activity.RESULT_OK, Intent().putExtra("status", "SUCCESS"))
        idle()
        assertEquals("javascript:onAppResult('null'  , 'null' , 'ctx' , '{\"code\":\"RESULT_OK\"}')", page().lastLoadedUrl)

        bridge.invokeAppIntent("ctx", intentUrl, "com.other.app", "onAppResult")
        idle()
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        assertTrue(page().lastLoadedUrl.contains("APP_INTENT_LAUNCH_FAILED"))

        // the screen is recreated while the app is in front; the app's result still reaches the page's callback
        bridge.invokeAppIntent("ctx-2", intentUrl, "com.bank.app", "onSecondResult")
        idle()
        val relaunched = shadowOf(screen).nextStartedActivityForResult
        // Recreating between launch and result checks that the pending callback name
        // "onSecondResult" and context "ctx-2" survive into the new instance.
        screen = controller.recreate().get()
        idle()
        shadowOf(screen).receiveResult(relaunched.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals("javascript:onSecondResult('null'  , 'null' , 'ctx-2' , '{\"code\":\"RESULT_OK\"}')", page().lastLoadedUrl)
    }

    @Test
    fun backPressAsksFirst() {
        val posted = mutableListOf<Any>()
        // clear() drops anything already emitted, since observing LiveData that holds a value
        // delivers it at once.
        ViewModelProvider(screen)[WebViewModel::class.java].getResultLiveData().observeForever { posted += it }
        posted.clear()
        // Presses back and answers the newest dialog; 0 cancels it instead of clicking a button.
        fun answer(button: Int) {
            screen.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            if (button == 0) dialog.cancel() else dialog.getButton(button).performClick()
            idle()
        }

        answer(DialogInterface.BUTTON_NEGATIVE)
        answer(0)
        // Both the negative button and cancelling must post CANCELLED and leave the screen
        // running.
        assertEquals(listOf(WebViewResult.CANCELLED, WebViewResult.CANCELLED), posted)
        assertFalse(screen.isFinishing)

        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(BackPressResult.CONFIRMED, posted.last())
        assertTrue(screen.isFinishing)
        assertTrue(ShadowLog.getLogsForTag("SdkEvent").any { it.msg.contains("WEB_ACTIVITY_BACK_PRESSED") })
    }
}
