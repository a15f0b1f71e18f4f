/*
 * Outcome of a back press; CONFIRMED is its only value.
 */
package results

enum class BackPressResult {
    CONFIRMED
}
