/*
 * Posts the payment itself. It reads the view model's request, which for cards already holds the
 * rebuilt card JSON, and builds a payload of paymentMode and sdkContext. The payload is sent with
 * the same auth and routing headers as EncryptionKeyCall. The caller reads redirectUrl from the
 * response body.
 */
package app.belrebex.viewmodel

import core.AnalyticsManager
import models.SdkContext
import network.HttpRequestExecutor
import network.NetworkResponse
import network.NetworkClientFactory
import payload.B2bPgPayloadBuilder
import logging.Logger
import utils.ApiUrlBuilder
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.paymentMode.BelreBexPaymentModeType
import org.json.JSONObject

internal class PgPaymentCall(private val viewModel: BelreBexViewModel) {

    suspend fun execute(): NetworkResponse {
        val factory = viewModel.objectFactory
        val request = viewModel.request

        // Its data becomes the sdkContext field of the payload.
        val context = factory.get(SdkContext::class.java)

        Logger.debug("APIHelperV2", "starting pg payment api call", null)
        val headers = mutableMapOf<String, String>()
        headers["Authorization"] =
            if (AnalyticsManager.useOAuthToken(factory)) "O-Bearer " + request.token else "Bearer " + request.token
        headers["x-routing-key"] = request.orderId
        val client = NetworkClientFactory.create(factory)

        // PAY_PAGE requests go to "/checkout/v2/sdk/pay" and every other mode to
        // "/payments/v2/sdk/pay", under the same environment prefix as the key call.
        val pathSuffix = if (request.paymentModeType == BelreBexPaymentModeType.PAY_PAGE.name) "/checkout" else "/payments"
        val environment = AnalyticsManager.getEnvironment(factory)
        val prefix = when (environment) {
            PhonePeEnvironment.SANDBOX, PhonePeEnvironment.STAGE, PhonePeEnvironment.STAGE_SIMULATOR -> "/apis/b2b-pg"
            else -> "/apis/pg"
        }

        val url = ApiUrlBuilder.build(factory, prefix, pathSuffix + "/v2/sdk/pay")

        val payloadBuilder = factory.get(B2bPgPayloadBuilder::class.java)

        // A malformed paymentModeJsonString is logged, and the payload is then sent without
        // paymentMode rather than failing the call.
        try {
            val paymentModeJson = JSONObject(request.paymentModeJsonString)
            payloadBuilder.add("paymentMode", paymentModeJson)
        } catch (e: Exception) {
            Logger.error("PgPaymentApi", "error while creating JSONObject from paymentModeJsonString : ${e.message}")
        }
        // Added whether or not paymentMode was.
        payloadBuilder.add("sdkContext", context.data)

        val body = payloadBuilder.toJsonString()
        return HttpRequestExecutor.execute(client, url, body, headers)
    }
}
