/*
 * Holds a channel record that Firebase Realtime Database maps to and from, and that can also be
 * passed between Android components as a Parcel. Every property has a default, so a no-argument
 * constructor exists for the database mapper. The id field is left out when saving, and unknown
 * stored fields are ignored. writeToParcel and createFromParcel must keep the same field order.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class TempChannelData(
    @get:Exclude var id: String? = "",
    var image: String? = "",
    @JvmField var isEnabled: Boolean = false,
    var name: String? = "",
    var title: String? = "",
    var sponsorship: Sponsorship? = null,
    var selectedValue: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(image)
        // Booleans are written as 1 or 0, and createFromParcel treats any nonzero value as true.
        parcel.writeInt(if (isEnabled) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(title)
        // A 0 or 1 marker comes before the optional sponsorship, so the reader knows whether its
        // fields follow.
        if (sponsorship == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            sponsorship!!.writeToParcel(parcel, flags)
        }
        parcel.writeString(selectedValue) // Write the selectedValue to the parcel
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TempChannelData> {
        override fun createFromParcel(parcel: Parcel): TempChannelData {
            return TempChannelData(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Sponsorship.CREATOR.createFromParcel(parcel),
                parcel.readString()!! // Read the selectedValue from the parcel
            )
        }

        override fun newArray(size: Int): Array<TempChannelData?> {
            return arrayOfNulls(size)
        }
    }
}
