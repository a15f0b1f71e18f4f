/*
 * Environment set at init; any value but RELEASE selects the preprod payment app package by
 * default.
 */
package com.valdano.intent.sdk.api.models

enum class PhonePeEnvironment {
    SANDBOX,
    STAGE,
    STAGE_SIMULATOR,
    RELEASE
}
