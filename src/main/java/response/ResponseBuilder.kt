package response

import codes.ResultCode
import org.json.JSONObject

/** The result JSON handed to the web page: its code and, when there is one, the reason. */
object ResponseBuilder {
    /**
     * A null reason is left out of the JSON.
     */
    @JvmStatic
    fun build(code: ResultCode, reason: String?): String =
        JSONObject().put("code", code.name).put("reason", reason).toString()
}
