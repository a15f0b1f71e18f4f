package app.instruments

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows the link button on the main dispatcher.
 */
internal object ShowLinkButtonLauncher {
    /**
     * Calls the provider from the main thread, since it may touch UI.
     */
    suspend fun launch(): Unit = withContext(Dispatchers.Main) {
        ShowLinkButtonAction.execute()
    }
}
