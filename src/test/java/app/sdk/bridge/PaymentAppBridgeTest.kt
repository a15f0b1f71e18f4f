/*
 * Tests the bound-service bridge to the payment app under Robolectric. serve registers a Binder as
 * the service for the MerchantBridge intent aimed at the payment app's package, so binding hands
 * that Binder back. connect builds a BridgeServiceConnection for one method and binds it. await
 * pumps the main looper until a condition holds or it times out, because answers are posted to
 * main. @Before sets this app's versionName before init and stops unbinding from firing
 * onServiceDisconnected.
 */
package app.sdk.bridge

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.UserValidityStatus
import com.valdano.intent.sdk.api.UserValidityStatus.INVALID
import com.valdano.intent.sdk.api.UserValidityStatus.VALID
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import core.AnalyticsManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import sdk.ObjectFactoryBinder
import stubs.PaymentAppStub

@RunWith(RobolectricTestRunner::class)
class PaymentAppBridgeTest {
    /**
     * The test app's own PackageInfo, kept mutable so a test can change the version the SDK reads
     * after init.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val factory = AnalyticsManager.getObjectFactory()
    private val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)

    @Before
    fun initSdk() {
        info.versionName = "3.2"
        PhonePeKt.init(app, PhonePeEnvironment.STAGE, "flow-1")
        // Unbinding then does not also report a disconnect, so tests can count unbinds without an
        // extra callback.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
    }

    @Test
    fun showButtonCheckAnswersFromMerchantAndAppVersion() {
        // The stub knows no phones, accepts the factory's merchant id and is given "3.0". With
        // this app at 3.2 the check answers true; after lowering to 2.9 it answers false.
        serve(PaymentAppStub(setOf(), setOf(factory["com.valdano.android.sdk.MerchantId"] as String), "3.0"))
        val answers = mutableListOf<Boolean>()
        PhonePeKt.checkShowButton { answers += it }
        await { answers.size == 1 }
        info.versionName = "2.9"
        PhonePeKt.checkShowButton { answers += it }
        await { answers.size == 2 }
        assertEquals(listOf(true, false), answers)
    }

    @Test
    fun userCheckAnswersFromKnownNumbers() {
        val answers = mutableListOf<UserValidityStatus>()
        // Each check waits for exactly one more answer before the next starts, so answers line up
        // with calls.
        fun check(phone: String) {
            val n = answers.size + 1
            PhonePeKt.validateUser(phone) { answers += it }
            await { answers.size == n }
        }
        serve(PaymentAppStub(setOf(PHONE), setOf(), "1"))
        check(PHONE)
        check("9123456780")
        // Replaces the stub with a Binder whose reply is the bare string "isPhoneNumberValid"
        // rather than a JSON answer; the known number then comes back INVALID.
        serve(object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) =
                true.also { reply!!.writeNoException(); reply.writeString("isPhoneNumberValid") }
        })
        check(PHONE)
        assertEquals(listOf(VALID, INVALID, INVALID), answers)
    }

    @Test
    fun answerIsStoredUnderTheMethodAndReachesTheMainThread() {
        // Cleared first, so the equality below shows that this call stored the raw answer under
        // the method name.
        factory["validateUser"] = null
        val answers = mutableListOf<String?>()
        var onMain = false
        connect("validateUser", PaymentAppStub(setOf(PHONE), setOf(), "1")) {
            onMain = Looper.myLooper() == Looper.getMainLooper()
            answers += it
        }
        await { answers.size == 1 }
        assertTrue(onMain)
        assertTrue(JSONObject(answers[0]).getBoolean("isPhoneNumberValid"))
        assertEquals(answers[0], factory["validateUser"])
        assertTrue(ShadowLog.getLogsForTag("SdkEvent").any { "APP_RESULT" in it.msg })
    }

    @Test
    fun disconnectOrDeathDuringTheCallAnswersOnceWithFailure() {
        // Both cuts give one SERVICE_DISCONNECTED answer. Disconnect is expected to unbind that
        // connection once, binding death twice.
        failsOnce(1) { it.onServiceDisconnected(null) }
        failsOnce(2) { it.onBindingDied(null) }
    }

    @Test
    fun establishBridgeMakesNoTransaction() {
        var calls = 0
        val answers = mutableListOf<String?>()
        val conn = connect("establishBridge", object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = true.also { calls++ }
        }) { answers += it }
        // Waits a full 500 ms for a transaction that must not happen, then checks that no answer
        // was given and the connection was not unbound.
        await(500) { calls > 0 }
        assertEquals(0, calls)
        assertTrue(answers.isEmpty())
        assertFalse(conn in shadowOf(app).unboundServiceConnections)
    }

    /** The transaction waits in the stand-in while the connection is cut; the stand-in's answer comes after. */
    private fun failsOnce(unbinds: Int, cut: (ServiceConnection) -> Unit) {
        // entered shows the stub is inside onTransact; release holds it there for up to 5 s. The
        // cut therefore lands mid-call, and the stub's real answer arrives only afterwards.
        val entered = CountDownLatch(1)
        val release = CountDownLatch(1)
        val answers = mutableListOf<String?>()
        val conn = connect("validateUser", object : PaymentAppStub(setOf(PHONE), setOf(), "1") {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                entered.countDown()
                release.await(5, SECONDS)
                return super.onTransact(code, data, reply, flags)
            }
        }) { answers += it }
        await { entered.count == 0L }
        cut(conn)
        release.countDown()
        // Waits for the expected number of unbinds of this very connection, then idles main.
        // single() proves that the late stub answer did not add a second answer.
        await { shadowOf(app).unboundServiceConnections.count { it === conn } == unbinds }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("SERVICE_DISCONNECTED", JSONObject(answers.single()).getString("failureReason"))
    }

    /**
     * The method is bound with the constraint phoneNumber=PHONE. The Binder is registered before
     * bindService so the bind finds it.
     */
    private fun connect(method: String, binder: IBinder, answer: (String?) -> Unit) =
        BridgeServiceConnection(factory, SdkBridgeMethod(method, factory, Constraint("phoneNumber", PHONE)), answer)
            .also { serve(binder); it.bindService(bridgeIntent()) }

    private fun bridgeIntent() = Intent("com.valdano.app.external.sdksupport.MerchantBridge")
        .setPackage(ObjectFactoryBinder.packageName(factory))

    /**
     * Serves the Binder under component "Bridge" in the intent's package.
     */
    private fun serve(binder: IBinder) = shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        bridgeIntent(), ComponentName(bridgeIntent().`package`!!, "Bridge"), binder)

    private fun await(ms: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        // Polls every 5 ms, idling main each time, until done() is true or ms has passed; it does
        // not fail on timeout.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private companion object {
        const val PHONE = "9876543210"
    }
}
