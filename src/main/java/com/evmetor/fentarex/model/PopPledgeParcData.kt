/*
 * Holds one pledge question's fields as mutable properties and marks the class Parcelable. Only a
 * single int crosses the parcel: writeToParcel writes 1, and CREATOR reads that int back and
 * returns a new instance. As a result, every property on the received object has its declared
 * default.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable

class PopPledgeParcData : Parcelable {
    // this is the Parcelable class.
    var learnMore: String? = ""
    var questionText: String? = ""
    var answerDescription: String? = ""
    var timestamp: Double? = 0.0
    var checkValue: String? = ""
    var question_type: String? = ""
    /**
     * Defaults to an empty map, not null, so callers can read it without a null check.
     */
    var responses: HashMap<String, Int> = HashMap()
    var keyValue: String? = ""
    var isInstutionChanel: Boolean = false
    var institutionImage: String? = ""

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PopPledgeParcData> =
            object : Parcelable.Creator<PopPledgeParcData> {
                override fun createFromParcel(`in`: Parcel): PopPledgeParcData {
                    // Consumes the one int written above so the parcel position matches what was
                    // written.
                    `in`.readInt()

                    return PopPledgeParcData()
                }

                override fun newArray(size: Int): Array<PopPledgeParcData?> {
                    return arrayOfNulls(size)
                }

            }
    }


}
