/*
 * Callbacks the merchant implements for the saved-instruments and account-linking flow: the
 * instrument list with its result code and extra info, showing or hiding the link button with a
 * reason, and whether the user gave consent.
 */
package com.valdano.intent.sdk.api.ppeInstruments.contract

import com.valdano.intent.sdk.api.MerchantAPI
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason

/** The merchant's side of the saved-instruments and account-linking flow. */
@MerchantAPI
interface PhonePeUserAccountProvider {
    fun onInstrumentsReady(resultCode: InstrumentsResultCode, instruments: List<Instrument>?, additionalInfo: String?)
    fun showLinkButton()
    fun hideLinkButton(reason: LinkButtonHideReason)
    fun onConsentGiven()
    fun onConsentNotGiven()
}
