package app.belrebex.model

import java.io.Serializable

/** One payment: the order, its token and the payment mode as type name and JSON. */
data class PaymentModeRequest(
    val token: String,
    val orderId: String,
    val paymentModeType: String,
    val paymentModeJsonString: String
) : Serializable
