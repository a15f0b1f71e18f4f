/*
 * Exception that SDK init throws when the manifest lacks a merchant id.
 */
package com.valdano.intent.sdk.api

class PhonePeInitException(message: String) : Exception(message)
