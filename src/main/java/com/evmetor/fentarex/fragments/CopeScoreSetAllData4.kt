/*
 * Walks the children of a read of the cope quiz list. For each quiz it reads the correct option
 * and the four option values as strings. It wraps each one in its own Ref.ObjectRef, then starts
 * one read of copeQuiz/quiz/<key>/responses with a CopeScoreSetAllData4Answer. Each quiz gets
 * fresh refs, so every answer listener compares against its own quiz's options, which are fixed
 * before the async read returns. The two count refs and the fragment are shared by all quizzes.
 */
package com.evmetor.fentarex.fragments

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

class CopeScoreSetAllData4(private val database: FirebaseDatabase,
                           private val allUserDataPercentageCalculate: Ref.DoubleRef,
                           private val totalCalculate: Ref.DoubleRef,
                           private val scoreFragment: CopeScoreFragment) : ValueEventListener {
    /**
     * A failed read is only logged, and none of that quiz's responses are counted.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.w("AM", "Failed to read value.", error.toException())
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            for (snapshot1 in dataSnapshot.children) {
                var reference2 = database.getReference("copeQuiz/quiz/").child(snapshot1.key.toString()).child("responses");
                val correctOption = Ref.ObjectRef<String>()
                // A missing child turns into the string "null" through Kotlin's nullable toString.
                // Comparisons then match only a response with that same text.
                correctOption.element = snapshot1.child("correctOption").getValue().toString()
                val option1 = Ref.ObjectRef<String>()
                option1.element = snapshot1.child("option1").getValue().toString()
                val option2 = Ref.ObjectRef<String>()
                option2.element = snapshot1.child("option2").getValue().toString()
                val option3 = Ref.ObjectRef<String>()
                option3.element = snapshot1.child("option3").getValue().toString()
                val option4 = Ref.ObjectRef<String>()
                option4.element = snapshot1.child("option4").getValue().toString()

                Log.e("Checkjp", "CCCC::" + correctOption.element)
                reference2.addListenerForSingleValueEvent(
                        CopeScoreSetAllData4Answer(correctOption, allUserDataPercentageCalculate, option1, option2, option3, option4, totalCalculate, scoreFragment))
            }
        }
    }

}
