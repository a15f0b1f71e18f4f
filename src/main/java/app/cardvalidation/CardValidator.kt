package app.cardvalidation

import core.AnalyticsManager
import core.AnalyticsService
import core.ObjectFactory
import logging.Logger
import network.ApiResponse
import network.HttpRequestExecutor
import network.NetworkClientFactory
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

/**
 * CardValidator provides methods to validate card details and fetch card validation configuration from the backend.
 *
 * The validation includes:
 * - Fetching card validation rules from the API
 * - Validating card number, CVV, expiry date, and cardholder name using regex and business logic
 * - Luhn algorithm for card number validation
 * - Custom expiry date validation
 * - Sending analytics events for validation status
 * - Logging errors and debug information
 *
 * Key Components:
 * - lastError: Stores the last error message encountered during validation
 * - fetchCardValidationData: Fetches validation rules from the backend
 * - isExpiryInFuture: Checks if the provided expiry date is in the future
 * - validateCardDetails: Performs the actual validation logic
 * - validateCard: Orchestrates the validation and analytics reporting
 */
object CardValidator {
    /** Stores the last error message encountered during validation */
    @JvmField
    var lastError: String = ""

    /**
     * Returns true only when the fetched rules parse and every field passes; on any other outcome
     * lastError holds the reason and false is returned.
     */
    public suspend fun validateCard(
        paymentMode: NewCardPaymentMode,
        objectFactory: ObjectFactory
    ): Boolean {
        val response = fetchCardValidationData(objectFactory)
        if (response.isSuccess) {
            Logger.debug("NewCardAdditionValidation", "Card validation data fetched successfully", null)
            try {
                val analyticsService = AnalyticsManager.getObjectFactory().get(
                    AnalyticsService::class.java
                )
                analyticsService.sendEvent(analyticsService.createEvent("CARD_VALIDATION_API_SUCCESS"))
            } catch (e: Exception) {
                Logger.error("EventDebug", "error in send event")
            }
            try {
                val jsonResponse = JSONObject(response.body)
                val cardsRegex = jsonResponse.getJSONArray("networks")
                val cardHolderRegex = jsonResponse.getJSONObject("cardHolderName")
                validateCardDetails(cardsRegex, paymentMode, cardHolderRegex)
                // validateCardDetails signals failure only through lastError, so an empty string
                // here is the success condition.
                return lastError.isEmpty()
            } catch (e: Exception) {
                Logger.error(
                    "NewCardAdditionValidation",
                    "Error parsing card validation data: " + e.message
                )
                // A missing "networks" array or "cardHolderName" object, or a malformed body,
                // lands here, so lastError is never left empty on this path.
                lastError = e.message ?: "Error parsing card validation data"
                return false
            }
        } else {
            val errorMap: MutableMap<String?, String?> = HashMap<String?, String?>()
            errorMap.put("errorMessage", response.body)
            try {
                val analyticsService = AnalyticsManager.getObjectFactory().get(
                    AnalyticsService::class.java
                )
                val event = analyticsService.createEvent("CARD_VALIDATION_API_FAILURE")
                for (entry in errorMap.entries) {
                    event.addParam(entry.key, entry.value)
                }
                analyticsService.sendEvent(event)
            } catch (e: Exception) {
                Logger.error("EventDebug", "error in send event")
            }
            Logger.error(
                "NewCardAdditionValidation",
                "Card validation data fetched successfully but with error: " + response.body
            )
            // The raw response body becomes the user-facing error, so a failed fetch reports
            // whatever text the backend sent.
            lastError = response.body
            return false
        }
    }

