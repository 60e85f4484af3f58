/*
 * Holds a quiz question with its answer, per-user responses and an optional answered marker. It is
 * mapped to and from Firebase Realtime Database and passed between Android components as a
 * Parcelable. writeToParcel and createFromParcel must walk the fields in the same order, including
 * the presence flag for isAnswered and the size-prefixed responses map. Changing one side without
 * the other shifts every later read.
 */
package com.evmetor.fentarex.model

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

/**
 * Database fields with no matching property are skipped when a snapshot is mapped to this class.
 */
@IgnoreExtraProperties
data class QAndA(
    @get:Exclude var id: String? = "",
    var answerDescription: String = "",
    var correctValue: Int = 0,
    var questionText: String = "",
    var learnMore: String = "",
    var timestamp: Double = 0.0,
    var isAnswered: Long? = null,
    var responses: HashMap<String, Long> = HashMap()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id is excluded from database writes by its getter annotation but still travels in the
        // parcel.
        parcel.writeString(id)
        parcel.writeString(answerDescription)
        parcel.writeInt(correctValue)
        parcel.writeString(questionText)
        parcel.writeString(learnMore)
        parcel.writeDouble(timestamp)
        // presence flag, then the value if there is one
        val answered = isAnswered
        // For example, null writes only 0, while 5 writes 1 and then 5.
        if (answered == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(answered)
        }

        with (parcel) {
            // For example, {"a"=1, "b"=2} writes 2, then "a", 1, "b", 2.
            writeInt(responses.size)
            responses.forEach { entry ->
                writeString(entry.key)
                writeLong(entry.value)
            }
        }
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable lookup
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<QAndA> {
        override fun createFromParcel(parcel: Parcel): QAndA {
            val id: String? = parcel.readString()
            // The !! holds because writeToParcel always writes these non-null String properties.
            val answerDescription: String = parcel.readString()!!
            val correctValue: Int = parcel.readInt()
            val questionText: String = parcel.readString()!!
            val learnMore: String = parcel.readString()!!
            val timestamp: Double = parcel.readDouble()
            val answeredQuestions: Long? = if (parcel.readInt() == 0) null else parcel.readLong()
            val mapSize: Int = parcel.readInt()
            // Sized from the written count to avoid rehashing while the entries are read back.
            val responseMap: HashMap<String, Long> = HashMap(mapSize)
            for (i in 0 until mapSize) responseMap[parcel.readString()!!] = parcel.readLong()
            return QAndA(id, answerDescription, correctValue, questionText, learnMore, timestamp, answeredQuestions, responseMap)
        }

        override fun newArray(size: Int): Array<QAndA?> {
            return arrayOfNulls(size)
        }
    }

}
