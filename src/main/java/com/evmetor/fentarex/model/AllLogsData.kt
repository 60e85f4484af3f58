/*
 * Carries a nullable write count and a nullable seconds total that Firebase Realtime Database maps
 * by property name, ignoring unknown keys, and that can travel in a Parcel. Each field is stored
 * as a presence flag followed by its value.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class AllLogsData
    (
    var totalWrites: Int?,
    var totalSeconds: Double?
) : Parcelable {
    // Reads fields in the order writeToParcel writes them; a 0 flag means null and skips the
    // value, so flags 1,7 then 0 yield (7, null).
    constructor(parcel: Parcel) : this(
        (if (parcel.readInt() == 0) null else parcel.readInt()),
        (if (parcel.readInt() == 0) null else parcel.readDouble())
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (totalWrites == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(this.totalWrites!!)
        }
        if (totalSeconds == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeDouble(this.totalSeconds!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AllLogsData> {
        override fun createFromParcel(parcel: Parcel): AllLogsData {
            return AllLogsData(parcel)
        }

        override fun newArray(size: Int): Array<AllLogsData?> {
            return arrayOfNulls(size)
        }
    }

}
