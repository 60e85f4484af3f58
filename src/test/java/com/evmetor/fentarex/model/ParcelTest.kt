/*
 * Checks that an InstCheckModel written to an Android Parcel and read back under Robolectric keeps
 * its enabled flag, for both false and true.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelTest {
    private fun roundTrip(model: InstCheckModel): InstCheckModel {
        val parcel = Parcel.obtain()
        model.writeToParcel(parcel, 0)
        // The read position is reset to zero because writing leaves it at the end; the parcel is
        // recycled only after the copy has been built from it.
        parcel.setDataPosition(0)
        return InstCheckModel.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun institutionEnabledFlagSurvivesParcel() {
        assertEquals(false, roundTrip(InstCheckModel(false)).enabled)
        assertEquals(true, roundTrip(InstCheckModel(true)).enabled)
    }
}
