package app.instruments

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount

/**
 * Tells the registered provider that the user gave consent.
 */
internal object ConsentGivenAction {
    suspend fun execute() {
        // When PhonePeUserAccount.a is null, the consent is dropped without error.
        PhonePeUserAccount.a?.onConsentGiven()
    }
}
