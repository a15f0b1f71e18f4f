/*
 * Outcome of the web payment view; CANCELLED is its only value.
 */
package results

enum class WebViewResult {
    CANCELLED
}
