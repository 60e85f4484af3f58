/*
 * Holds one search content entry (seven strings and a numeric timestamp) as a Firebase Realtime
 * Database model that can also be passed as an Android Parcelable. writeToParcel writes the eight
 * fields in constructor order, and CREATOR reads them back in that same order. Adding, removing or
 * reordering a field means changing both places together.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

/**
 * Database keys with no matching property are skipped on read; the getter exclusion below keeps
 * title out of what the database writes.
 */
@IgnoreExtraProperties
data class SearchDataContent(
    @get:Exclude
    var title: String? = "",
    var description: String? = "",
    var image: String? = "",
    var analyticsId: String? = "",
    var tag: String = "",
    @JvmField
    var url: String? = "",
    var type: String? = "",
    var timestamp: Double = 0.0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the read order in createFromParcel, with timestamp last as a
     * double.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(description)
        out.writeString(image)
        out.writeString(analyticsId)
        out.writeString(tag)
        out.writeString(url)
        out.writeString(type)
        out.writeDouble(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchDataContent> = object : Parcelable.Creator<SearchDataContent> {
            // Only tag gets !!, because it is the one non-null parameter; a parcel from
            // writeToParcel never holds a null tag there.
            override fun createFromParcel(parcel: Parcel): SearchDataContent {
                return SearchDataContent(
                    parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString()!!, parcel.readString(),
                    parcel.readString(), parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<SearchDataContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
