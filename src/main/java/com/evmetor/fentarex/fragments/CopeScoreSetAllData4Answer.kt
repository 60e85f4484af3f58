/*
 * Counts the responses to one cope quiz into counters shared across quizzes. The counts are made
 * by comparing each response's string value with that quiz's correct option and its four options.
 * After each response it updates the fragment's global totals and the second percentage field,
 * then redraws the shared percentage text and bar. This means the screen tracks the running ratio
 * of correct answers to answers that match a known option.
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

class CopeScoreSetAllData4Answer(private val correctOption: Ref.ObjectRef<String>,
                                 private val allUserDataPercentageCalculate: Ref.DoubleRef,
                                 private val option1: Ref.ObjectRef<String>,
                                 private val option2: Ref.ObjectRef<String>,
                                 private val option3: Ref.ObjectRef<String>,
                                 private val option4: Ref.ObjectRef<String>,
                                 private val totalCalculate: Ref.DoubleRef,
                                 private val scoreFragment: CopeScoreFragment) : ValueEventListener {
    /**
     * Unlike the parent listener, a cancelled read here leaves no log.
     */
    override fun onCancelled(p0: DatabaseError) {
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            for (snapshot2 in dataSnapshot.children) {
                // The check is exact string equality, so case or whitespace differences do not
                // match.
                if (snapshot2.value.toString() == correctOption.element) {
                    allUserDataPercentageCalculate.element++
                }
                // Only answers equal to one of the four options count toward the total. A correct
                // answer is counted in both only if the correct option equals one of the options.
                // For example, with options A–D, correct option B, and responses B, D and X, the
                // counts are 1 correct and 2 total.
                if (snapshot2.value.toString() == option1.element || snapshot2.value.toString() == option2.element || snapshot2.value.toString() == option3.element || snapshot2.value.toString() == option4.element) {
                    totalCalculate.element++
                }
                Log.e("Checkjp", totalCalculate.element.toString() + "JJJJ" + allUserDataPercentageCalculate.element.toString())
                scoreFragment.questionsAttempGlobal += allUserDataPercentageCalculate.element
                scoreFragment.totalGlobal += totalCalculate.element
                // For the example above this gives 1/2*100 = 50.0. Before any matching response it
                // gives NaN.
                scoreFragment.totalGlobalPercentage2 = (allUserDataPercentageCalculate.element / totalCalculate.element) * 100
                val progress = scoreFragment.totalGlobalPercentage2.toInt()
                // This uses the same TextView and ProgressBar as CopeScoreSetAllData3Answer, so
                // whichever listener finishes last sets what is shown. If the view no longer
                // exists, nothing is drawn.
                scoreFragment.view?.findViewById<TextView>(R.id.percentageTVGlobal)?.text = String.format("%.1f", scoreFragment.totalGlobalPercentage2)
                scoreFragment.view?.findViewById<ProgressBar>(R.id.scoreBarGlobal)?.progress = progress
            }
        }
    }
}
