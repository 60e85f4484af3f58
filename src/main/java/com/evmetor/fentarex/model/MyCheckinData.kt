/*
 * Holds a nullable checkin count from Firebase Realtime Database, ignoring extra keys, and parcels
 * it behind a presence flag: 5 is written as 1 then 5, and null as just 0.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class MyCheckinData(
    var totalCheckins: Int?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(totalCheckins?.let { 1 } ?: 0)
        totalCheckins?.let { parcel.writeInt(it) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyCheckinData> {
        override fun createFromParcel(parcel: Parcel): MyCheckinData {
            // The second readInt runs only after a non-zero flag, so a written null is restored as
            // null.
            return MyCheckinData(parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() })
        }

        override fun newArray(size: Int): Array<MyCheckinData?> {
            return arrayOfNulls(size)
        }
    }
}
