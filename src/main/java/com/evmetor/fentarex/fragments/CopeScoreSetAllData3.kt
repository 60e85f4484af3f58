/*
 * Walks the children of a read of trivia entries. For each child key it starts one read of
 * admin/trivia/<key>/responses and hands it a CopeScoreSetAllData3Answer. Every read shares the
 * same two counters and fragment, so counts build up across all questions. The reads can finish in
 * any order.
 */
package com.evmetor.fentarex.fragments

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

class CopeScoreSetAllData3(private val database: FirebaseDatabase,
                           private val allUserDataPercentageCalculate: Ref.DoubleRef,
                           private val totalCalculate: Ref.DoubleRef,
                           private val scoreFragment: CopeScoreFragment) : ValueEventListener {
    /**
     * A failed read is only logged, and no responses are counted.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.w("AM", "Failed to read value.", error.toException())
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            for (snapshot1 in dataSnapshot.children) {
                var reference2 = database.getReference("admin/trivia/").child(snapshot1.key.toString()).child("responses");
                reference2.addListenerForSingleValueEvent(CopeScoreSetAllData3Answer(allUserDataPercentageCalculate, totalCalculate, scoreFragment));
            }
        }
    }

}
