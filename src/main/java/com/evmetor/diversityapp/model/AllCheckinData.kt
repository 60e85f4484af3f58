/*
 * Holds a nullable check-in total mapped from Firebase Realtime Database, ignoring unknown fields,
 * and carries it through a Parcel as a presence flag followed by the value when present.
 */
package com.evmetor.diversityapp.model

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class AllCheckinData(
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

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AllCheckinData> {
        override fun createFromParcel(parcel: Parcel): AllCheckinData {
            // The flag is read first, so 1 then 7 yields 7 and a lone 0 yields null without a
            // second read.
            return AllCheckinData(if (parcel.readInt() == 0) null else parcel.readInt())
        }

        override fun newArray(size: Int): Array<AllCheckinData?> {
            return arrayOfNulls(size)
        }
    }

}
