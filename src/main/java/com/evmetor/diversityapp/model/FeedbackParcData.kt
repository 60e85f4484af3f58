/*
 * Holds a feedback question with its keyed string responses, timestamp, key, channel flag,
 * question type and check value, and implements Parcelable through a single int marker.
 */
package com.evmetor.diversityapp.model

import android.os.Parcel
import android.os.Parcelable

class FeedbackParcData  :Parcelable{
    var questionText: String? = ""
    var responses: HashMap<String, String> = HashMap()
    var timestamp:Double? = 0.0
    var keyValue: String? = ""
    var isInstutionChanel: Boolean =false
    var questionType: String? = ""
    var checkValue: String? = ""
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeedbackParcData> {
        override fun createFromParcel(parcel: Parcel): FeedbackParcData {
            // Consumes the marker written by writeToParcel; the returned instance keeps its
            // default field values.
            parcel.readInt()
            return FeedbackParcData()

        }

        override fun newArray(size: Int): Array<FeedbackParcData?> {
            return arrayOfNulls(size)
        }
    }

}
