/*
 * Logs a back press under the web payment screen's tag, and does nothing else.
 */
package handlers

import logging.Logger

class BackPressHandler {
    fun handle() {
        Logger.info("WebPaymentActivity", "BACK_PRESSED")
    }
}
