/*
 * Wraps one nullable string, default empty, and copies it through a Parcel; writeString and
 * readString also carry null, so a null selected comes back null.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable

data class MoodModel(
    var selected: String? = ""
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(selected)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MoodModel> {
        override fun createFromParcel(parcel: Parcel): MoodModel {
            return MoodModel(parcel.readString())
        }

        override fun newArray(size: Int): Array<MoodModel?> {
            return arrayOfNulls(size)
        }
    }
}
