/*
 * Callback that releases the given coordinator's textures when invoked.
 */
package com.pribelio.sdk.composition

internal class ReleaseExistingTexturesAction(
    private val existing: PreviewDecodeCoordinator,
) : () -> Unit {
    override fun invoke() {
        existing.releaseTextures()
    }
}
