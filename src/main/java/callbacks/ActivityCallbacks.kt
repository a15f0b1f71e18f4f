package callbacks

/** What the web page may ask of the payment screen. */
interface ActivityCallbacks {
    /**
     * Arguments typed nullable may be absent from the page's request.
     */
    fun invokeAppIntent(callBackData: String?, intentUrl: String, packageName: String?, callBackUrl: String?)

    fun sendBridgeCallback(callBackUrl: String?, result: String?, failedJson: String?, context: String?, resultResponse: String?)
}
