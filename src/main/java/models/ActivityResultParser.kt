package models

import android.content.Intent
import org.json.JSONObject

/** The extras an app returned, as JSON; null when it returned none. */
object ActivityResultParser {
    @JvmStatic
    fun parse(intent: Intent?): JSONObject? {
        val extras = intent?.extras ?: return null
        // Each extra becomes its string form; a null extra leaves its key out.
        return JSONObject().apply { for (key in extras.keySet()) put(key, extras.get(key)?.toString()) }
    }
}
