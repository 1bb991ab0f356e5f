/*
 * Unchecked exception type that carries a message and an optional cause.
 */
package com.pribelio.sdk.decoder

class VideoFrameRenderException(
    message: String,
    cause: Throwable? = null
) : RuntimeException(message, cause)
