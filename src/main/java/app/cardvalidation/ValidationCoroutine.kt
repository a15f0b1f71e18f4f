/*
 * Checks that all five card fields are non-empty and, if so, delegates to
 * CardValidator.validateCard, which fetches the network rules and leaves its reason in the shared
 * CardValidator.lastError. Records a final-response analytics event with the outcome, adding
 * lastError as the reason on failure. Then calls the listener's success or failure callback,
 * switching to Dispatchers.Main first when isValidatable is true.
 */
package app.cardvalidation

import core.AnalyticsManager
import core.AnalyticsService
import core.ObjectFactory
import logging.Logger
import com.valdano.intent.sdk.api.cards.ValidationListener
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Validates the provided card details using backend rules and notifies the listener of the result.
 *
 * @param paymentMode NewCardPaymentMode containing card details to validate
 * @param objectFactory ObjectFactory instance used to build the validation request
 * @param isValidatable true if the listener is to be notified on the main dispatcher
 * @param listener ValidationListener to notify of success or failure
 */
suspend fun validateCardAndNotify(
    paymentMode: NewCardPaymentMode,
    objectFactory: ObjectFactory,
    isValidatable: Boolean,
    listener: ValidationListener
) {
    Logger.debug("NewCardAdditionValidation", "Validating card details", null)
    var isCardValid = false
    // If any field is empty, the rules fetch and its analytics events are skipped entirely.
    if (!paymentMode.cardNumber.isEmpty() && !paymentMode.cvv.isEmpty() && !paymentMode.expiryMonth.isEmpty() && !paymentMode.expiryYear.isEmpty() && !paymentMode.cardHolderName.isEmpty()) {
        isCardValid = CardValidator.validateCard(paymentMode, objectFactory)
    } else {
        // Written to the same shared field that validateCard fills, so the failure branch reads
        // one source for its reason.
        CardValidator.lastError = "Card details are empty. Please enter valid card details!"
    }

    // True only when validateCard returned true, meaning lastError was empty after every rule
    // check passed.
    if (isCardValid) {
        Logger.debug("NewCardAdditionValidation", "Card validation successful", null)
        val finalResponseMap = HashMap<String?, Any?>()
        finalResponseMap.put("isCardValidationSuccess", true)

        // Analytics errors are logged and swallowed, so the listener is still notified.
        try {
            val analyticsService = AnalyticsManager.getObjectFactory().get(
                AnalyticsService::class.java
            )
            val event = analyticsService.createEvent("VALIDATE_CARD_INFO_SDK_FINAL_RESPONSE_SENT")
            for (entry in finalResponseMap.entries) {
                event.addParam(entry.key, entry.value)
            }
            analyticsService.sendEvent(event)
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event")
        }

        if (isValidatable) {
            // withContext suspends this coroutine until the callback has run on the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                listener.onValidationSuccess()
            }
        } else {
            listener.onValidationSuccess()
        }
    } else {
        // Holds the parse, fetch, rule or empty-field message that was written last.
        val errorMessage = CardValidator.lastError
        Logger.error("NewCardAdditionValidation", "Card validation failed: $errorMessage")
        val finalResponseMap = HashMap<String?, Any?>()
        finalResponseMap.put("isCardValidationSuccess", false)
        finalResponseMap.put("cardValidationStatusReason", errorMessage)

        try {
            val analyticsService = AnalyticsManager.getObjectFactory().get(
                AnalyticsService::class.java
            )
            val event = analyticsService.createEvent("VALIDATE_CARD_INFO_SDK_FINAL_RESPONSE_SENT")
            for (entry in finalResponseMap.entries) {
                event.addParam(entry.key, entry.value)
            }
            analyticsService.sendEvent(event)
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event")
        }

        if (isValidatable) {
            // setFlag is called only on this failure path with isValidatable true, and before the
            // listener is notified.
            ObjectFactory.setFlag("isExternalCardValidation", null)
            withContext(Dispatchers.Main) {
                listener.onValidationFailure(errorMessage)
            }
        } else {
            listener.onValidationFailure(errorMessage)
        }
    }
}
