package com.pribelio.sdk.license

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseTest {

    @Test
    fun exportStaysRefusedWithoutAValidLicence() {
        // No jy_license.lic asset: the compositor's check sees no licence.
        assertEquals(LicenseManager.Status.NO_LICENSE, LicenseManager.status)
        // Installed bytes that no key signed are refused too.
        LicenseManager.init("bm90IGEgbGljZW5jZQ==")
        assertEquals(LicenseManager.Status.BAD_SIGNATURE, LicenseManager.status)
    }
}
