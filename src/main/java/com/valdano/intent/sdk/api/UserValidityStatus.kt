/*
 * Two-valued user check result; getValidityStatus maps true to VALID and false to INVALID.
 */
package com.valdano.intent.sdk.api

enum class UserValidityStatus {
    VALID,
    INVALID;

    companion object {
        @JvmStatic
        fun getValidityStatus(isValid: Boolean): UserValidityStatus = if (isValid) VALID else INVALID
    }
}
