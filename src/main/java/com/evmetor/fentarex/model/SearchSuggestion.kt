/*
 * Stores a search suggestion's title, a count and a log date string, usable as a database model
 * and as a Parcelable. The parcel write and read sequences both run title, count, then logDate.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

/**
 * search_title is left out of database writes by the getter exclusion, and count is exposed as a
 * plain Java field instead of getter and setter.
 */
@IgnoreExtraProperties
data class SearchSuggestion(
    @get:Exclude
    var search_title: String? = "",
    @JvmField
    var count: Int = 0,
    var logDate: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(search_title)
        out.writeInt(count)
        out.writeString(logDate)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchSuggestion> = object : Parcelable.Creator<SearchSuggestion> {
            // logDate is non-null, so its read uses !!, which throws if the parcel holds null at
            // that position.
            override fun createFromParcel(parcel: Parcel): SearchSuggestion {
                return SearchSuggestion(
                    parcel.readString(), parcel.readInt(), parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<SearchSuggestion?> {
                return arrayOfNulls(size)
            }
        }
    }
}
