package webview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Carries the payment screen's results (bridge callbacks, cancel, confirmed back press). */
class WebViewModel : ViewModel() {
    /**
     * Typed Any, so observers dispatch on the result's type; the latest value is kept and handed
     * to each new observer.
     */
    private val resultLiveData = MutableLiveData<Any>()

    fun getResultLiveData(): MutableLiveData<Any> = resultLiveData
}
