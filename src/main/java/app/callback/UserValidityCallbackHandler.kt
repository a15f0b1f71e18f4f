package app.callback

import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.UserValidityCallback
import com.valdano.intent.sdk.api.UserValidityStatus
import org.json.JSONException
import org.json.JSONObject

/**
 * Reports the "isPhoneNumberValid" flag of a JSON response to the
 * UserValidityCallback. An empty response counts as valid, an unparsable
 * one as invalid.
 */
internal class UserValidityCallbackHandler(
    private val mUserValidityCallback: UserValidityCallback
) : (String?) -> Unit {

    override fun invoke(responseStr: String?) {
        // Starts as valid, so null or empty input is reported as valid.
        var res = UserValidityStatus.getValidityStatus(true)
        if (responseStr != null && responseStr.isNotEmpty()) {
            try {
                val json = JSONObject(responseStr)
                // With no default given, a missing key reads as false, so it counts as invalid.
                val isValid = json.optBoolean("isPhoneNumberValid")
                res = UserValidityStatus.getValidityStatus(isValid)
            } catch (e: JSONException) {
                res = UserValidityStatus.getValidityStatus(false)
            }
        }
        PhonePeKt.sendValidateUserResult(res, mUserValidityCallback)
    }
}
