package app.instruments

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount

/**
 * Tells the registered provider that the user gave consent.
 */
internal object ConsentGivenAction {
    suspend fun execute() {
        // When the provider is null, the consent is dropped without error.
        PhonePeUserAccount.phonePeUserAccountProvider?.onConsentGiven()
    }
}
