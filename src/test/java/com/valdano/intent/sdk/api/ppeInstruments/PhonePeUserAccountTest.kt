package com.valdano.intent.sdk.api.ppeInstruments

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount.getUserInstruments
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount.linkPhonePe
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import core.AnalyticsManager
import core.ObjectFactory
import kotlinx.coroutines.runBlocking
import network.HttpRequestExecutor
import network.NetworkClientFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.ObjectFactoryBinder
import stubs.GatewayStub
import stubs.PaymentAppConsent

/** Saved instruments and account linking from a merchant's screen, against the gateway and payment-app stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PhonePeUserAccountTest {
    /**
     * Instrument results are recorded as the result code, then " TYPE=isAvailable" for each
     * instrument; the other callbacks record fixed words.
     */
    private val calls = mutableListOf<String>()
    private var info: String? = null
    private lateinit var activity: ComponentActivity

    @Before
    fun merchantScreen() {
        GatewayStub.start()
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).create()
        activity = screen.get()
        PhonePeUserAccount.setActivityResultCaller(activity)
        PhonePeUserAccount.setLifecycleCoroutineScope(activity.lifecycleScope)
        PhonePeUserAccount.setPhonePeUserAccountProvider(object : PhonePeUserAccountProvider {
            override fun onInstrumentsReady(resultCode: InstrumentsResultCode, instruments: List<Instrument>?, additionalInfo: String?) {
                calls += "$resultCode" + (instruments?.joinToString("") { " ${it.type}=${it.isAvailable}" } ?: "")
                info = additionalInfo
            }
            override fun showLinkButton() { calls += "show" }
            override fun hideLinkButton(reason: LinkButtonHideReason) { calls += "hide $reason" }
            override fun onConsentGiven() { calls += "given" }
            override fun onConsentNotGiven() { calls += "not given" }
        })
        // Started and resumed only after registration, so the SDK has the activity before it is
        // STARTED, the point after which AndroidX refuses activity-result registration.
        screen.start().resume()
    }

    @After
    fun leave() {
        PhonePeUserAccount.unsetActivityResultCaller()
        PhonePeUserAccount.unsetLifecycleCoroutineScope()
        PhonePeUserAccount.unsetPhonePeUserAccountProvider()
        // Restores what preChecksAndFailures changes: feature enabled, 3000 ms API timeout, no
        // stub delay.
        settings("""{"payment_options_is_enabled": true, "payment_options_api_timeout": 3000, "stub_delay_ms": 0}""")
    }

    @Test
    fun savedInstruments() {
        PhonePeKt.init(activity, PhonePeEnvironment.SANDBOX, "flow-j9")
        install(link = true)
        // GatewayStub answers per token and phone. The first token's account only offers linking;
        // the second returns instruments with consent already granted.
        getUserInstruments("tok-amara", "9812000011")
        expect("show")
        getUserInstruments("tok-bilal", "9812000022")
        expect("SUCCESS UPI_LITE=false ONE_CLICK_PAY=true UPI=true", "hide CONSENT_GRANTED")
    }

    @Test
    fun linking() {
        PhonePeKt.init(activity, PhonePeEnvironment.SANDBOX, "flow-j10")
        install(link = true)
        getUserInstruments("tok-chen", "9812000033")
        expect("show")
        linkPhonePe()
        // A refused consent reports "not given". The second link then succeeds, and the answer
        // helper returns "SUCCESS" before instruments arrive.
        PaymentAppConsent.answer(activity, false)
        expect("not given")
        linkPhonePe()
        assertEquals("SUCCESS", PaymentAppConsent.answer(activity, true))
        expect("given", "SUCCESS UPI_LITE=true UPI=true", "hide CONSENT_GRANTED")
    }

    @Test
    fun preChecksAndFailures() {
        // With no app context the SDK counts as not initialised, even before the token is checked.
        ObjectFactory.appContext = null
        getUserInstruments("tok-amara", "9812000011")
        expect("SDK_INIT_NOT_CALLED")
        PhonePeKt.init(activity, PhonePeEnvironment.SANDBOX, "flow-j9")
        // An empty token is refused before any check for the payment app.
        getUserInstruments("", "9812000011")
        expect("INVALID_TOKEN")
        getUserInstruments("tok-amara", "9812000011")
        expect("APP_NOT_INSTALLED")
        // From here on the app is installed but lacks the link activity.
        install(link = false)
        settings("""{"payment_options_is_enabled": false}""")
        getUserInstruments("tok-amara", "9812000011")
        // With the feature off, FEATURE_NOT_ENABLED comes before any network or version check.
        expect("FEATURE_NOT_ENABLED")
        settings("""{"payment_options_is_enabled": true}""")
        val connectivity = activity.applicationContext.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        // With no active network, NETWORK_UNAVAILABLE is reported; afterwards the saved network is
        // put back.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        getUserInstruments("tok-amara", "9812000011")
        expect("NETWORK_UNAVAILABLE")
        shadowOf(connectivity).setActiveNetworkInfo(network)
        getUserInstruments("tok-amara", "9812000011")
        // Network restored, but the installed app lacks the link activity, which is reported as
        // OLD_APP.
        expect("OLD_APP")

        install(link = true)
        // This phone does not belong to the token, so the gateway answers 401. additionalInfo
        // carries the status and body joined by ", ".
        getUserInstruments("tok-amara", "9812000022")
        expect("INVALID_API_RESPONSE")
        assertEquals("""401, {"code": "UNAUTHORIZED", "message": "token not valid for this phone"}""", info)
        // A 200 ms timeout against a 2 s stub delay must give API_TIME_OUT well under 2 s. The
        // handler collects exceptions thrown when the abandoned fetch answers late; none may
        // occur.
        settings("""{"payment_options_api_timeout": 200, "stub_delay_ms": 2000}""")
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        val asked = System.currentTimeMillis()
        getUserInstruments("tok-amara", "9812000011")
        expect("API_TIME_OUT")
        assertTrue(System.currentTimeMillis() - asked < 2000)
        Thread.sleep(2000) // the stand-in answers the abandoned fetch
        shadowOf(Looper.getMainLooper()).idle()
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), uncaught)
        settings("""{"payment_options_api_timeout": 3000, "stub_delay_ms": 0}""")
        getUserInstruments("tok-amara", "9812000011")
        expect("show")
        linkPhonePe()
        // A second link while the first consent is pending is refused as DUPLICATE_INTENT_LAUNCH,
        // and the first launch still gets its answer.
        linkPhonePe()
        expect("DUPLICATE_INTENT_LAUNCH")
        PaymentAppConsent.answer(activity, false)
        expect("not given")
    }

    /** The payment app, with or without the activity that opens its link. */
    private fun install(link: Boolean) {
        // The payment app's package name comes from ObjectFactoryBinder.
        val app = ObjectFactoryBinder.packageName(AnalyticsManager.getObjectFactory())
        val packages = shadowOf(activity.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = app; applicationInfo = ApplicationInfo().apply { packageName = app } })
        if (link) {
            val linkActivity = ComponentName(app, "$app.LinkActivity")
            packages.addActivityIfNotPresent(linkActivity)
            packages.addIntentFilterForActivity(linkActivity, IntentFilter(Intent.ACTION_VIEW).apply {
                addDataScheme("ppe")
                addDataAuthority("linkinstruments", null)
            })
        }
    }

    /** The merchant's settings at the gateway, then fetched into the SDK's config store. */
    private fun settings(json: String) = runBlocking {
        // Posts the JSON to the config path, then prefetch pulls it into the SDK's config store,
        // so the next call sees it.
        HttpRequestExecutor.execute(NetworkClientFactory.create(null), "https://sdk.example/apis/pg/sdk/v1/config", json)
        AnalyticsManager.prefetch()
    }

    private fun expect(vararg wanted: String) {
        // Up to 200 rounds of 25 ms (about 5 s), stopping once enough calls arrived. The exact
        // comparison also fails on extra calls.
        for (i in 0 until 200) {
            if (calls.size >= wanted.size) break
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(wanted.toList(), calls.toList())
        calls.clear()
    }
}
