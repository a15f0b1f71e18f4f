package models

import core.ObjectFactory
import org.json.JSONObject

/** Who is paying through the SDK: merchant, app, flow and host package. */
class SdkContext(private val objectFactory: ObjectFactory) {
    /**
     * Built anew on every read; keys whose value is null are left out of the JSON.
     */
    val data: JSONObject
        get() = JSONObject()
            .put("merchantId", objectFactory["com.valdano.android.sdk.MerchantId"])
            .put("appId", objectFactory["com.valdano.android.sdk.AppId"])
            .put("flowId", objectFactory["flowId"])
            .put("packageName", objectFactory.context?.packageName)
}
