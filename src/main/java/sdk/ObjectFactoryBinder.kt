package sdk

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import core.AnalyticsManager
import core.ObjectFactory
import com.valdano.intent.sdk.api.models.PhonePeEnvironment

/**
 * Finds the payment app: its package for the factory's environment, whether it is installed and
 * which of its activities handle an intent.
 */
object ObjectFactoryBinder {
    private const val PACKAGE_KEY = "paymentAppPackage"

    /**
     * A package pinned by bind wins; otherwise RELEASE uses the release app and every other
     * environment the preprod one.
     */
    @JvmStatic
    fun packageName(objectFactory: ObjectFactory): String = objectFactory[PACKAGE_KEY] as String?
        ?: if (AnalyticsManager.getEnvironment(objectFactory) == PhonePeEnvironment.RELEASE) "com.valdano.app"
        else "com.valdano.app.preprod"

    /** Pins the payment app's package in the factory, so it travels with it. */
    @JvmStatic
    fun bind(objectFactory: ObjectFactory) {
        // Pinning fixes the choice even if the environment changes later.
        objectFactory[PACKAGE_KEY] = packageName(objectFactory)
    }

    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String): Boolean =
        try {
            // A null context counts as not installed.
            context?.packageManager?.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    /**
     * Null while the factory has no context, before SDK init.
     */
    @JvmStatic
    fun resolveActivities(objectFactory: ObjectFactory, intent: Intent): List<ResolveInfo>? =
        objectFactory.context?.packageManager?.queryIntentActivities(intent, 0)
}
