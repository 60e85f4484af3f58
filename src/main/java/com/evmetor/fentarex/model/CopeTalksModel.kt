/*
 * Holds a record of twelve nullable, defaulted fields that maps from Firebase Realtime Database
 * and travels between Android components as a Parcelable. writeToParcel and createFromParcel must
 * handle the fields in one shared order, and the nullable Boolean and Double each carry a presence
 * int first so that null survives the round trip.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.IgnoreExtraProperties

/**
 * Database keys with no matching property are skipped silently instead of being reported.
 */
@IgnoreExtraProperties
data class CopeTalksModel(
    var approved: Boolean? =false,
    var countryCode: String? = "",
    var flagImage: String? = "",
    var mediaId: String? = "",
    var postedByUid: String? = "",
    var postedTime: Double? = 0.0,
    var source: String? = "",
    var keyValue: String? = "",
    var storageFileName: String? = "",
    var tag: String? = "",
    var description: String? = "",
    var tagId: String? = ""
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 1 or 0 flag marks whether approved is non-null: true writes 1 then 1, and null writes
        // only 0.
        parcel.writeInt(approved?.let { 1 } ?: 0)
        approved?.let { parcel.writeInt(if (it) 1 else 0) }
        parcel.writeString(countryCode)
        parcel.writeString(flagImage)
        parcel.writeString(mediaId)
        parcel.writeString(postedByUid)
        // Same presence-flag pattern: 12.5 writes 1 then 12.5, and null writes only 0.
        parcel.writeInt(postedTime?.let { 1 } ?: 0)
        postedTime?.let { parcel.writeDouble(it) }
        parcel.writeString(source)
        parcel.writeString(keyValue)
        parcel.writeString(storageFileName)
        parcel.writeString(tag)
        parcel.writeString(description)
        parcel.writeString(tagId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CopeTalksModel> {
        override fun createFromParcel(parcel: Parcel): CopeTalksModel {
            // Values are read by position, in the order writeToParcel wrote them, so reordering
            // one line shifts every later field.
            return CopeTalksModel(
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CopeTalksModel?> {
            return arrayOfNulls(size)
        }
    }
}
