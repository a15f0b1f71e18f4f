/*
 * Runs the merchant-facing flow for fetching a user's saved payment instruments and for taking
 * consent to link them. The merchant first supplies a lifecycle scope, a
 * PhonePeUserAccountProvider and an ActivityResultCaller; getUserInstruments and linkPhonePe check
 * these and emit a not-initialized event instead of working when any they need is missing.
 * getUserInstruments stores the token and phone number, runs pre-checks and launches
 * SavedInstrumentsLauncher. handleApiResponse then either shows the link button, resolves
 * instruments or hides the button. linkPhonePe launches the consent URL taken from the last
 * response, and handleActivityResult re-runs getUserInstruments when consent succeeds.
 */
package com.valdano.intent.sdk.api.ppeInstruments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.LifecycleCoroutineScope
import com.valdano.intent.sdk.api.MerchantAPI
import app.instruments.ConsentGivenLauncher
import app.instruments.ConsentNotGivenAction
import app.instruments.HideLinkButtonAction
import app.instruments.SavedInstrumentsLauncher
import app.instruments.ShowLinkButtonLauncher
import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import core.AnalyticsManager
import core.ApiResultCallback
import core.ObjectFactory
import logging.Logger
import network.NetworkResponse
import network.SavedInstrumentsApi
import requests.UpiLiteRequest
import response.InstrumentsResponse
import response.ResponseType
import response.SavedInstrument
import sdk.ObjectFactoryBinder
import sdk.SdkApiName
import storage.SessionPreferences
import util.ConfigProvider
import util.JsonParser
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PhonePeUserAccount {

    private const val TAG = "PhonePeUserAccount"
    /**
     * Checked by getUserInstruments and linkPhonePe. It is the only receiver of
     * onInstrumentsReady, so results are dropped while it is null.
     */
    internal var phonePeUserAccountProvider: PhonePeUserAccountProvider? = null
    /**
     * Every UI-facing step is started through launchWhenStarted on this scope, so it waits until
     * the owner is at least STARTED. While this is null those steps are skipped without error.
     */
    private var lifecycleCoroutineScope: LifecycleCoroutineScope? = null
    /**
     * Created by setActivityResultCaller; every result it delivers is routed to
     * handleActivityResult.
     */
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * In this file it is assigned only in getUserInstruments, so code here that reads it first
     * would throw UninitializedPropertyAccessException.
     */
    internal lateinit var objectFactory: ObjectFactory
    /**
     * Kept so the saved-instruments fetch and the re-run after consent use the same number as the
     * merchant's call.
     */
    private var phoneNumber: String? = null

    /**
     * Set just before the consent intent is launched and cleared when its result arrives, so a
     * second linkPhonePe in between is refused.
     */
    private val intentLaunchInProgress = AtomicBoolean(false)

    /**
     * Empty until getUserInstruments stores the merchant token; an empty token is reported as
     * INVALID_TOKEN.
     */
    private var token = ""
    /**
     * Consent URL from the most recent CONSENT_NOT_GRANTED response, read later by linkPhonePe; it
     * stays empty until such a response arrives.
     */
    private var intentUri = ""

    /**
     * Returns "FAILED" only for an UNKNOWN type and "SUCCESS" for the three known types. This
     * includes a CONSENT_NOT_GRANTED response whose URL was rejected and reported as
     * INVALID_API_RESPONSE.
     */
    internal suspend fun handleApiResponse(
        instrumentsResponse: InstrumentsResponse,
        networkResponse: NetworkResponse
    ): String {
        // Unrecognised response types are treated as UNKNOWN
        val responseType = try {
            // A missing "type" becomes "", which valueOf rejects, so it lands in UNKNOWN as well.
            ResponseType.valueOf(instrumentsResponse["type"] as String? ?: "")
        } catch (e: IllegalArgumentException) {
            ResponseType.UNKNOWN
        }
        when (responseType) {
            ResponseType.CONSENT_NOT_GRANTED -> {
                Logger.info(TAG, "consent not granted type")
                // Saved in the field for linkPhonePe. A missing URL becomes "", which
                // isInvalidConsentUrl always rejects.
                intentUri = instrumentsResponse["intentUrl"] as String? ?: ""
                // The session id is stored before the URL is checked, so it is saved even when the
                // response is rejected.
                objectFactory.get(SessionPreferences::class.java)
                    .put("sessionId", instrumentsResponse["sessionId"] as String?)
                if (isInvalidConsentUrl(intentUri)) {
                    Logger.info(TAG, "invalid consent url")
                    // The raw response body goes through the intentUri parameter, so it reaches
                    // the provider and the "additionalInfo" event field.
                    sendInstrumentsReadyCallback(
                        InstrumentsResultCode.INVALID_API_RESPONSE,
                        intentUri = networkResponse.body
                    )
                } else {
                    Logger.info(
                        TAG,
                        "all good in getUserInstruments(consent not given), giving callback to show link button"
                    )
                    // The merchant event goes out at once, while the launcher runs only once the
                    // lifecycle is started.
                    SdkEventEmitter.sendOnShowLinkButtonMerchantCallback()
                    lifecycleCoroutineScope?.launchWhenStarted {
                        ShowLinkButtonLauncher.launch()
                    }
                }
            }
            // May suspend for up to two UPI Lite checks before the callback is sent.
            ResponseType.SAVED_INSTRUMENTS -> resolveInstruments(instrumentsResponse)
            ResponseType.CONSENT_NOT_AVAILABLE -> handleResponseConsentNotAvailable(instrumentsResponse)
            ResponseType.UNKNOWN -> {
                Logger.info(TAG, "unexpected type in response")
                // additionalInfo combines status and body, e.g. status 500 with body "{}" gives
                // "500, {}".
                sendInstrumentsReadyCallback(
                    InstrumentsResultCode.INVALID_API_RESPONSE,
                    intentUri = "${networkResponse.status}, ${networkResponse.body}"
                )
                return "FAILED"
            }
        }
        return "SUCCESS"
    }

    /**
     * The response is not read; this only hides the link button with CONSENT_NOT_AVAILABLE.
     */
    private suspend fun handleResponseConsentNotAvailable(instrumentsResponse: InstrumentsResponse) {
        sendHideLinkButtonCallback(LinkButtonHideReason.CONSENT_NOT_AVAILABLE)
    }

    /**
     * Uses the token and phoneNumber fields, so it depends on getUserInstruments having stored
     * them first.
     */
    internal suspend fun startGetSavedInstrumentsApiCall(baseUrl: String, sessionId: String?): NetworkResponse? {
        val timeout = objectFactory.get(ConfigProvider::class.java).store.preferences()
            .getInt("payment_options_api_timeout", 3000)
        // The stored limit is in milliseconds and defaults to 3000. If the fetch does not finish
        // in time, this returns null and SavedInstrumentsFetcher reports API_TIME_OUT.
        return withTimeoutOrNull(timeout.toLong()) {
            SavedInstrumentsApi.fetch(objectFactory, token, phoneNumber, baseUrl, sessionId)
        }
    }

    /**
     * Validates setup and input, then launches SavedInstrumentsLauncher. Every failed check
     * returns early, some with an error event and some with an instruments-ready callback.
     */
    @MerchantAPI
    @Throws(PhonePeInitException::class)
    @JvmStatic
    @JvmOverloads
    fun getUserInstruments(token: String, phoneNumber: String? = null) {
        // No provider callback is attempted here: without a scope or provider it could not be
        // delivered.
        if (lifecycleCoroutineScope == null || phonePeUserAccountProvider == null) {
            sendNotInitializedEvent(SdkApiName.SDK_GET_SAVED_INSTRUMENTS)
            Logger.error(TAG, "phonePeUserAccountNotInitialized")
            return
        }
        // Reported through the provider because scope and provider were already confirmed above.
        ObjectFactory.appContext ?: run {
            sendInstrumentsReadyCallback(InstrumentsResultCode.SDK_INIT_NOT_CALLED)
            return
        }
        Logger.info(TAG, "getUserInstruments called")
        SdkEventEmitter.sendSdkApiCalledOnMerchantCallback(
            SdkApiName.SDK_GET_SAVED_INSTRUMENTS
        )
        // Refreshed on every call, before any check below reads it.
        objectFactory = AnalyticsManager.getObjectFactory()
        this.token = token
        this.phoneNumber = phoneNumber
        ObjectFactory.put("KEY_PRIMER_TOKEN", token)
        // Fire-and-forget on the IO dispatcher. It is not awaited, so it runs alongside the checks
        // below.
        CoroutineScope(Dispatchers.IO).launch {
            AnalyticsManager.prefetch()
        }

        // This local shadows the intentUri field and only probes whether the installed app handles
        // the link scheme; the field keeps the last consent URL.
        val intentUri =
            if (AnalyticsManager.isSimEnabled(objectFactory)) "ppesim://linkinstruments"
            else "ppe://linkinstruments"

        // Checks run in order and the first failure wins, e.g. an empty token with the app also
        // missing reports only INVALID_TOKEN.
        val result = if (this.token.isEmpty()) {
            InstrumentsResultCode.INVALID_TOKEN
        } else if (!ObjectFactoryBinder.isPackageInstalled(
                ObjectFactory.appContext,
                ObjectFactoryBinder.packageName(objectFactory)
            )
        ) {
            InstrumentsResultCode.APP_NOT_INSTALLED
        } else if (!objectFactory.get(ConfigProvider::class.java).store.preferences()
                .getBoolean("payment_options_is_enabled", true)
        ) {
            // Reached only when payment_options_is_enabled is stored false; a missing key counts
            // as enabled.
            InstrumentsResultCode.FEATURE_NOT_ENABLED
        } else if ((ObjectFactory.appContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .activeNetworkInfo?.isConnectedOrConnecting != true
        ) {
            // A null activeNetworkInfo, meaning no active network, also fails this check.
            InstrumentsResultCode.NETWORK_UNAVAILABLE
        } else {
            val uri = Uri.parse(intentUri)
            val intent = Intent().apply {
                data = uri
                val packageName = ObjectFactoryBinder.packageName(objectFactory)
                setPackage(packageName)
            }
            if (ObjectFactoryBinder.resolveActivities(objectFactory, intent).isNullOrEmpty()) {
                // The app is installed but no activity of it resolves the link URI; null means
                // every check passed.
                InstrumentsResultCode.OLD_APP
            } else null
        }
        // A non-null code is reported to the provider and stops the call before the launcher.
        result?.let {
            Logger.info(TAG, "pre-checks failed with $it")
            sendInstrumentsReadyCallback(code = it)
            return
        }
        Logger.info(TAG, "pre-checks passed")
        lifecycleCoroutineScope?.launchWhenStarted {
            SavedInstrumentsLauncher.launch()
        }
    }

    /**
     * Requires scope, provider and launcher. It then rejects a bad consent URL and an app that
     * cannot handle it, both by hiding the link button, and refuses a second launch while one is
     * pending.
     */
    @MerchantAPI
    @JvmStatic
    fun linkPhonePe() {
        if (lifecycleCoroutineScope == null
            || phonePeUserAccountProvider == null || activityResultLauncher == null
        ) {
            sendNotInitializedEvent(SdkApiName.LINK_SAVED_INSTRUMENTS_STARTED)
            Logger.error(TAG, "phonePeUserAccountNotInitialized")
            return
        }
        Logger.info(TAG, "link ppe account called with $intentUri uri")
        SdkEventEmitter.sendSdkApiCalledOnPpeApp(
            sdkApiName = SdkApiName.LINK_SAVED_INSTRUMENTS_STARTED,
            metaData = mapOf("intentUri" to intentUri),
        )
        // Before any CONSENT_NOT_GRANTED response the field is "", so this path hides the button
        // with INVALID_CONSENT_URL.
        if (isInvalidConsentUrl(intentUri)) {
            sendHideLinkButtonCallback(LinkButtonHideReason.INVALID_CONSENT_URL)
            return
        }
        val uri = Uri.parse(intentUri)
        val intent = Intent().apply {
            data = uri
            val packageName = ObjectFactoryBinder.packageName(objectFactory)
            setPackage(packageName)
        }
        if (ObjectFactoryBinder.resolveActivities(objectFactory, intent).isNullOrEmpty()) {
            sendHideLinkButtonCallback(LinkButtonHideReason.PPE_APP_NOT_FOUND_TO_HANDLE_INTENT)
            return
        }
        Logger.info(TAG, "all good in link method")
        // A duplicate is reported as an instruments-ready callback with DUPLICATE_INTENT_LAUNCH,
        // not as a hide-button reason.
        if (intentLaunchInProgress.get()) {
            sendInstrumentsReadyCallback(
                InstrumentsResultCode.DUPLICATE_INTENT_LAUNCH,
                intentUri = intentUri
            )
            return
        }
        intentLaunchInProgress.set(true)
        Logger.info(TAG, "launching intent to take consent")
        SdkEventEmitter.sendPhonePeAppLaunched(
            metaData = mapOf(
                "intentUri" to intentUri,
                "intentHost" to (intent.data?.host ?: ""),
                "intentSchema" to (intent.data?.scheme ?: ""),
            )
        )
        // The outcome arrives asynchronously in handleActivityResult, which clears
        // intentLaunchInProgress.
        activityResultLauncher?.launch(intent)
    }

    /**
     * Replaces activityResultLauncher with a new registration. AndroidX requires a
     * lifecycle-owning caller to register before it reaches STARTED, so this belongs early, e.g.
     * in onCreate.
     */
    @MerchantAPI
    @JvmStatic
    fun setActivityResultCaller(activityResultCaller: ActivityResultCaller) {
        Logger.info(TAG, "setActivityResultCaller called")
        SdkEventEmitter.sendSdkApiCalledOnMerchantCallback(
            SdkApiName.SET_ACTIVITY_RESULT_CALLER
        )
        registerActivityResultCaller(activityResultCaller)
    }

    /**
     * Needed by getUserInstruments and linkPhonePe, and by every deferred callback in this object.
     */
    @MerchantAPI
    @JvmStatic
    fun setLifecycleCoroutineScope(lifecycleCoroutineScope: LifecycleCoroutineScope) {
        Logger.info(TAG, "setLifecycleCoroutineScope called")
        SdkEventEmitter.sendSdkApiCalledOnMerchantCallback(
            SdkApiName.SET_LIFECYCLE_COROUTINE_SCOPE
        )
        this.lifecycleCoroutineScope = lifecycleCoroutineScope
    }

    /**
     * Needed before getUserInstruments or linkPhonePe will proceed; it receives
     * onInstrumentsReady.
     */
    @MerchantAPI
    @JvmStatic
    fun setPhonePeUserAccountProvider(phonePeUserAccountProvider: PhonePeUserAccountProvider) {
        Logger.info(TAG, "setPhonePeUserAccountProvider called")
        SdkEventEmitter.sendSdkApiCalledOnMerchantCallback(
            SdkApiName.SET_PHONEPE_USER_ACCOUNT_PROVIDER
        )
        this.phonePeUserAccountProvider = phonePeUserAccountProvider
    }

    /**
     * Afterwards linkPhonePe fails its init check until a new caller is set.
     */
    @MerchantAPI
    @JvmStatic
    fun unsetActivityResultCaller() {
        Logger.info(TAG, "unsetActivityResultCaller called")
        activityResultLauncher?.unregister()
        activityResultLauncher = null
    }

    /**
     * Later deferred callbacks are skipped and both entry points report not-initialized.
     */
    @MerchantAPI
    @JvmStatic
    fun unsetLifecycleCoroutineScope() {
        Logger.info(TAG, "unsetLifecycleCoroutineScope called")
        lifecycleCoroutineScope = null
    }

    /**
     * Instrument results are no longer delivered, and both entry points report not-initialized.
     */
    @MerchantAPI
    @JvmStatic
    fun unsetPhonePeUserAccountProvider() {
        Logger.info(TAG, "unsetPhonePeUserAccountProvider called")
        phonePeUserAccountProvider = null
    }

    /**
     * Turns the response into Instrument models, saves the session id and checks UPI Lite and then
     * One Click Pay. It then sends SUCCESS and hides the link button with CONSENT_GRANTED, in that
     * order.
     */
    private suspend fun resolveInstruments(
        instrumentsResponse: InstrumentsResponse
    ) {
        Logger.info(TAG, "saved instr type")
        val savedInstruments = instrumentsResponse.run {
            // The parsed list is cached on the response, so resolving the same response again
            // skips parsing.
            instrumentsCache ?: let {
                val instrumentList = ArrayList<SavedInstrument>()

                (instrumentsResponse["instrumentList"] as JSONArray?)?.let { jsonArray ->
                    if (jsonArray.length() > 0) {
                        jsonArray
                    } else {
                        null
                    }
                }?.let { jsonArray ->
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        // An element that cannot be read is logged and skipped, and the rest are
                        // still parsed.
                        val jsonObject = (try {
                            jsonArray.get(i)
                        } catch (e: JSONException) {
                            Logger.error(
                                "AbstractJson",
                                String.format(
                                    "JSONException with msg = {%s} for the key {%s}",
                                    e.message,
                                    i
                                )
                            )
                            null
                        }) as JSONObject?
                        jsonObject?.let {
                            instrumentList.add(
                                JsonParser.parse(
                                    it.toString(),
                                    instrumentsResponse.objectFactory,
                                    SavedInstrument::class.java
                                )
                            )
                        }
                    }
                }

                // Cached even when empty, so a missing or empty array is not parsed again.
                instrumentsResponse.instrumentsCache = instrumentList

                instrumentList
            }
        }.map {
            // type, title, logoUrl and priority are cast as non-null, so a missing value makes the
            // cast throw. priority accepts any Number, e.g. 3.0 becomes 3.
            Instrument(
                type = it["type"] as String,
                title = it["title"] as String,
                subTitle = it["subTitle"] as String?,
                logoUrl = it["logoUrl"] as String,
                isAvailable = it.isAvailable,
                priority = (it["priority"] as Number).toInt(),
                networkLogoUrl = it["networkLogoUrl"] as String?,
                bankCode = it["bankCode"] as String?,
                id = (it["id"] as String?),
                metaInfo = it["metaInfo"],
                subType = (it["subType"] as String?),
                tokenBin = (it["tokenBin"] as String?),
                panRefNo = (it["panRefNo"] as String?)
            )
        }.toMutableList()

        objectFactory.get(SessionPreferences::class.java)
            .put("sessionId", instrumentsResponse["sessionId"] as String?)

        // Skipped in sim mode. Otherwise it needs amountToCheckForUpiLite above 0 and a non-blank
        // subEntityId, e.g. 500 with subEntityId "abc" triggers a network check, while 0 gives
        // false.
        val isUpiLiteAvailable = if (!AnalyticsManager.isSimEnabled(objectFactory)) {
            if (instrumentsResponse.params()["amountToCheckForUpiLite"] as Int? ?: 0 > 0
                && !(instrumentsResponse.params()["subEntityId"] as String?).isNullOrBlank()
            ) {
                isUpiLitePossible(
                    subEntityId = (instrumentsResponse.params()["subEntityId"] as String?) ?: "",
                    amount = ((instrumentsResponse.params()["amountToCheckForUpiLite"]
                        ?: 0) as Int).toLong(),
                )
            } else {
                false
            }
        } else {
            false
        }
        // Checked only when UPI Lite is false, using amountToCheck in the same request type. When
        // UPI Lite is true this is also true, so both instrument types are marked available.
        val isOcpPayPossible = if (!isUpiLiteAvailable) {
            if (AnalyticsManager.isSimEnabled(objectFactory)) {
                false
            } else {
                if (instrumentsResponse.params()["amountToCheck"] as Int? ?: 0 > 0
                    && !(instrumentsResponse.params()["subEntityId"] as String?).isNullOrBlank()
                ) {
                    isUpiLitePossible(
                        subEntityId = (instrumentsResponse.params()["subEntityId"] as String?) ?: "",
                        amount = ((instrumentsResponse.params()["amountToCheck"]
                            ?: 0) as Int).toLong(),
                    )
                } else {
                    false
                }
            }
        } else {
            isUpiLiteAvailable
        }
        Logger.info(
            TAG,
            "isOcpPayPossible = $isOcpPayPossible, isUpiLitePossible $isUpiLiteAvailable"
        )

        // appCommForOCPRequired is always true on this path; it only reaches the merchant event,
        // not the provider.
        sendInstrumentsReadyCallback(
            InstrumentsResultCode.SUCCESS,
            if (isOcpPayPossible || isUpiLiteAvailable) savedInstruments.map {
                // Only ONE_CLICK_PAY and UPI_LITE entries can change; every other instrument is
                // passed through as is.
                if (it.type == "ONE_CLICK_PAY" && isOcpPayPossible) {
                    Logger.info(TAG, "update OCP instrument")
                    it.updateAvailability(true)
                } else if (it.type == "UPI_LITE"
                    && isUpiLiteAvailable
                ) {
                    Logger.info(TAG, "update UpiLite instrument")
                    it.updateAvailability(true)
                } else {
                    it
                }
            } else {
                savedInstruments
            },
            appCommForOCPRequired = true
        )

        sendHideLinkButtonCallback(LinkButtonHideReason.CONSENT_GRANTED)
    }

    /**
     * Bridges the callback-based fetch into a suspend call. It waits for ApiResultCallback to
     * resume with the raw string, with no timeout of its own.
     */
    private suspend fun isUpiLitePossible(subEntityId: String, amount: Long): Boolean {
        val upiLiteRequest = UpiLiteRequest(objectFactory, subEntityId, amount)
        val response = suspendCoroutine<String> { cont ->
            AnalyticsManager.fetch(
                objectFactory,
                upiLiteRequest,
                ApiResultCallback(cont)
            )
        }
        return upiLiteRequest.parseResult(response)
    }

    /**
     * Clears the launch guard first so linkPhonePe works again whatever the outcome. RESULT_OK
     * with Status "SUCCESS" counts as consent given, any other status hides the button as
     * CONSENT_LIMIT_BREACHED, and any other result code runs ConsentNotGivenAction.
     */
    private fun handleActivityResult(result: ActivityResult) {
        intentLaunchInProgress.set(false)
        Logger.info(TAG, "got result from ppe app")
        SdkEventEmitter.sendPhonePeAppReturnedResult(
            metaData = mapOf(
                "resultCodeStr" to result.resultCode.toString(),
                "resultData" to (result.data?.extras?.getString("Status") ?: ""),
            )
        )
        if (result.resultCode == Activity.RESULT_OK) {
            val status = result.data?.extras?.getString("Status")
            if (status == "SUCCESS") {
                SdkEventEmitter.sendOnConsentGivenMerchantCallback()
                lifecycleCoroutineScope?.launchWhenStarted {
                    ConsentGivenLauncher.launch()
                }
                // Re-runs the whole flow with the stored token and phone number, including every
                // pre-check.
                getUserInstruments(token, phoneNumber)
            } else {
                sendHideLinkButtonCallback(LinkButtonHideReason.CONSENT_LIMIT_BREACHED)
            }
        } else {
            lifecycleCoroutineScope?.launchWhenStarted {
                ConsentNotGivenAction.execute()
            }
        }
    }

    /**
     * The method reference routes every result from this launcher to handleActivityResult.
     */
    private fun registerActivityResultCaller(activityResultCaller: ActivityResultCaller) {
        activityResultLauncher =
            activityResultCaller.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                ::handleActivityResult
            )
    }

    /**
     * The merchant event is sent immediately; HideLinkButtonAction waits for the lifecycle to be
     * started.
     */
    private fun sendHideLinkButtonCallback(reason: LinkButtonHideReason) {
        Logger.info(TAG, "sending hide link button callback with hide reason = ${reason.name}")
        SdkEventEmitter.sendOnHideLinkButtonMerchantCallback(reason)
        lifecycleCoroutineScope?.launchWhenStarted {
            HideLinkButtonAction(reason).execute()
        }
    }

    /**
     * Tallies instruments for the merchant event. For example, three instruments with two
     * available, one being an available ONE_CLICK_PAY, give sizes "3" and "2" with ocpEnabled
     * "true". A null list gives "0" and "false" throughout.
     */
    internal fun sendInstrumentsReadyCallback(
        code: InstrumentsResultCode,
        instruments: List<Instrument>? = null,
        intentUri: String? = null,
        appCommForOCPRequired: Boolean? = null
    ) {
        Logger.info(
            TAG, "sending instruments ready callback with code = $code, " +
                    "instrumentsSize = ${instruments?.size}, additionalInfo = $intentUri"
        )
        var enabledInstrumentsSize = 0
        var isUpiLiteEnabled = false
        var isOcpEnabled = false
        instruments?.forEach { instrument ->
            if (instrument.isAvailable) {
                enabledInstrumentsSize++
            }
            // If several instruments share this type, the last one decides the flag.
            if (instrument.type == "ONE_CLICK_PAY") {
                isOcpEnabled = instrument.isAvailable
            }
            if (instrument.type == "UPI_LITE") {
                isUpiLiteEnabled = instrument.isAvailable
            }
        }
        SdkEventEmitter.sendOnInstrumentsReadyMerchantCallback(
            mapOf(
                "resultCodeStr" to code.name,
                "instrumentsSizeStr" to (instruments?.size ?: 0).toString(),
                "enabledInstrumentsSizeStr" to enabledInstrumentsSize.toString(),
                "additionalInfo" to (intentUri ?: ""),
                "ocpEnabledStr" to isOcpEnabled.toString(),
                "upiLiteEnabledStr" to isUpiLiteEnabled.toString(),
                "appCommRequiredForOCP" to (appCommForOCPRequired
                    ?: false).toString()
            ),
        )
        // The provider gets only code, instruments and intentUri; the counts go only into the
        // event. Without a scope nothing is delivered.
        lifecycleCoroutineScope?.launchWhenStarted {
            phonePeUserAccountProvider?.onInstrumentsReady(
                code,
                instruments,
                intentUri,
            )
        }
    }

    private fun isInvalidConsentUrl(intentUri: String): Boolean {
        if (intentUri.isNotEmpty()) {
            if (!AnalyticsManager.isSimEnabled(objectFactory)
                && !intentUri.startsWith("ppe://linkinstruments")
            ) {
                return true
            } else if (AnalyticsManager.isSimEnabled(objectFactory)
                && !intentUri.startsWith("ppesim://linkinstruments")
            ) {
                return true
            }
        } else {
            return true
        }
        return false
    }

    /**
     * Records which of the three setup values were missing when the named entry point gave up.
     */
    private fun sendNotInitializedEvent(entryPoint: SdkApiName) {
        SdkEventEmitter.sendPhonePeUserAccountSdkError(
            "phonePeUserAccountNotInitialized",
            mapOf(
                "phonePeUserAccountFailureEntryPoint" to entryPoint.name,
                "isLifecycleCoroutineScopeInitialized" to (lifecycleCoroutineScope != null).toString(),
                "isPhonePeUserAccountProviderInitialized" to (phonePeUserAccountProvider != null).toString(),
                "isActivityResultLauncherInitialized" to (activityResultLauncher != null).toString()
            )
        )
    }

}
