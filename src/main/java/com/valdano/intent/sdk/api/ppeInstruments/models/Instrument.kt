/*
 * Immutable saved payment instrument with its display data, priority, availability and card or
 * bank references.
 */
package com.valdano.intent.sdk.api.ppeInstruments.models

data class Instrument(
    val type: String,
    val title: String,
    val subTitle: String?,
    val logoUrl: String,
    val isAvailable: Boolean,
    val priority: Int,
    val networkLogoUrl: String?,
    val bankCode: String?,
    val id: String?,
    val metaInfo: Any?,
    val subType: String?,
    val tokenBin: String?,
    val panRefNo: String?
) {
    /**
     * Returns a changed copy; this instance keeps its old availability.
     */
    fun updateAvailability(isAvailable: Boolean): Instrument = copy(isAvailable = isAvailable)
}
