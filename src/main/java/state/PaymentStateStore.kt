package state

import androidx.lifecycle.MutableLiveData

/** The state of one payment run. */
class PaymentStateStore {
    /** The gateway's page to open; null when the payment did not go through. */
    val pageUrl = MutableLiveData<String?>()
}
