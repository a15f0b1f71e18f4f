package sdk.ui.webpayment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.belrebex.viewmodel.BelreBexViewModel
import com.valdano.intent.sdk.R
import results.BackPressResult
import results.BridgeCallbackResult
import utils.WebBridge
import webview.WebViewModel

/**
 * The SDK's payment screen: runs the payment of the extra "request", then shows the gateway's page.
 * A payment that did not go through ends the screen (RESULT_CANCELED to the caller).
 */
class BelreBexActivity : WebPaymentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation: after a recreation the fragment manager restores the WebFragment
        // itself, and adding it again would stack a second page.
        if (savedInstanceState == null) {
            // commitNow, not commit, so the fragment's view, and with it R.id.webView, exists
            // before the observers below can call webView().
            supportFragmentManager.beginTransaction().add(R.id.fragment_container_core_view, WebFragment()).commitNow()
        }
        // The factory runs only when this screen's ViewModel store has no BelreBexViewModel yet; a
        // recreated screen gets the existing instance.
        val factory = viewModelFactory { initializer { BelreBexViewModel(getObjectFactory(), intent.extras) } }
        // LiveData hands its last value to a new observer, so a recreated screen reloads the same
        // page; null closes the screen.
        ViewModelProvider(this, factory)[BelreBexViewModel::class.java].pay().observe(this) { url ->
            if (url == null) finish() else webView().loadUrl(url)
        }
        // No factory here: WebViewModel is built with its no-argument constructor.
        ViewModelProvider(this)[WebViewModel::class.java].getResultLiveData().observe(this) { result ->
            when (result) {
                is BridgeCallbackResult -> webView().loadUrl(result.script)
                // Results of other types fall through and are ignored.
                BackPressResult.CONFIRMED -> finish()
                // WebViewResult.CANCELLED: the back press was called off, the page stays
            }
        }
    }

    /**
     * Looked up on every call, since the WebView belongs to the fragment and is replaced when the
     * screen is recreated.
     */
    private fun webView(): WebView = findViewById(R.id.webView)
}

/** fragment_web: the gateway's page with the bridge to this screen; the progress bar shows while it loads. */
class WebFragment : Fragment(R.layout.fragment_web) {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be a WebPaymentActivity; any other host throws ClassCastException here.
        val screen = requireActivity() as WebPaymentActivity
        val progressBar = view.findViewById<View>(R.id.progressBar)
        view.findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            // The bridge's callbacks are pointed at the hosting screen before the object is
            // exposed to the page's JavaScript as "WebBridge".
            addJavascriptInterface(screen.getObjectFactory().get(WebBridge::class.java).also { it.callbacks = screen }, "WebBridge")
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    progressBar.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    progressBar.visibility = View.GONE
                }
            }
        }
    }
}
