/*
 * Runs one payment for the request read from the screen's arguments. For card payments it first
 * fetches the gateway's encryption key through EncryptionKeyCall, rebuilds the card as a
 * NewCardPaymentMode and writes its JSON back into request. PgPaymentCall then reads request from
 * this model and posts it. The redirectUrl from that response lands in the state store's live
 * data. Both call classes read request and objectFactory from this instance, so the card rewrite
 * must finish before PgPaymentCall runs.
 */
package app.belrebex.viewmodel

import core.ObjectFactory
import state.PaymentStateStore
import android.os.Bundle
import app.belrebex.model.PaymentModeRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.lifecycle.LiveData
import com.valdano.intent.sdk.api.models.transaction.paymentMode.BelreBexPaymentModeType
import logging.Logger
import org.json.JSONObject

internal class BelreBexViewModel(objectFactory: ObjectFactory, args: Bundle?) :
    BelreBexBaseViewModel(objectFactory, args) {

    /**
     * Mutable because pay() swaps in a copy that carries the card JSON; the call classes read the
     * current value from here.
     */
    var request: PaymentModeRequest

    init {
        // Precondition: args holds a PaymentModeRequest under "request"; with null args or a
        // missing entry the cast throws.
        request = args?.getSerializable("request") as PaymentModeRequest
    }

    private val job: CompletableJob = Job()
    /**
     * The Main dispatcher is needed because the launched block assigns LiveData.value, which must
     * run on the main thread; the job lets onCleared cancel the block.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)
    private val stateStore: PaymentStateStore = PaymentStateStore()
    /**
     * Never reset, so after a failure later calls return the same live data holding null and do
     * not retry.
     */
    private var paying = false

    /**
     * Runs the payment on this model's scope, once: a recreated screen gets the same live data.
     * A card goes out encrypted with the gateway's key.
     * The page to open arrives in the live data: null when the payment did not go through.
     */
    fun pay(): LiveData<String?> {
        if (paying) return stateStore.pageUrl
        paying = true
        coroutineScope.launch {
            // Any exception from either call, or from a missing keyId, publicKey or redirectUrl,
            // is logged and ends here as null.
            stateStore.pageUrl.value = runCatching {
                if (request.paymentModeType == BelreBexPaymentModeType.CARD.name) {
                    val key = JSONObject(EncryptionKeyCall(this@BelreBexViewModel).execute().body)
                    val card = parseCardPaymentMode(request.paymentModeJsonString, key.getLong("keyId"), key.getString("publicKey"))
                    request = request.copy(paymentModeJsonString = card.getJsonRepresentation().toString())
                }
                JSONObject(PgPaymentCall(this@BelreBexViewModel).execute().body).getString("redirectUrl")
            }.onFailure { Logger.error("BelreBexViewModel", "payment failed: ${it.message}") }.getOrNull()
        }
        return stateStore.pageUrl
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Expects content holding cardDetails {cardNumber, cvv, cardHolderName, expiry {month,
         * year}} and a top-level merchantUserId. A missing leaf field becomes an empty string
         * through optString, but a missing cardDetails or expiry yields "" and JSONObject("")
         * throws.
         */
        fun parseCardPaymentMode(content: String?, encryptionKeyId: Long?, encryptionKey: String?): NewCardPaymentMode {
            val json = JSONObject(content)
            val cardDetails = json.optString("cardDetails")

            val details = JSONObject(cardDetails)

            val cardNumber = details.optString("cardNumber")
            val cvv = details.optString("cvv")

            val cardHolderName = details.optString("cardHolderName")
            val expiry = details.optString("expiry")

            val objExpiry = JSONObject(expiry)
            val month = objExpiry.optString("month")
            val year = objExpiry.optString("year")

            val merchantUserId = json.optString("merchantUserId")

            return NewCardPaymentMode(
                cardNumber, cardHolderName, cvv,
                month, year, merchantUserId, encryptionKeyId, encryptionKey
            )
        }
    }
}
