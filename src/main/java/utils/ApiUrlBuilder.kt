package utils

import core.ObjectFactory

/**
 * The gateway's URLs. There is no base URL until SDK init has set the environment.
 */
object ApiUrlBuilder {
    private const val BASE_URL = "https://sdk.example"

    /**
     * Null until the factory holds an "environment" entry; after that, the same base URL whatever
     * that value is.
     */
    @JvmStatic
    fun getBaseUrl(objectFactory: ObjectFactory): String? = objectFactory["environment"]?.let { BASE_URL }

    @JvmStatic
    fun build(objectFactory: ObjectFactory, prefix: String, path: String): String = BASE_URL + prefix + path
}
