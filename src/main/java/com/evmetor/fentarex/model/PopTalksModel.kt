/*
 * Carries a shared talk's metadata (poster, tag, storage file, approval and country fields) as
 * mutable properties behind a Parcelable shell. The parcel carries only the int 1.
 * createFromParcel reads that int and returns a newly built object, so none of the property values
 * set before parcelling reach the receiver.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable

class PopTalksModel : Parcelable{
    // this is the Parcelable class.
    var flagImage: String? = ""
    var postedByUid: String? = ""
    var tag: String? = ""
    var postedTime: Double? = 0.0
    var storageFileName: String? = ""
    /**
     * Defaults to an empty map so it is never null.
     */
    var responses: HashMap<String, String> = HashMap()
    var keyValue: String? = ""
    var tagId: String? = ""
    var approved: Boolean? = false
    var countryCode : String? = ""
    var source : String? = ""
    var mediaId : String? = ""

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PopTalksModel> =
            object : Parcelable.Creator<PopTalksModel> {
                override fun createFromParcel(`in`: Parcel): PopTalksModel {
                    // Reads exactly the single int that writeToParcel wrote.
                    `in`.readInt()

                    return PopTalksModel()
                }

                override fun newArray(size: Int): Array<PopTalksModel?> {
                    return arrayOfNulls(size)
                }

            }
    }
}
