/*
 * Carries one nullable count that Firebase Realtime Database maps by property name, ignoring
 * unknown keys, and that travels in a Parcel as a presence flag plus value.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class AllSearchCountData
    (var count: Int?) : Parcelable {
    // A 0 flag yields null without reading further; flag 1 then reads the Int, so 1,42 gives count
    // 42.
    constructor(parcel: Parcel) : this(
        (if (parcel.readInt() == 0) null else parcel.readInt())
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (count == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(this.count!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AllSearchCountData> {
        override fun createFromParcel(parcel: Parcel): AllSearchCountData {
            return AllSearchCountData(parcel)
        }

        override fun newArray(size: Int): Array<AllSearchCountData?> {
            return arrayOfNulls(size)
        }
    }

}
