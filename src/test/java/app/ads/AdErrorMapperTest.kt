/*
 * Maps failures reported by the ads SDK to ADException codes. Known numbers get a named code and
 * count as no-fill or connection failures. An unknown number keeps its value in the code.
 */
package app.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A failed load or show becomes an ADException whose code tells no-fill apart from the other failures. */
class AdErrorMapperTest {
    @Test
    fun loadErrorsMapToStableCodes() {
        // Load error 3 maps to ERROR_CODE_NO_FILL. The message joins domain, number, code name and
        // SDK text in that order, as the expected string shows.
        val noFill = LoadAdError(3, "No fill.", "com.google.android.gms.ads").mapAdMobLoadError()
        assertEquals("ERROR_CODE_NO_FILL", noFill.code)
        assertTrue(noFill.isNoFillOrConnectionError())
        assertEquals("com.google.android.gms.ads, code: 3, codeName: ERROR_CODE_NO_FILL message: No fill.", noFill.message)
    }

    @Test
    fun unknownShowErrorKeepsItsNumber() {
        // Number 7 has no name here, so the code becomes "UNKNOWN_ERROR_" plus the number. It is
        // not treated as no-fill or connection.
        val e = AdError(7, "x", "d").mapAdMobError()
        assertEquals("UNKNOWN_ERROR_7", e.code)
        assertFalse(e.isNoFillOrConnectionError())
    }
}
