/*
 * Payment mode kinds; startTransaction sends the chosen name to the payment screen.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

enum class BelreBexPaymentModeType {
    CARD,
    NET_BANKING,
    UPI_COLLECT,
    UPI_INTENT,
    PPE_INTENT,
    PAY_PAGE
}
