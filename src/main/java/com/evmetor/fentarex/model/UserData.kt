/*
 * Holds a user's cover photo and name, loadable from Firebase and passable as a Parcel; unmatched
 * stored fields are ignored.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class UserData(
    val coverPhoto: String? = "",
    val name: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coverPhoto)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserData> {
        /**
         * Reads the two strings in the order writeToParcel wrote them: coverPhoto, then name.
         */
        override fun createFromParcel(parcel: Parcel): UserData {
            return UserData(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UserData?> {
            return arrayOfNulls(size)
        }
    }


}
