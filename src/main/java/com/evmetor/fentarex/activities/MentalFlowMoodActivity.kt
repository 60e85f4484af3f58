/*
 * Lets the user pick one mood option and stores the chosen label under the signed-in user's
 * attributes in Firebase, then moves on to the dashboard. Each option's click reads the text of
 * its label view and passes it to addData. A one-shot flag makes sure that only the first tap
 * writes data and navigates.
 */
package com.evmetor.fentarex.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.MoodModel
import kotlinx.android.synthetic.main.activity_mental_flow_mood.*

class MentalFlowMoodActivity : AppCompatActivity() {
    // The flag belongs to this activity instance, so a recreated activity starts again with false.
    private var moodSubmitted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mental_flow_mood)
        setUpClicks()
    }

    private fun setUpClicks() {
        // One variable is shared by all the click lambdas, and each click overwrites it just
        // before using it.
        var data: String = ""
        llySenseofdoubt.setOnClickListener {
            data = txSenseofdoubt.text.toString().trim()
            addData(data)
        }
        llyFatiguing.setOnClickListener {
            data = txFatiguing.text.toString().trim()
            addData(data)

        }
        llyStress.setOnClickListener {
            data = txStress.text.toString().trim()
            addData(data)
        }
        llyPotential.setOnClickListener {
            data = txPotentail.text.toString().trim()
            addData(data)
        }
        llyAll.setOnClickListener {
            data = txAll.text.toString().trim()
            addData(data)

        }

    }

    private fun addData(data: String) {
        if (moodSubmitted) return
        // The flag is set before the write and the delayed navigation. Taps made during the 300 ms
        // wait are therefore ignored, so they cause no second write and no second dashboard
        // launch.
        moodSubmitted = true
        var moodModel = MoodModel()
        moodModel.selected = data
        val database = Firebase.database
        val currentUser = FirebaseAuth.getInstance().currentUser
        // If no user is signed in, uid is null and the path becomes "users/null/attributes/".
        val myRef = database.getReference("users/${currentUser?.uid}/attributes/")
        // setValue replaces everything stored at the attributes node with this model. Navigation
        // does not wait for the write to finish.
        myRef.setValue(moodModel)
        // After 300 ms the dashboard is opened. finish removes this screen, so Back does not
        // return to the mood picker.
        Handler().postDelayed(
            {
                val intent = Intent(this, DashboardActivity::class.java)
                intent.putExtra("IS_COMING_FROM_LOGIN", true)
                intent.putExtra("reditrectionValue", "")
                intent.putExtra("redirectionType", "")
                startActivity(intent)
                finish()
            },
            300
        )
    }

}
