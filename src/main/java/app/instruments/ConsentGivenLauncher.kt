package app.instruments

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reports the given consent on the main dispatcher.
 */
internal object ConsentGivenLauncher {
    /**
     * Calls the provider from the main thread, since it may touch UI.
     */
    suspend fun launch(): Unit = withContext(Dispatchers.Main) {
        ConsentGivenAction.execute()
    }
}
