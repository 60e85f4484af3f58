/*
 * Holds a four-option quiz question, its correct option, explanation and per-user responses as
 * mutable properties. It implements Parcelable with a single int: writeToParcel writes 1, and
 * CREATOR reads that int and returns a new QuizModel. The received object therefore has the
 * declared default for every property.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable

class QuizModel : Parcelable {
    // this is the Parcelable class.
    var questionText: String? = ""
    var answerDescription: String? = ""
    var learnMore: String? = ""
    var correctOption: String? = ""
    var option1: String? = ""
    var option2: String? = ""
    var option3: String? = ""
    var option4: String? = ""
    var timestamp: Double? = 0.0
    var checkValue: String? = ""
    /**
     * Starts as an empty map, so it is never null.
     */
    var responses: HashMap<String, String> = HashMap()
    var keyValue: String? = ""

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuizModel> =
            object : Parcelable.Creator<QuizModel> {
                override fun createFromParcel(`in`: Parcel): QuizModel {
                    // Reads the one int that writeToParcel wrote, keeping the parcel position in
                    // step.
                    `in`.readInt()

                    return QuizModel()
                }

                override fun newArray(size: Int): Array<QuizModel?> {
                    return arrayOfNulls(size)
                }

            }
    }
}
