/*
 * Holds one media post mapped from Firebase Realtime Database, with unknown keys ignored, and
 * passes it between Android components as a Parcelable. Fields are written and read in constructor
 * order. postedTime is the only nullable number, so it travels as an int presence flag followed by
 * the double only when set. createFromParcel must mirror that layout exactly, or every later field
 * shifts.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class CopeMediaContent(
    var mediaId: String? = "",
    var message: String? = "",
    var postedByUid: String? = "",
    var postedTime: Double? = 0.0,
    var source: String? = "",
    var tag: String? = "",
    var tagId: String? = "",
    var thumbnail: String? = "",
    var type: String? = "",
    var checkValue: String? = ""

    ) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mediaId)
        parcel.writeString(message)
        parcel.writeString(postedByUid)
        // Presence flag first, then the value when present
        val time = postedTime
        if (time == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(time)
        }
        parcel.writeString(source)
        parcel.writeString(tag)
        parcel.writeString(tagId)
        parcel.writeString(thumbnail)
        parcel.writeString(type)
        parcel.writeString(checkValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CopeMediaContent> = object : Parcelable.Creator<CopeMediaContent> {
            override fun createFromParcel(parcel: Parcel): CopeMediaContent {
                // For postedTime, a flag of 0 means no double was written, so readDouble is
                // skipped and the value comes back null. A flag of 1 reads the double.
                return CopeMediaContent(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<CopeMediaContent?> {
                return arrayOfNulls(size)
            }
        }
    }

}
