/*
 * Requests the gateway's encryption key for the current order, authenticating with the view
 * model's token and routing by its order id; BelreBexViewModel.pay() reads keyId and publicKey
 * from the returned body.
 */
package app.belrebex.viewmodel

import core.AnalyticsManager
import network.HttpRequestExecutor
import network.NetworkResponse
import network.NetworkClientFactory
import utils.ApiUrlBuilder
import com.valdano.intent.sdk.api.models.PhonePeEnvironment

internal class EncryptionKeyCall(private val viewModel: BelreBexViewModel) {

    suspend fun execute(): NetworkResponse {
        val factory = viewModel.objectFactory
        val request = viewModel.request
        val authToken = request.token
        val orderId = request.orderId

        val headers = mutableMapOf<String, String>()
        // The O-Bearer scheme is used when AnalyticsManager reports OAuth tokens, plain Bearer
        // otherwise.
        headers["Authorization"] =
            if (AnalyticsManager.useOAuthToken(factory)) "O-Bearer $authToken" else "Bearer $authToken"
        headers["x-routing-key"] = orderId

        val environment = AnalyticsManager.getEnvironment(factory)
        // Sandbox, stage and stage-simulator go through "/apis/b2b-pg", every other environment
        // through "/apis/pg".
        val prefix = when (environment) {
            PhonePeEnvironment.SANDBOX, PhonePeEnvironment.STAGE, PhonePeEnvironment.STAGE_SIMULATOR -> "/apis/b2b-pg"
            else -> "/apis/pg"
        }

        val url = ApiUrlBuilder.build(factory, prefix, "/payments/v2/sdk/encryption-key")
        val client = NetworkClientFactory.create(factory)

        // no request body is sent for this call
        return HttpRequestExecutor.execute(
            client = client,
            url = url,
            headers = headers
        )
    }
}
