package app.instruments

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason

/**
 * Asks the registered provider to hide the link button for the given reason; does nothing when
 * the provider is null.
 */
internal class HideLinkButtonAction(private val hideReason: LinkButtonHideReason) {
    suspend fun execute() {
        PhonePeUserAccount.phonePeUserAccountProvider?.hideLinkButton(hideReason)
    }
}
