package device

import core.ObjectFactory

/** The host app's own package version. */
class PackageInfoProvider(private val objectFactory: ObjectFactory) {
    /**
     * Null before SDK init, while no context is set.
     */
    val versionName: String?
        get() = objectFactory.context?.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName }
}
