package ipc

import android.os.IInterface

/** The payment app's bridge service (descriptor com.valdano.app.external.sdksupport.MerchantBridge). */
interface MerchantBridge : IInterface
