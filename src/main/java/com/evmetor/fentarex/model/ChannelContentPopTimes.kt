/*
 * Holds one channel content entry with a duration in seconds and a timestamp, and moves it between
 * Android components as a Parcelable. writeToParcel writes the seven fields in constructor order
 * and createFromParcel reads them back in that same order, so the two must change together.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable

data class ChannelContentPopTimes(
    var channel: String? = "",
    var contentType: String? = "",
    var image: String? = "",
    var seconds: Double = 0.0,
    var timestamp: Double = 0.0,
    var title: String? ="",
    var url: String? =""
):  Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channel)
        parcel.writeString(contentType)
        parcel.writeString(image)
        parcel.writeDouble(seconds)
        parcel.writeDouble(timestamp)
        parcel.writeString(title)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android reads
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ChannelContentPopTimes> {
        override fun createFromParcel(parcel: Parcel): ChannelContentPopTimes {
            return ChannelContentPopTimes(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ChannelContentPopTimes?> {
            return arrayOfNulls(size)
        }
    }
}
