package com.pribelio.sdk.composition

/**
 * Shared action that does nothing, for places where a callback is required.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
