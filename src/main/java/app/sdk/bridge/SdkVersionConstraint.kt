/*
 * Reports a fixed SDK version string as the `sdkVersion` constraint.
 */
package app.sdk.bridge

class SdkVersionConstraint : Constraint("sdkVersion", "5.3.2") {
    val constraintValue: String = "5.3.2"

    override fun getValue(): String {
        return constraintValue
    }
}
