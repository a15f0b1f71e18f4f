/*
 * Passes the payment page's two JavaScript calls, with their arguments unchanged, into the payment
 * screen's ActivityCallbacks.
 */
package utils

import android.webkit.JavascriptInterface
import callbacks.ActivityCallbacks

/** The payment page's JavaScript interface to the payment screen. */
class WebBridge {
    /**
     * WebFragment sets this to the hosting activity before the page loads. While it is null, both
     * bridge calls are dropped without error.
     */
    var callbacks: ActivityCallbacks? = null

    @JavascriptInterface
    fun invokeAppIntent(callBackData: String?, intentUrl: String, packageName: String?, callBackUrl: String?) {
        callbacks?.invokeAppIntent(callBackData, intentUrl, packageName, callBackUrl)
    }

    @JavascriptInterface
    fun sendBridgeCallback(callBackUrl: String?, result: String?, failedJson: String?, context: String?, resultResponse: String?) {
        callbacks?.sendBridgeCallback(callBackUrl, result, failedJson, context, resultResponse)
    }
}
