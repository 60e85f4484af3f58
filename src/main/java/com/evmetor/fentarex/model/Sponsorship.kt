/*
 * Immutable pair of image and name strings, read as a database model and passed between components
 * as a Parcelable. Both strings may be null, since the parcel reads take no !!. They are written
 * and read in constructor order: image first, then name.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.IgnoreExtraProperties

/**
 * Extra keys in a database record are skipped instead of causing a mismatch on read.
 */
@IgnoreExtraProperties
data class Sponsorship(
        val image: String? = "",
        val name: String? = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(image)
        out.writeString(name)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sponsorship> = object : Parcelable.Creator<Sponsorship> {
            // The read order image then name must match writeToParcel.
            override fun createFromParcel(parcel: Parcel): Sponsorship {
                return Sponsorship(
                        parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<Sponsorship?> {
                return arrayOfNulls(size)
            }
        }
    }
}
