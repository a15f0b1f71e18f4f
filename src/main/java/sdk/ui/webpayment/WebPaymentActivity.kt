/*
 * Hosts a web payment page and lets it open external apps. The page calls invokeAppIntent, which
 * stores the callback name and context data, reports the launch outcome back through
 * sendBridgeCallback and starts the app through appLauncher. When the app returns,
 * onActivityResult sends the result to the same callback and logs an analytics event. Every
 * message to the page, and every back-dialog outcome, is posted to the WebViewModel result live
 * data. onCreate must run first, because it sets objectFactory and webViewModel, which the other
 * methods use.
 */
package sdk.ui.webpayment

import callbacks.ActivityCallbacks
import core.AnalyticsManager
import core.AnalyticsService
import core.ObjectFactory
import core.ServiceRegistry
import results.BackPressResult
import results.BridgeCallbackResult
import results.WebViewResult
import response.ResponseBuilder
import codes.ResultCode
import models.ActivityResultParser
import logging.Logger
import utils.Analytics
import sdk.ObjectFactoryBinder
import utils.WebBridge
import webview.WebViewModel
import handlers.BackPressHandler
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.valdano.intent.sdk.R

abstract class WebPaymentActivity : AppCompatActivity(), ActivityCallbacks {

    private lateinit var objectFactory: ObjectFactory
    /**
     * callbackUrl and contextData are set by invokeAppIntent and read by onActivityResult, so
     * onSaveInstanceState and onCreate carry them across recreation.
     */
    private var callbackUrl: String? = null
    private var contextData: String? = null
    private lateinit var webViewModel: WebViewModel
    private val backPressHandler = BackPressHandler()
    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches the started state.
     */
    private val appLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResult(result)
        }

    override fun invokeAppIntent(
        callBackData: String?,
        intentUrl: String,
        packageName: String?,
        callBackUrl: String?
    ) {
        Logger.debug("WebPaymentActivity", "invoking app intent, url=" + intentUrl, null)
        try {
            callbackUrl = callBackUrl
            contextData = callBackData
            val appIntentUri = Uri.parse(intentUrl)
            val message: String = String.format("request activity start for result for uri = {%s}.", appIntentUri)
            Logger.info("WebPaymentActivity", message)
            val intent = Intent(Intent.ACTION_VIEW, appIntentUri)
            // With no package name, the system may pick any app that handles the URI.
            if (!packageName.isNullOrBlank()) {
                intent.setPackage(packageName)
            }
            // A finishing activity neither launches the app nor answers the page.
            if (!isFinishing) {
                val intentMsg: String = String.format("starting activity for intent = {%s}.", intent)
                Logger.info("WebPaymentActivity", intentMsg)
                // On success the response goes in the fifth callback slot and is sent before the
                // app is launched; on failure the error goes in the second slot.
                if (intent.resolveActivity(packageManager) != null) {
                    val response = ResponseBuilder.build(ResultCode.APP_INTENT_LAUNCH_SUCCESS, null)
                    Analytics.log("SUCCESS", response)
                    sendBridgeCallback(callBackUrl, null, null, callBackData, response)
                    appLauncher.launch(intent)
                } else {
                    Logger.debug("WebPaymentActivity", "no pkg found to launch intent", null)
                    Analytics.log("FAILED", "INTENT_RESOLVE_ACTIVITY_NULL")
                    val result = ResponseBuilder.build(
                        ResultCode.APP_INTENT_LAUNCH_FAILED,
                        "INTENT_RESOLVE_ACTIVITY_NULL"
                    )
                    sendBridgeCallback(callBackUrl, result, null, callBackData, null)
                }
            }
        } catch (ex: Exception) {
            Logger.debug("WebPaymentActivity", "error in invokeAppIntent", ex)
            Analytics.log("FAILED", ex.localizedMessage)
            val failedResult = ResponseBuilder.build(ResultCode.GENERIC_EXCEPTION, ex.localizedMessage)
            sendBridgeCallback(callBackUrl, failedResult, null, callBackData, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activty_web_payment)
        // Requires a "data_factory" parcelable extra; without it the !! throws and the activity
        // does not start.
        objectFactory = intent.getParcelableExtra<ObjectFactory>("data_factory")!!
        webViewModel = ViewModelProvider(this).get(WebViewModel::class.java)
        // Sets the shared application context and registers the factory before any page callback
        // can use it.
        ObjectFactory.appContext = applicationContext
        val registry = objectFactory.get(ServiceRegistry::class.java)
        registry.put("ObjectFactory", objectFactory)

        ObjectFactoryBinder.bind(objectFactory)
        // the page's callback outlives a recreation while the launched app is in front
        callbackUrl = savedInstanceState?.getString("callbackUrl")
        contextData = savedInstanceState?.getString("contextData")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("callbackUrl", callbackUrl)
        outState.putString("contextData", contextData)
    }

    fun onActivityResult(result: ActivityResult?) {
        val resultCode = result!!.resultCode
        Logger.info("WebPaymentActivity", "result code from app: $resultCode")
        val extras = result.data

        val activityResultObj = ActivityResultParser.parse(extras)
        val payload = objectFactory.createParser("FAILED")

        // falls back to a FAILED payload when the app returned no parsable result
        var reason: String? = activityResultObj?.toString() ?: payload.toJsonString()

        val resultCodeEnum: ResultCode
        // Only RESULT_CANCELED keeps the reason; every other code counts as RESULT_OK with a null
        // reason. For example, code -1 gives RESULT_OK and null, while code 0 gives
        // RESULT_CANCELLED with the parsed extras or the FAILED payload.
        if (resultCode == Activity.RESULT_CANCELED) {
            resultCodeEnum = ResultCode.RESULT_CANCELLED
        } else {
            resultCodeEnum = ResultCode.RESULT_OK
            reason = null
        }

        val resultResponse = ResponseBuilder.build(resultCodeEnum, reason)

        // Reuses the callback and context saved by invokeAppIntent; the result goes in the fifth
        // slot.
        sendBridgeCallback(callbackUrl, null, null, contextData, resultResponse)

        val eventName = "CALLBACK_RETURNED_TO_WEB_FROM_ACTIVITY_RESULT"
        // A null callback or context is logged as an empty string.
        val eventData = mapOf(
            "request" to resultResponse,
            "context" to (contextData ?: ""),
            "callback" to (callbackUrl ?: "")
        )
        // Analytics errors are logged and swallowed, so they cannot disturb the result, which has
        // already been sent.
        try {
            val analyticsService = AnalyticsManager.getObjectFactory().get(AnalyticsService::class.java)
            val event = analyticsService.createEvent(eventName)
            for ((key, value) in eventData) {
                event.put(key, value)
            }
            analyticsService.send(event)
        } catch (ex: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
    }

    /**
     * Builds a javascript: call to the page function named by callBackUrl, with four single-quoted
     * arguments. escapeJs passes null through and %s prints it as null, so callBackUrl "cb" with
     * only resultResponse "ok" gives javascript:cb('null'  , 'null' , 'null' , 'ok').
     */
    override fun sendBridgeCallback(
        callBackUrl: String?,
        result: String?,
        failedJson: String?,
        context: String?,
        resultResponse: String?
    ) {
        val webBridge = objectFactory.get(WebBridge::class.java)
        val callbackString: String = String.format(
            "javascript:%s('%s'  , '%s' , '%s' , '%s')", callBackUrl, escapeJs(result), escapeJs(failedJson),
            escapeJs(context), escapeJs(resultResponse)
        )
        Logger.info("WebPaymentActivity", "onBridgeCallBack: " + callbackString)
        // Nothing is posted once the activity is finishing; postValue may be called from any
        // thread.
        if (!isFinishing) {
            webViewModel.getResultLiveData().postValue(BridgeCallbackResult(callbackString))
        }
    }

    // keeps values inside the single-quoted JavaScript string literals
    private fun escapeJs(value: String?): String? =
        value?.replace("\\", "\\\\")?.replace("'", "\\'")?.replace("\n", "\\n")?.replace("\r", "\\r")

    /**
     * Throws if called before onCreate has set the lateinit field.
     */
    fun getObjectFactory(): ObjectFactory {
        return objectFactory
    }

    /**
     * Final, so subclasses cannot replace the confirm dialog. super is not called, so back
     * finishes the activity only through onBackConfirmed.
     */
    final override fun onBackPressed() {
        backPressHandler.handle()
        val builder = AlertDialog.Builder(this)
        // A cancelled dialog posts the same CANCELLED result as No.
        builder.setOnCancelListener({ dialog -> onBackDialogCancelled(dialog) })
        builder.setCancelable(true)
            .setMessage(getString(R.string.payment_cancel_confirmation))
            .setPositiveButton(getString(R.string.yes)) { dialog, which -> onBackConfirmed(dialog, which) }
            .setNegativeButton(getString(R.string.no)) { dialog, which -> onBackDenied(dialog, which) }
            .show()
    }

    /**
     * Tells the result observer that the back press was cancelled, then closes the dialog.
     */
    fun onBackDenied(dialog: DialogInterface, which: Int) {
        Logger.info("WebPaymentActivity", "BACK_PRESSED: NO")
        webViewModel.getResultLiveData().postValue(WebViewResult.CANCELLED)
        dialog.dismiss()
    }

    fun onBackDialogCancelled(dialog: DialogInterface?) {
        webViewModel.getResultLiveData().postValue(WebViewResult.CANCELLED)
    }

    /**
     * Posts CONFIRMED before finishing; errors from the analytics event are swallowed and do not
     * block finish().
     */
    fun onBackConfirmed(dialog: DialogInterface, which: Int) {
        Logger.info("WebPaymentActivity", "BACK_PRESSED: YES")
        webViewModel.getResultLiveData().postValue(BackPressResult.CONFIRMED)
        val eventName = "WEB_ACTIVITY_BACK_PRESSED"
        try {
            val analyticsService = AnalyticsManager.getObjectFactory().get(AnalyticsService::class.java)
            val event = analyticsService.createEvent(eventName)
            analyticsService.send(event)
        } catch (ex: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
        finish()
    }
}
