/*
 * Gathers named constraint values and turns them into one flat JSON string for a bridge request.
 * Subclasses give the constraint list, and `toJson` writes it out. `buildConstraints` is a shared
 * helper that reads app id, flow id, app version and merchant id from the object factory and adds
 * the SDK version.
 */
package app.sdk.bridge

import core.ObjectFactory
import device.PackageInfoProvider
import org.json.JSONObject

abstract class BridgeMethod(val methodName: String) {

    abstract fun getConstraints(): List<Constraint?>

    /**
     * Each constraint becomes a name-to-value pair. A later constraint with the same name
     * overwrites an earlier one, and a null entry in the list throws.
     */
    fun toJson(): String {
        val json = JSONObject()
        for (constraint in getConstraints()) {
            json.put(constraint!!.name, constraint.getValue())
        }
        return json.toString()
    }

    companion object {
        /**
         * Any missing value becomes an empty string, so the list always holds five constraints in
         * a fixed order.
         */
        fun buildConstraints(objectFactory: ObjectFactory): List<Constraint?> {
            var appId = objectFactory.get("com.valdano.android.sdk.AppId") as String?
            if (appId == null) {
                appId = ""
            }

            var flowId = objectFactory.get("flowId") as String?
            if (flowId == null) {
                flowId = ""
            }

            val constraints: MutableList<Constraint?> = ArrayList<Constraint?>()
            constraints.add(AppIdConstraint(appId))
            constraints.add(FlowIdConstraint(flowId))
            constraints.add(SdkVersionConstraint())

            val packageInfoProvider =
                objectFactory.get(PackageInfoProvider::class.java)
            var version =
                if (packageInfoProvider != null) packageInfoProvider.versionName else null
            if (version == null) {
                version = ""
            }

            constraints.add(AppVersionConstraint(version))

            var merchantId = objectFactory.get("com.valdano.android.sdk.MerchantId") as String?
            if (merchantId == null) {
                merchantId = ""
            }
            constraints.add(MerchantIdConstraint(merchantId))

            return constraints
        }
    }
}
