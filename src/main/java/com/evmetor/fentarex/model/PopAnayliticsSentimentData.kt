/*
 * Sentiment record for analytics that is Parcelable, although its parcel form carries no field
 * values.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable

import java.util.HashMap

class PopAnayliticsSentimentData() : Parcelable{
    var text:String? = ""
    var timestamp:Double? = 0.0
    var responses:HashMap<String,String> = HashMap()
    var keyValue:String? = ""
    var learnMore:String? = ""
    var learnMoreType:String? = ""
    var tag:String? = ""
    var isInstutionChanel:Boolean = false
    var checkValue:String? = ""

    var question_type:String? = ""
    var institutionImage:String? = ""

    /**
     * Zero means no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the constant 1, so no field values are stored in the parcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)

    }

    /**
     * Android finds the creator through the static CREATOR, which this named companion object
     * provides.
     */
    companion object CREATOR : Parcelable.Creator<PopAnayliticsSentimentData> {
        override fun createFromParcel(parcel: Parcel): PopAnayliticsSentimentData {
            // Reads back the one int written so the parcel position stays in step; the result has
            // default field values.
            parcel.readInt()
            return PopAnayliticsSentimentData()
        }

        override fun newArray(size: Int): Array<PopAnayliticsSentimentData?> {
            // Returns an array of the given size with all entries null.
            return arrayOfNulls(size)
        }
    }
}
