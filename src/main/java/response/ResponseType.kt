/*
 * Classifies a saved-instruments answer: consent not granted, instruments, consent not available,
 * or unknown.
 */
package response

enum class ResponseType {
    CONSENT_NOT_GRANTED,
    SAVED_INSTRUMENTS,
    CONSENT_NOT_AVAILABLE,
    UNKNOWN
}
