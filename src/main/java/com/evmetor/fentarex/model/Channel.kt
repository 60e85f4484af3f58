/*
 * Describes a channel record read from Firebase Realtime Database and passed between Android
 * components as a Parcelable, with an optional nested Sponsorship. Fields are written and read in
 * one fixed order, the Sponsorship preceded by a presence flag.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class Channel(
    @get:Exclude var id: String? = "",
    val image: String? = "",
    @JvmField var isEnabled: Boolean = false,
    var showChannel: Boolean = false,
    var name: String? = "",
    val title: String? = "",
    val sponsorship: Sponsorship? = null
) :
    Parcelable {

    /**
     * Reads in writeToParcel's order; the Sponsorship is parsed by its own CREATOR only when its
     * flag is nonzero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString(), parcel.readInt() != 0,
        parcel.readInt() != 0, parcel.readString(), parcel.readString(),
        if (parcel.readInt() !=0) Sponsorship.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(image)
        parcel.writeInt(if (isEnabled) 1 else 0)
        parcel.writeInt(if (showChannel) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(title)
        if (sponsorship == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            sponsorship.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where the Parcelable mechanism looks it up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Channel> = object : Parcelable.Creator<Channel> {
            override fun createFromParcel(parcel: Parcel): Channel {
                return Channel(parcel)
            }

            override fun newArray(size: Int): Array<Channel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
