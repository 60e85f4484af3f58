/*
 * Counts the responses to one trivia question into counters shared with the other questions'
 * reads. A value of "1" counts as correct and attempted, "0" counts as attempted only, and any
 * other value is ignored. After each response the fragment's global totals are updated, the
 * percentage is recomputed and the views are redrawn, so the screen changes as responses arrive.
 */
package com.evmetor.fentarex.fragments

import android.util.Log
import android.widget.ProgressBar
import android.widget.TextView
import com.fentarex.app.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

class CopeScoreSetAllData3Answer(private val allUserDataPercentageCalculate: Ref.DoubleRef,
                                 private val totalCalculate: Ref.DoubleRef,
                                 private val scoreFragment: CopeScoreFragment) : ValueEventListener {
    /**
     * A cancelled read is dropped without a log, and the counters stay as they were.
     */
    override fun onCancelled(p0: DatabaseError) {
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            for (snapshot2 in dataSnapshot.children) {
                if (snapshot2.value.toString() == "1") {
                    allUserDataPercentageCalculate.element++
                }
                if (snapshot2.value.toString() == "0" || snapshot2.value.toString() == "1") {
                    totalCalculate.element++
                }
                scoreFragment.questionsAttempGlobal += allUserDataPercentageCalculate.element
                scoreFragment.totalGlobal += totalCalculate.element
                Log.e("Checkjq", totalCalculate.element.toString() + "CCCC::" + allUserDataPercentageCalculate.element.toString())
                // Both counters are Doubles, so 3 correct of 4 gives 75.0. If no response has
                // counted yet, 0/0 gives NaN, which shows as text while the bar gets 0.
                scoreFragment.totalGlobalPercentage = (allUserDataPercentageCalculate.element / totalCalculate.element) * 100
                // toInt truncates, so 75.6 fills the bar to 75.
                val progress = scoreFragment.totalGlobalPercentage.toInt()
                // If the fragment's view is gone when the read returns, the display is not updated. %.1f
                // follows the default locale.
                scoreFragment.view?.findViewById<TextView>(R.id.percentageTVGlobal)?.text = String.format("%.1f", scoreFragment.totalGlobalPercentage)
                scoreFragment.view?.findViewById<ProgressBar>(R.id.scoreBarGlobal)?.progress = progress
                Log.e("Checkj", "CCCC::" + scoreFragment.questionsAttempGlobal + "AAA::" + scoreFragment.totalGlobal)
            }
        }

    }
}
