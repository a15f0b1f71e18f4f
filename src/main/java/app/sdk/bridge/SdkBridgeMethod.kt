package app.sdk.bridge

import core.ObjectFactory

/** A bridge call: the factory's constraints (see buildConstraints), then the call's own. */
internal class SdkBridgeMethod(
    methodName: String,
    private val objectFactory: ObjectFactory,
    private vararg val extra: Constraint
) : BridgeMethod(methodName) {

    /**
     * Factory constraints come first, then this call's own in the order given.
     */
    override fun getConstraints(): List<Constraint?> = buildConstraints(objectFactory) + extra
}
