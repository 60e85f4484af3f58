/*
 * Holds one channel item mapped from Firebase Realtime Database and passes it between Android
 * components as a Parcelable. writeToParcel and createFromParcel handle the nine fields in one
 * fixed order, since a Parcel is read back by position, so any field change must touch both.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

/**
 * Unknown keys in a database node are ignored rather than failing the mapping.
 */
@IgnoreExtraProperties
data class ChannelContent(
    @get:Exclude
    var channelName: String? = "",
    var channelID: String? = "",
    var description: String? = "",
    var image: String? = "",
    @JvmField
    val isMature: Boolean = false,
    var title: String? = "",
    var url: String? = "",
    var timestamp: Double = 0.0,
    var type: String? = ""


    ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channelName)
        parcel.writeString(channelID)
        parcel.writeString(description)
        parcel.writeString(image)
        // isMature is written as 1 or 0, and readInt() != 0 below turns it back into a Boolean.
        parcel.writeInt(if (isMature) 1 else 0)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeDouble(timestamp)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelContent> = object : Parcelable.Creator<ChannelContent> {
            override fun createFromParcel(parcel: Parcel): ChannelContent {
                return ChannelContent(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ChannelContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
