/*
 * Shows the signed-in user's last seven days as rows of two bars each, one for check-ins and one
 * for minutes in the app. Data comes from two places: the observed check-in days from
 * CheckinViewModel, and a single read of per-day seconds from the database. Either source may
 * answer first. Each answer stores its data in a field and redraws the whole chart, so a day the
 * other source hasn't filled yet shows 0. Both sources are matched to days by "yyyy-MM-dd" keys.
 */
package com.evmetor.fentarex.activities

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.R
import com.evmetor.fentarex.viewmodel.CheckinViewModel
import kotlinx.android.synthetic.main.activity_cope_time_chart.*
import kotlinx.android.synthetic.main.item_cope_time_day.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The drawer's cope analytics: the signed-in user's check-ins and minutes in the app over the last
 * seven days, one row of bars per day, each bar scaled to the week's highest value.
 */
class CopeTimeChartActivity : AppCompatActivity() {
    /**
     * Replaced on each update of the LiveData. The list is empty until the first update, so until
     * then every day shows 0 check-ins.
     */
    private var checkinDays: List<CheckinViewModel.CheckinData> = listOf()
    private var secondsByDay: Map<String, Double> = mapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cope_time_chart)
        chartBackTV.setOnClickListener { finish() }
        ViewModelProvider(this)[CheckinViewModel::class.java].myCheckinDays.observe(this) {
            checkinDays = it
            showChart()
        }
        // The per-day seconds that AllLogsViewModels writes for the user, keyed "yyyy-MM-dd".
        Firebase.database.getReference("users/" + FirebaseAuth.getInstance().currentUser?.uid + "/logs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186/")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A child whose value doesn't parse as a number counts as 0.0, so for example
                    // "90" gives 90.0 seconds and "n/a" gives 0.0.
                    secondsByDay = dataSnapshot.children.associate { it.key!! to ("${it.value}".toDoubleOrNull() ?: 0.0) }
                    showChart()
                }

                override fun onCancelled(error: DatabaseError) {
                    // On failure secondsByDay stays empty, and every minutes bar stays at 0.
                    Log.w("AM", "Failed to read value.", error.toException())
                }
            })
    }

    private fun showChart() {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // Index 0 is six days ago and index 6 is today, so the rows run oldest first.
        val days = (6 downTo 0).map { Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -it) }.time }
        val checkins = days.map { day -> checkinDays.find { it.date == format.format(day) }?.totalCheckins ?: 0 }
        // Seconds are divided by 60 and cut down to whole minutes, so 150 s gives 2.5 and then 2.
        val minutes = days.map { ((secondsByDay[format.format(it)] ?: 0.0) / 60).toInt() }
        // Without this, each redraw would add a second set of rows under the first.
        chartLayout.removeAllViews()
        days.forEachIndexed { i, day ->
            val row = layoutInflater.inflate(R.layout.item_cope_time_day, chartLayout, false)
            row.chartDayTV.text = SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(day)
            // The floor of 1 keeps an all-zero week valid. With a highest value of 8, a day with 4
            // fills half its bar.
            row.checkinsBar.max = maxOf(1, checkins.maxOrNull() ?: 0)
            row.checkinsBar.progress = checkins[i]
            row.checkinsTV.text = "Check-ins: ${checkins[i]}"
            row.minutesBar.max = maxOf(1, minutes.maxOrNull() ?: 0)
            row.minutesBar.progress = minutes[i]
            row.minutesTV.text = "Minutes: ${minutes[i]}"
            chartLayout.addView(row)
        }
    }
}
