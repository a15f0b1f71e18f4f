package ipc

import android.os.IBinder

/** A remote MerchantBridge reached through its binder. */
class MerchantBridgeProxy(@JvmField val mRemote: IBinder) : MerchantBridge {
    /**
     * Every call reaches the payment app through this binder.
     */
    override fun asBinder(): IBinder = mRemote
}
