/*
 * Like SearchSuggestion but without a count, and with logDate as an Int. It is parcelled as title
 * then logDate, and CREATOR reads them back in that order.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

/**
 * Unknown database keys are ignored on read, and search_title is excluded from writes through its
 * getter.
 */
@IgnoreExtraProperties
data class SearchSuggestion2(
    @get:Exclude
    var search_title: String? = "",
    var logDate: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(search_title)
        out.writeInt(logDate)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchSuggestion2> = object : Parcelable.Creator<SearchSuggestion2> {
            // Both values come back in write order; readInt gives a primitive, so no null check is
            // needed.
            override fun createFromParcel(parcel: Parcel): SearchSuggestion2 {
                return SearchSuggestion2(
                    parcel.readString(), parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<SearchSuggestion2?> {
                return arrayOfNulls(size)
            }
        }
    }
}