    /**
     * Validates the card details using the provided payment mode and backend validation rules.
     *
     * @param cardsRegex JSONArray containing card validation rules from the API
     * @param paymentMode NewCardPaymentMode containing card details to validate
     * @param cardHolderRegex JSONObject containing cardholder name validation rules
     */
    @JvmStatic
    fun validateCardDetails(
        cardsRegex: JSONArray,
        paymentMode: NewCardPaymentMode,
        cardHolderRegex: JSONObject?
    ) {
        // The first network whose length, pattern and checksum all accept the number wins; later
        // networks are not tried, so array order sets which CVV rule applies.
        var networkObject: JSONObject? = null
        var index = 0
        while (index < cardsRegex.length()) {
            val node = cardsRegex.getJSONObject(index)
            if (isValidCardNumber(paymentMode.cardNumber, node)) {
                networkObject = node
                break
            }
            index++
        }

        if (networkObject == null) {
            lastError = "Invalid Card Number. Please enter a valid card number."
            return
        }

        val cvv = paymentMode.cvv
        val cvvLength = networkObject.optString("cvvLength")
        Logger.debug("NewCardAdditionValidation", "Validating CVV", null)
        // Both checks must hold: the CVV must be 3 or 4 digits and also exactly the network's
        // cvvLength. A missing cvvLength gives an empty string and toInt throws, which the caller
        // reports as a parse error.
        if (!(cvv.matches("^[0-9]{3,4}$".toRegex()) && cvv.length == cvvLength.toInt())) {
            lastError = "Invalid CVV. Please enter a valid CVV."
            return
        }

        val expiryMonth: String? = paymentMode.expiryMonth
        val expiryYear: String? = paymentMode.expiryYear
        Logger.debug("NewCardAdditionValidation", "Validating Card Expiry Date", null)
        // The month must be two digits "01" to "12" and the year four digits from 2011 to 2099;
        // for example "07"/"2031" passes the format checks and then goes to the future check.
        val isValidExpiry =
            !(expiryMonth?.isEmpty() == true || expiryYear?.isEmpty() == true) && expiryMonth!!.length == 2 &&
                    expiryMonth.matches("^(0[1-9]|1[0-2])$".toRegex()) &&
                    expiryYear!!.length == 4 && expiryYear.matches("^20((1[1-9])|([2-9][0-9]))$".toRegex()) && isExpiryInFuture(
                expiryMonth, expiryYear
            )

        if (!isValidExpiry) {
            lastError = "Invalid Expiry Date. Please enter a valid expiry date."
            return
        }

        val cardHolderName = paymentMode.cardHolderName
        // The name pattern comes from the backend; a missing "verification" key yields an empty
        // pattern, which matches only an empty name.
        val regex = cardHolderRegex!!.optString("verification")
        if (!cardHolderName.matches(regex.toRegex())) {
            lastError = "Invalid Card Holder Name. Please enter a valid card holder name."
            return
        }

        // Reset on full success so a failure message from an earlier call does not make
        // validateCard return false.
        lastError = ""
    }

    /**
     * Fetches card validation configuration from the backend API.
     *
     * @param objectFactory ObjectFactory instance for network client creation
     * @return ApiResponse containing the card validation rules or error
     */
    public suspend fun fetchCardValidationData(objectFactory: ObjectFactory?): ApiResponse {
        Logger.debug("NewCardAdditionValidation", "Fetching card validation data from API", null)
        try {
            val analyticsService = AnalyticsManager.getObjectFactory().get(
                AnalyticsService::class.java
            )
            analyticsService.sendEvent(analyticsService.createEvent("CARD_VALIDATION_API_CALLED"))
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
        val client = NetworkClientFactory.create(objectFactory)
        // Every call fetches the rules afresh; nothing is cached between validations.
        return HttpRequestExecutor.execute(
            14,
            client,
            "https://sdk.example/web-sdk/v1/cards/config",
            null
        )
    }

    /**
     * Validates whether the provided expiry date (month/year) is in the future.
     *
     * @param month Expiry month as string (01-12)
     * @param year Expiry year as string (YYYY)
     * @return true if expiry is in the future, false otherwise
     */
    @JvmStatic
    fun isExpiryInFuture(month: String, year: String): Boolean {
        Logger.debug("NewCardAdditionValidation", "Checking if expiry date is in the future", null)
        try {
            val m = month.toIntOrNull() ?: return false
            val y = year.toIntOrNull() ?: return false
            if (m !in 1..12) return false
            val currentDate = Calendar.getInstance()
            val currentYear = currentDate.get(Calendar.YEAR)
            val currentMonth = currentDate.get(Calendar.MONTH) + 1
            // The current month still counts as valid, so a card expiring this month passes: in
            // March 2030, "03"/"2030" passes and "02"/"2030" fails.
            return !(y < currentYear || (y == currentYear && m < currentMonth))
        } catch (_: Exception) {
            return false
        }
    }

    /**
     * Checks if the given card number matches the validation rules for a card network.
     *
     * @param cardNumber Card number to validate
     * @param networkObject JSONObject containing validation rules for a card network
     * @return true if card number is valid for the network, false otherwise
     */
    private fun isValidCardNumber(cardNumber: String?, networkObject: JSONObject): Boolean {
        Logger.debug("NewCardAdditionValidation", "Validating Card Number", null)
        val cardLength = networkObject.optString("cardNumberLength")
        val verificationPattern = networkObject.optString("verification")

        val pattern = verificationPattern.toRegex()
        // Length and pattern are checked before the checksum; containsMatchIn accepts a match
        // anywhere, so the pattern must carry its own anchors to constrain the whole number.
        if (cardNumber!!.length == cardLength.toInt() && pattern.containsMatchIn(cardNumber)) {
            Logger.debug("NewCardAdditionValidation", "Validating Card Number using Luhn Algorithm", null)
            var sum = 0
            var alternate = false
            // Luhn check from the rightmost digit, doubling every second one and adding the digits
            // of each product. For "4111111111111111" the sum is 30, so it passes.
            for (i in cardNumber.length - 1 downTo 0) {
                // A non-digit character gives a value outside 0..9 here, so only pure digit
                // strings produce a real checksum.
                var n: Int = cardNumber[i] - '0'
                if (alternate) {
                    n *= 2
                }
                sum += n / 10
                sum += n % 10
                alternate = !alternate
            }
            return sum % 10 == 0
        }
        return false
    }
}
