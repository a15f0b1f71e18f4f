package app.instruments

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount

/**
 * Asks the registered provider to show the PhonePe link button.
 */
internal object ShowLinkButtonAction {
    suspend fun execute() {
        // When the provider is null, nothing is shown and no error is raised.
        PhonePeUserAccount.phonePeUserAccountProvider?.showLinkButton()
    }
}
