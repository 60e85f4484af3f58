/*
 * Same shape as AllCheckinData: a nullable total that Firebase Realtime Database fills, skipping
 * unknown fields, and that is parcelled as a presence flag plus the value.
 */
package com.evmetor.diversityapp.model

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class InstitutionCheckinData(
    var totalCheckins: Int?
) : Parcelable  {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A leading flag marks whether a value follows (0 = null)
        val totalCheckins = totalCheckins
        if (totalCheckins == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(totalCheckins)
        }
    }

    /**
     * Returns 0 because the parcel holds only ints and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InstitutionCheckinData> {
        override fun createFromParcel(parcel: Parcel): InstitutionCheckinData {
            // Reads must mirror writeToParcel: the flag decides whether a second int is consumed,
            // so 0 gives null and 1, 12 gives 12.
            return InstitutionCheckinData(if (parcel.readInt() == 0) null else parcel.readInt())
        }

        override fun newArray(size: Int): Array<InstitutionCheckinData?> {
            return arrayOfNulls(size)
        }
    }

}
