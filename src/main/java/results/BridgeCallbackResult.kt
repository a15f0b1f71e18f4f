package results

/** JavaScript to run in the payment page. */
data class BridgeCallbackResult(val script: String)
