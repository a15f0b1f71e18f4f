package com.valdano.intent.sdk.api

import android.content.Context
import android.content.pm.PackageManager
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import core.AnalyticsManager
import core.ObjectFactory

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
        val appContext = context.applicationContext
        val metaData = appContext.packageManager
            .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA).metaData
        val merchantId = metaData?.getString(MERCHANT_ID)
            ?: throw PhonePeInitException("$MERCHANT_ID is missing from the app's manifest")
        val objectFactory = AnalyticsManager.getObjectFactory()
        objectFactory[MERCHANT_ID] = merchantId
        objectFactory[APP_ID] = metaData.getString(APP_ID)
        objectFactory["flowId"] = flowId
        objectFactory["environment"] = phonePeEnvironment.name
        ObjectFactory.appContext = appContext
    }

    @JvmStatic
    fun sendValidateUserResult(status: UserValidityStatus, callback: UserValidityCallback) {
        callback.onResponse(status)
    }

    private const val MERCHANT_ID = "com.valdano.android.sdk.MerchantId"
    private const val APP_ID = "com.valdano.android.sdk.AppId"
}
