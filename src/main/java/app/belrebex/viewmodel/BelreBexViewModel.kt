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
import org.json.JSONObject

internal class BelreBexViewModel(objectFactory: ObjectFactory, args: Bundle?) :
    BelreBexBaseViewModel(objectFactory, args) {

    var request: PaymentModeRequest

    init {
        val `object` = args?.getSerializable("request") as PaymentModeRequest
        request = `object`
    }

    private val job: CompletableJob = Job()
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)
    private val stateStore: PaymentStateStore = PaymentStateStore()

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    companion object {
        const val DEFAULT_VALUE = 0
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
