/*
 * Releases the coordinator's textures first, and runs onIdle only after releaseTextures returns.
 */
package com.pribelio.sdk.composition

internal class ClosePreviewDecodeCoordinatorAction(
    private val coordinator: PreviewDecodeCoordinator,
    private val onIdle: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        coordinator.releaseTextures()
        onIdle()
    }
}
