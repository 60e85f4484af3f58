/*
 * Wraps one enabled flag, default true, and parcels it as an int (1 for true, 0 for false); on
 * reading, any non-zero int becomes true.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable

class InstCheckModel(
    var enabled: Boolean = true
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if(enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InstCheckModel> {
        override fun createFromParcel(parcel: Parcel): InstCheckModel {
            return InstCheckModel(parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<InstCheckModel?> {
            return arrayOfNulls(size)
        }
    }
}
