/*
 * Binds to an external service and, once connected, runs one remote call on an IO coroutine. The
 * call sends the method name, the constraint JSON and this app's package name, then caches the
 * reply in the object factory under the method name. The first path to finish delivers the single
 * result to `requestCallback` on the main thread and logs an analytics event. That path is either
 * the call itself, or a disconnect or binding death while the call runs. Call `bindService` first.
 */
package app.sdk.bridge

import ipc.MerchantBridge
import ipc.MerchantBridgeProxy
import core.AnalyticsManager
import core.AnalyticsService
import core.ObjectFactory
import logging.Logger
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class BridgeServiceConnection(
    private val objectFactory: ObjectFactory,
    private val method: BridgeMethod,
    private val requestCallback: (String?) -> Unit
) : ServiceConnection {

    /**
     * Set by the first `sendResponse` and never reset, so each instance delivers at most one
     * result.
     */
    private val responseSent = AtomicBoolean(false)
    /**
     * The running remote call; the disconnect and death handlers check it to decide whether a
     * failure result is still owed.
     */
    private var job: Job? = null

    fun bindService(intent: Intent?): Boolean {
        // Returns false when the factory has no context; otherwise it returns the system's bind
        // result.
        return objectFactory.context?.bindService(intent, this, Context.BIND_AUTO_CREATE) ?: false
    }

    override fun onServiceConnected(name: ComponentName?, serviceBinder: IBinder?) {
        // For `establishBridge`, binding alone is the request: no call is made, no result is sent,
        // and the binding stays in place.
        if ("establishBridge" == this.method.methodName)
            return

        job = CoroutineScope(Dispatchers.IO).launch {
            var response: String? = null
            try {

                val requestMethod = method.methodName
                val constraintJson = method.toJson()
                Logger.log(TAG, "Making req : $requestMethod", null)
                Logger.debug(TAG, "sending constraints: $constraintJson")

                var merchantBridge: MerchantBridge? = null
                // Uses an in-process implementation when the binder offers one; otherwise it wraps
                // the binder in a proxy.
                if (serviceBinder != null) {
                    merchantBridge =
                        serviceBinder.queryLocalInterface("com.valdano.app.external.sdksupport.MerchantBridge") as? MerchantBridge

                    if (merchantBridge == null) {
                        merchantBridge = MerchantBridgeProxy(serviceBinder)
                    }
                }

                // The remote side dispatches on this transaction code and must read the parcel in
                // the order written: token, method name, constraint JSON, package name.
                val TRANSACTION_getValues = 1
                val packageName: String? = objectFactory.context!!.packageName
                val proxy = merchantBridge as MerchantBridgeProxy
                val data = Parcel.obtain()
                val reply = Parcel.obtain()

                // Performs the remote MerchantBridge call directly on the binder
                try {
                    data.writeInterfaceToken("com.valdano.app.external.sdksupport.MerchantBridge")
                    data.writeString(requestMethod)
                    data.writeString(constraintJson)
                    data.writeString(packageName)
                    proxy.mRemote.transact(TRANSACTION_getValues, data, reply, 0)
                    // Rethrows an exception the remote side wrote into the reply; the outer catch
                    // logs it and a null response is sent.
                    reply.readException()
                    response = reply.readString()
                } finally {
                    reply.recycle()
                    data.recycle()
                }

                try {
                    // Caches the reply under the method name; if this fails, the error is logged
                    // and the reply is still sent.
                    objectFactory[requestMethod] = response
                } catch (e: Exception) {
                    Logger.log(TAG, "error in communication", e)
                }
            } catch (t: Exception) {
                Logger.log(TAG, "error in communication", t)
            } finally {
                sendResponse(response)
                unbindService()
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        Logger.log(TAG, "disconnected", null)
        // Only a call still in flight gets the failure result; if the call already finished,
        // `responseSent` also blocks a second send.
        if (job != null && job!!.isActive) {
            job?.cancel()
            job = null

            sendResponse(
                JSONObject().apply {
                    put("result", false)
                    put("failureReason", FailureReason[1])
                }.toString()
            )
        }
    }

    override fun onBindingDied(name: ComponentName?) {
        Logger.log(TAG, "died", null)
        unbindService()
        if (job != null && job!!.isActive) {
            job?.cancel()
            job = null

            sendResponse(
                JSONObject().apply {
                    put("result", false)
                    put("failureReason", FailureReason[1])
                }.toString()
            )
        }
    }

    private fun sendResponse(response: String?) {

        // The check and the set are one step, so of two threads racing here only one sends.
        if (!responseSent.compareAndSet(false, true)) {
            Logger.log(TAG, "response already sent, ignoring $response", null)
            return
        }
        // The callback is posted to the main thread, so it runs after this method has returned.
        CoroutineScope(Dispatchers.Main).launch { requestCallback(response) }

        Logger.log(TAG, "sending response back: $response", null)
        val data = mapOf(
            "result" to (response ?: "")
        )
        try {
            AnalyticsManager.getObjectFactory()[AnalyticsService::class.java].run {
                createEvent("APP_RESULT").apply {
                    for (payloadItem in data) {
                        addParam(payloadItem.key, payloadItem.value)
                    }
                    sendEvent(this)
                }
            }
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
    }

    private fun unbindService() {
        try {
            // Unbinding a connection that is no longer bound throws. Both the call's finally block
            // and `onBindingDied` unbind, so the error is caught.
            objectFactory.context?.unbindService(this)
        } catch (e: Exception) {
            Logger.error(TAG, "unable to unbind service")
        }
    }

    companion object {
        private const val TAG = "SdkToApp"
    }
}
