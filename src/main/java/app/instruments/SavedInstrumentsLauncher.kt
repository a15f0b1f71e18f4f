package app.instruments

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the saved-instruments fetch on the IO dispatcher.
 */
internal object SavedInstrumentsLauncher {
    /**
     * Keeps the network call off the caller's thread; suspends until the fetch finishes.
     */
    suspend fun launch(): Unit = withContext(Dispatchers.IO) {
        SavedInstrumentsFetcher.fetch()
    }
}
