package com.valdano.intent.sdk.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.belrebex.model.PaymentModeRequest
import app.callback.SdkResponseCallback
import app.callback.UserValidityCallbackHandler
import app.sdk.bridge.BridgeServiceConnection
import app.sdk.bridge.Constraint
import app.sdk.bridge.SdkBridgeMethod
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import core.AnalyticsManager
import core.ObjectFactory
import sdk.ObjectFactoryBinder
import sdk.ui.webpayment.BelreBexActivity

/** The SDK's entry points for merchants. */
object PhonePeKt {

    /**
     * SDK init: fills the global factory with the app context, the app's AppId / MerchantId
     * meta-data, the flow id and the environment.
     */
    @MerchantAPI
    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun init(context: Context, phonePeEnvironment: PhonePeEnvironment, flowId: String) {
        // Only the application context is kept, so a passed activity is not held past its life.
        val appContext = context.applicationContext
        // metaData is null when the manifest declares none, and init then fails on the missing
        // merchant id.
        val metaData = appContext.packageManager
            .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA).metaData
        val merchantId = metaData?.getString(MERCHANT_ID)
            ?: throw PhonePeInitException("$MERCHANT_ID is missing from the app's manifest")
        val objectFactory = AnalyticsManager.getObjectFactory()
        objectFactory[MERCHANT_ID] = merchantId
        // AppId is optional; a missing entry stores null.
        objectFactory[APP_ID] = metaData.getString(APP_ID)
        objectFactory["flowId"] = flowId
        // Stored by name; AnalyticsManager.getEnvironment reads it back with valueOf.
        objectFactory["environment"] = phonePeEnvironment.name
        // Set after the values, so appContext is non-null only once they are stored.
        ObjectFactory.appContext = appContext
    }

    /** Asks the payment app whether to show its button; the answer comes on the main thread. */
    @MerchantAPI
    @JvmStatic
    fun checkShowButton(callback: ShowPhonePeCallback) =
        callBridge("showButton", SdkResponseCallback(callback))

    /** Asks the payment app whether the phone number is one of its users'; answers on the main thread. */
    @MerchantAPI
    @JvmStatic
    fun validateUser(phoneNumber: String, callback: UserValidityCallback) =
        callBridge("validateUser", UserValidityCallbackHandler(callback), Constraint("phoneNumber", phoneNumber))

    /** Binds the payment app's bridge service, which runs the method and hands its answer on. */
    private fun callBridge(methodName: String, answer: (String?) -> Unit, vararg extra: Constraint) {
        val objectFactory = AnalyticsManager.getObjectFactory()
        // The service is looked up in the pinned payment-app package, or the one chosen by
        // environment.
        BridgeServiceConnection(objectFactory, SdkBridgeMethod(methodName, objectFactory, *extra), answer)
            .bindService(Intent(BRIDGE_ACTION).setPackage(ObjectFactoryBinder.packageName(objectFactory)))
    }

    /** Pays (after init) on the SDK's payment screen; its result comes back to the activity with requestCode. */
    @MerchantAPI
    @JvmStatic
    fun startTransaction(activity: Activity, request: TransactionRequest, requestCode: Int) {
        // The mode travels as its type name plus JSON, so the request stays Serializable for the
        // intent extra.
        val paymentModeRequest = PaymentModeRequest(
            request.token, request.orderId, request.paymentMode.type.name,
            request.paymentMode.getJsonRepresentation().toString()
        )
        // Only the factory's values cross in the Parcel; the activity's copy builds its services
        // again.
        val intent = Intent(activity, BelreBexActivity::class.java)
            .putExtra("data_factory", AnalyticsManager.getObjectFactory())
            .putExtra("request", paymentModeRequest)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Hands the status straight to the callback, on the caller's thread.
     */
    @JvmStatic
    fun sendValidateUserResult(status: UserValidityStatus, callback: UserValidityCallback) {
        callback.onResponse(status)
    }

    private const val MERCHANT_ID = "com.valdano.android.sdk.MerchantId"
    private const val APP_ID = "com.valdano.android.sdk.AppId"
    private const val BRIDGE_ACTION = "com.valdano.app.external.sdksupport.MerchantBridge"
}
