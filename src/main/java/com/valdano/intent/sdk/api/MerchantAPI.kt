package com.valdano.intent.sdk.api

/** Marks the SDK's API for merchants. */
@Retention(AnnotationRetention.BINARY)
annotation class MerchantAPI
