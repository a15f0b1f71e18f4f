package util

import android.content.Context
import android.content.SharedPreferences
import core.ObjectFactory

/** The SDK config fetched from the gateway (AnalyticsManager.prefetch), kept in preferences. */
class ConfigProvider(private val objectFactory: ObjectFactory) {
    val store = Store()

    /**
     * Inner, so each call reads the outer factory's current context; throws while that context is
     * null.
     */
    inner class Store {
        fun preferences(): SharedPreferences =
            objectFactory.context!!.getSharedPreferences("sdk_config", Context.MODE_PRIVATE)
    }
}
