package app.sdk.bridge

/** One named value a bridge method sends to the payment app. */
open class Constraint(val name: String, private val value: String) {
    /**
     * Open so a subclass can send a computed value instead of the stored one.
     */
    open fun getValue(): String = value
}

/**
 * Each subclass fixes the key name the payment app reads.
 */
class AppIdConstraint(appId: String) : Constraint("appId", appId)

class FlowIdConstraint(flowId: String) : Constraint("flowId", flowId)

class AppVersionConstraint(version: String) : Constraint("appVersion", version)

class MerchantIdConstraint(merchantId: String) : Constraint("merchantId", merchantId)

/** Why a bridge call failed, by index. */
internal val FailureReason = listOf("UNKNOWN", "SERVICE_DISCONNECTED")
