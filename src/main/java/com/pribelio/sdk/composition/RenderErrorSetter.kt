/*
 * Stores a reported exception in a shared Ref, so a later error replaces an earlier one.
 */
package com.pribelio.sdk.composition

import kotlin.jvm.internal.Ref

internal class RenderErrorSetter(
    private val renderError: Ref.ObjectRef<Exception?>,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        renderError.element = error
    }
}
