package utils

import callbacks.ActivityCallbacks

/** The payment page's JavaScript interface to the payment screen. */
class WebBridge {
    var callbacks: ActivityCallbacks? = null
}
