package com.evmetor.fentarex.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.evmetor.fentarex.R
import com.evmetor.fentarex.viewmodel.CheckinViewModel
import kotlinx.android.synthetic.main.activity_check_in_to_cope.*

/**
 * The drawer's iCommit row: the signed-in user's check-ins, one line per day. The extra
 * using_immensiv is "used" when the user has checked in before and "not_used" when not yet.
 */
class CheckInToCopeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_in_to_cope)
        checkinBackTV.setOnClickListener { finish() }
        checkinMessageTV.text = if (intent.getStringExtra("using_immensiv") == "used")
            "You have been checking in to cope. Keep coming back each day."
        else
            "You have not checked in yet. Each time you open the app counts as a check-in."
        ViewModelProvider(this)[CheckinViewModel::class.java].myCheckinDays.observe(this) { days ->
            val checkedIn = days.filter { it.showCheckinData }
            checkinTotalTV.text = "Check-ins: ${checkedIn.sumOf { it.totalCheckins }}, days checked in: ${checkedIn.size}"
            checkinDaysTV.text = checkedIn.reversed().joinToString("\n") { "${it.date}: ${it.totalCheckins}" }
        }
    }
}
